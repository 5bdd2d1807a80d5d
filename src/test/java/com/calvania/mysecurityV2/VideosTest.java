/*
 * Drives the videos screen for gateway 1 against the test cloud and compares each row with the
 * cloud's video items: title, date, length, bold for new videos, and the thumbnail. Thumbnails are
 * checked by one pixel against CloudServer.imageColour of the key "video-1-<video_id>", so a row
 * showing another video's picture is caught. cloudIds reads back which videos remain in the cloud
 * after a delete. The recycling test hands getView rows meant for other positions to check that no
 * picture or check mark carries over, and the XMPP test changes the cloud's list and sends a
 * refresh to see the screen reload.
 */
package com.calvania.mysecurityV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvania.mysecurityV2.view.VideoActivity;
import com.calvania.mysecurityV2.view.VideosActivity;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;

import cloud.CloudServer;

/**
 * The videos screen from home's videos diamond: the recorded videos with their thumbnails, playing
 * one, the delete mode and the XMPP refresh.
 */
public class VideosTest extends AppTestBase {

    /** Signs in on gateway 1 and taps home's videos diamond. */
    private VideosActivity openVideos(boolean remember) {
        // remember decides whether the password is stored, which the XMPP test needs.
        return openFromHome(signIn(USER0, PWD0, remember, 1), R.id.home_btn_video, VideosActivity.class);
    }

    private static int thumbnail(View row) {
        Drawable d = ((ImageView) row.findViewById(R.id.video_snapshot)).getDrawable();
        // Samples pixel (5, 5); a view without a bitmap yet gives 0, so the waits simply try
        // again.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(5, 5) : 0;
    }

    private List<String> cloudIds() {
        List<String> ids = new ArrayList<String>();
        // Ids come in the cloud's current order, which the delete tests compare against.
        for (JsonNode v : cloud.items(1, "videos")) {
            ids.add(v.get("video_id").asText());
        }
        return ids;
    }

    @Test
    public void videosDiamondListsTheVideosNewOnesBoldWithThumbnails() {
        VideosActivity videos = openVideos(false);
        ListView list = videos.findViewById(R.id.videos_list);
        // The four rows are expected to be loaded already when openVideos returns, so there is no
        // wait.
        assertEquals(4, list.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            JsonNode v = cloud.items(1, "videos").get(i);
            View row = row(list, i);
            assertEquals(v.get("video_title").asText(), text(row, R.id.video_name));
            assertEquals(v.get("video_record_time_string").asText(), text(row, R.id.video_date));
            assertEquals("Length: " + v.get("video_length_string").asText(), text(row, R.id.video_duration));
            Typeface t = ((TextView) row.findViewById(R.id.video_name)).getTypeface();
            // A null typeface counts as not bold.
            assertEquals(v.get("is_new").asBoolean(), t != null && t.isBold());
            int colour = CloudServer.imageColour("video-1-" + v.get("video_id").asText()).getRGB();
            // position copies i because the lambda needs an effectively final value.
            int position = i;
            // The row is fetched again on each poll, since the thumbnail arrives after the text.
            waitUntil("thumbnail " + i, () -> thumbnail(row(list, position)) == colour);
        }
    }

    @Test
    public void aTapPlaysTheVideosAddress() {
        VideosActivity videos = openVideos(false);
        shadowOf((ListView) videos.findViewById(R.id.videos_list)).performItemClick(3);
        VideoActivity player = follow(videos, VideoActivity.class);
        // Tapping row 3 starts the player with that video's address in the "url" extra.
        assertEquals(cloud.items(1, "videos").get(3).get("video_uri").get("address").asText(), player.getIntent().getStringExtra("url"));
    }

    @Test
    public void deleteModeDeletesTheTwoCheckedVideosAndReloads() {
        VideosActivity videos = openVideos(false);
        ListView list = videos.findViewById(R.id.videos_list);
        // The first menu tap turns on delete mode and shows the check boxes.
        shadowOf(videos).clickMenuItem(R.id.action_videos_delete);
        waitUntil("check boxes shown", () -> list.getChildAt(0).findViewById(R.id.checkbox_video).isShown());
        list.getChildAt(0).findViewById(R.id.checkbox_video).performClick();
        list.getChildAt(2).findViewById(R.id.checkbox_video).performClick();
        // The second tap deletes the checked rows, 0 and 2, which removes vid-1 and vid-3 and
        // leaves vid-2 and vid-4.
        shadowOf(videos).clickMenuItem(R.id.action_videos_delete);
        waitUntil("list reloaded", () -> list.getAdapter().getCount() == 2);
        assertEquals(List.of("vid-2", "vid-4"), cloudIds());
        assertEquals("Garden recording", text(row(list, 1), R.id.video_name));
        // Delete mode ends after the reload.
        waitUntil("check boxes hidden", () -> !list.getChildAt(0).findViewById(R.id.checkbox_video).isShown());
    }

    @Test
    public void aRecycledRowShowsItsOwnVideosThumbnailAndCheck() {
        // the second video's thumbnail cannot be loaded
        ((ObjectNode) cloud.items(1, "videos").get(1).get("snapshot_uri")).put("address", cloud.baseUri() + "/gateway/1/video/none/thumb");
        VideosActivity videos = openVideos(false);
        ListView list = videos.findViewById(R.id.videos_list);
        int first = CloudServer.imageColour("video-1-vid-1").getRGB();
        waitUntil("first thumbnail", () -> thumbnail(row(list, 0)) == first);
        // Reusing row 0's view for position 1, whose thumbnail cannot load, must not keep the
        // first video's picture.
        assertNotEquals(first, thumbnail(list.getAdapter().getView(1, row(list, 0), list)));

        shadowOf(videos).clickMenuItem(R.id.action_videos_delete);
        waitUntil("check boxes shown", () -> list.getChildAt(0).findViewById(R.id.checkbox_video).isShown());
        list.getChildAt(0).findViewById(R.id.checkbox_video).performClick();
        list.getChildAt(2).findViewById(R.id.checkbox_video).performClick();
        // the checked first video scrolls into the second, unchecked row, and is unchecked there
        list.getAdapter().getView(0, list.getChildAt(1), list).findViewById(R.id.checkbox_video).performClick();
        // Only row 2's video is still checked, so vid-3 alone is deleted.
        shadowOf(videos).clickMenuItem(R.id.action_videos_delete);
        waitUntil("list reloaded", () -> list.getAdapter().getCount() < 4);
        assertEquals(List.of("vid-1", "vid-2", "vid-4"), cloudIds());
    }

    @Test
    public void theXmppVideosRefreshReloadsTheList() {
        // remembered, the password derives the XMPP login
        VideosActivity videos = openVideos(true);
        // The refresh can only arrive once the cloud sees an XMPP connection for the account.
        waitUntil("XMPP connected", () -> cloud.xmppConnections(USER0) > 0);
        cloud.items(1, "videos").remove(0);
        // The first video is removed in the cloud and then refresh_videos is sent for gateway 1;
        // the screen must reload to three rows without a tap.
        cloud.sendRefresh(USER0, "refresh_videos", "{\"gateway_id\":1}");
        ListView list = videos.findViewById(R.id.videos_list);
        waitUntil("list reloaded", () -> list.getAdapter().getCount() == 3);
        assertTrue(cloudIds().contains("vid-2"));
    }
}

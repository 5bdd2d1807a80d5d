/*
 * Robolectric tests cover the live camera list, the camera screen's commands and gestures, the
 * application settings and the camera settings. The helpers chain together: `live` taps the live
 * diamond and waits for the expected number of list rows, and `camera` opens a row and waits until
 * the video view holds a URI. `press` advances the clock until a button is enabled again,
 * `command` waits for the n-th recorded command, and `stroke` builds touch gestures. Time moves
 * only when `ShadowLooper` is idled for a duration, so countdowns and refreshes are driven
 * explicitly. Assertions compare widgets against the requests, commands and device JSON recorded
 * by the `cloud` object.
 */
package com.calvania.mysecurityV2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.calvania.mysecurityV2.data.storage.StorageUtils;
import com.calvania.mysecurityV2.datav2.devices.DEVICECOMMAND;
import com.calvania.mysecurityV2.settings.HomeSysSettings;
import com.calvania.mysecurityV2.view.*;
import com.calvania.mysecurityV2.view.contextualsettings.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import cloud.CloudServer;

/** Live cameras, the camera screen's commands, application and camera settings. */
public class LiveTest extends AppTestBase {

    private LiveActivity live(HomeActivity home, int cameras) {
        tap(home.findViewById(R.id.home_btn_live));
        LiveActivity live = follow(home, LiveActivity.class);
        // Both conditions are needed: the content becomes visible and the adapter reaches the
        // camera count, which is 2 for gateway 1 and 0 for gateway 2.
        waitUntil("cameras listed", () -> live.findViewById(android.R.id.content).getVisibility() == View.VISIBLE
                && ((ListView) live.findViewById(R.id.lives_list)).getAdapter().getCount() == cameras);
        return live;
    }

    private LivePortraitActivity camera(LiveActivity live, int row) {
        shadowOf((ListView) live.findViewById(R.id.lives_list)).performItemClick(row);
        LivePortraitActivity cam = follow(live, LivePortraitActivity.class);
        // The stream URI is set after the screen opens, so tests wait for it before reading it.
        waitUntil("stream set", () -> uri(cam) != null);
        return cam;
    }

    private LiveActivity live1() {
        // Gateway 1 of this account has two cameras.
        return live(signIn(USER0, PWD0, false, 1), 2);
    }

    private static String uri(LivePortraitActivity cam) {
        // Reads the video view's private `mUri` by reflection; it is null until the screen sets a
        // stream.
        Object uri = ReflectionHelpers.getField(cam.findViewById(R.id.live_portrait_video_view), "mUri");
        return uri == null ? null : uri.toString();
    }

    /** Presses a button once the screen has enabled it again (3 s after a command's answer). */
    private void press(LivePortraitActivity cam, int id) {
        waitUntil("button enabled", () -> {
            // Each poll moves the main looper clock on by 500 ms, so the 3 s delay passes after
            // about six polls; without it time would never move and the button would never come
            // back.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return cam.findViewById(id).isEnabled();
        });
        cam.findViewById(id).performClick();
    }

    /** The n-th command the stand-in received (from 0), as "command param1 param2". */
    private String command(int n) {
        // `n` counts from 0, so `command(3)` waits until four commands are recorded.
        waitUntil("command " + n, () -> cloud.commands().size() > n);
        return commands().get(n);
    }

    private List<String> commands() {
        // An absent parameter prints as "null", as in "recordstart null null".
        return cloud.commands().stream().map(c -> c.get("command").asText() + " " + c.get("param1").asText() + " " + c.get("param2").asText())
                .collect(Collectors.toList());
    }

    /** A gesture on the video: one down, moves to (dx, dy) over 20 ms, up; two such taps make a double tap. */
    private static void stroke(View v, long t, float dx, float dy) {
        // Every gesture starts at (100, 100) in view coordinates.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 2; i++) {
            // `i` = 1 is a move to half the offset at 10 ms, and `i` = 2 is the release at the
            // full offset at 20 ms. For example, dx 200 moves to x 200, then lifts at x 300.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, i == 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100 + dx * i / 2, 100 + dy * i / 2, 0));
        }
    }

    @Test
    public void listShowsCameraSnapshotsRefreshedEachMinuteAndOpensCamera() {
        LiveActivity live = live1();
        ListView list = live.findViewById(R.id.lives_list);
        // Waits until both snapshots are stored in the application's drawables.
        waitUntil("snapshots", () -> HomeSysApplication.drawables.size() == 2);
        assertEquals(View.GONE, live.findViewById(R.id.nolive).getVisibility());
        String[] names = {"Living room camera", "Garden camera"}, keys = {"1-11", "1-17"};
        for (int i = 0; i < 2; i++) {
            View row = row(list, i);
            assertEquals(names[i], text(row, R.id.item_live_name));
            BitmapDrawable snapshot = (BitmapDrawable) ((ImageView) row.findViewById(R.id.item_live_snapshot)).getDrawable();
            // One pixel near the corner must carry the colour the cloud server painted for that
            // camera.
            assertEquals(CloudServer.imageColour(keys[i]).getRGB(), snapshot.getBitmap().getPixel(10, 10));
        }
        String asked = "GET /gateway/1/device/17/snapshot";
        long before = cloud.requests().stream().filter(asked::equals).count();
        // Advancing the clock a full minute should make the list ask for the snapshot again; the
        // count taken before proves a new request.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        waitUntil("snapshot asked again", () -> cloud.requests().stream().filter(asked::equals).count() > before);

        shadowOf(list).performItemClick(1);
        // `peek` leaves the intent in place, so `follow` below can still open the camera screen
        // from it.
        Intent open = shadowOf(live).peekNextStartedActivity();
        // The extras joined in order: device 17, its name, zoom 1, zoom max 2, video length 20 and
        // audio length 5.
        assertEquals("17 Garden camera 1 2 20 5", open.getIntExtra("deviceId", 0) + " " + open.getStringExtra("cameraName") + " " + open.getIntExtra("zoomLevel", 0)
                + " " + open.getIntExtra("zoomLevelMax", 0) + " " + open.getIntExtra("videoRecordMaxLength", 0) + " " + open.getIntExtra("audioRecordMaxLength", 0));
        assertEquals("Garden camera", text(follow(live, LivePortraitActivity.class).getWindow().getDecorView(), R.id.live_camera_name));
    }

    @Test
    public void cameraPlaysFlvStreamOfTheSessionByDefault() {
        // An active Wi-Fi network is what puts "/flv/wifi" into the expected stream path.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        LivePortraitActivity cam = camera(live1(), 0);
        String lks = HomeSysSettings.getSessionCookieLKS(app);
        assertTrue(cloud.hasSession(lks));
        // The sid is the session cookie that the cloud server still holds.
        assertEquals(cloud.baseUri() + "/gateway/1/device/11/flv/wifi?sid=" + lks, uri(cam));
        // An FLV stream is opened directly, with no camera command.
        assertTrue(cloud.commands().isEmpty());
    }

    @Test
    public void rtspChosenInApplicationSettingsPlaysTheReturnedUrlForItsDuration() {
        LiveActivity live = live1();
        shadowOf(live).clickMenuItem(R.id.action_settings);
        ApplicationSettingsActivity settings = follow(live, ApplicationSettingsActivity.class);
        CheckBox vibrate = settings.findViewById(R.id.checkvibrate), rtsp = settings.findViewById(R.id.checklive);
        assertTrue(vibrate.isChecked() && !rtsp.isChecked());
        // Each click toggles a box, and the new values are stored at once, as the asserts before
        // going back show.
        vibrate.performClick();
        rtsp.performClick();
        assertFalse(HomeSysSettings.getVibrateOnAlerts(app));
        assertEquals(DEVICECOMMAND.CAMERA_RTSP, HomeSysSettings.getStreamingMethod(app));
        settings.onBackPressed();

        LivePortraitActivity cam = camera(live, 1);
        // No Wi-Fi network is set in this test, and the rtsp command's first parameter is "3g".
        assertEquals("rtsp 3g null", command(0));
        assertEquals("rtsp://127.0.0.1:" + cloud.getHttpPort() + "/gateway/1/device/17/live", uri(cam));
        View retry = cam.findViewById(R.id.live_retry_play);
        ShadowLooper.idleMainLooper(119, TimeUnit.SECONDS);   // the stand-in's max_duration is 120 s
        assertEquals(View.GONE, retry.getVisibility());
        // 119 + 2 = 121 s is past the duration, so the retry control now shows.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, retry.getVisibility());
    }

    @Test
    public void recordVoiceAndTextAreSent() throws Exception {
        LivePortraitActivity cam = camera(live1(), 0);
        press(cam, R.id.liveportrait_btn_camera);
        assertEquals("recordstart null null", command(0));
        // The micro button stays disabled while a recording runs.
        assertFalse(cam.findViewById(R.id.liveportrait_btn_micro).isEnabled());
        press(cam, R.id.liveportrait_btn_camera);
        assertEquals("recordstop null null", command(1));

        press(cam, R.id.liveportrait_btn_micro);
        byte[] audio = {35, 33, 65, 77, 82, 10, 1, 2};
        // The bytes are written where the screen reads the voice recording, so the command's
        // content is known in advance.
        Files.write(new File(StorageUtils.getFileMessagePath(app, "record", "audio_tmp")).toPath(), audio);   // what the recorder wrote
        press(cam, R.id.liveportrait_btn_micro);
        // The recording travels as its MIME type plus the file content in Base64 without line
        // breaks.
        assertEquals("playvoice audio/amr " + Base64.encodeToString(audio, Base64.NO_WRAP), command(2));

        // The blank text goes first; the final count of 4 proves it sent no command.
        for (String text : new String[]{"   ", "Hello, who is there?"}) {
            press(cam, R.id.liveportrait_btn_comment);
            ((EditText) cam.findViewById(R.id.live_portrait_tts_text_to_send)).setText(text);
            cam.findViewById(R.id.live_portrait_tts_send_button).performClick();
        }
        assertEquals("tts Hello, who is there? null", command(3));
        assertEquals(4, cloud.commands().size());
    }

    @Test
    public void streamReopenedAfterAZoomGetsAFreshCountdown() {
        // The FLV duration is 300 s; 200 s are used up before the zoom.
        LivePortraitActivity cam = camera(live1(), 0);   // FLV: 300 s
        View video = cam.findViewById(R.id.live_portrait_video_view), retry = cam.findViewById(R.id.live_retry_play);
        ShadowLooper.idleMainLooper(200, TimeUnit.SECONDS);
        long t = SystemClock.uptimeMillis();
        stroke(video, t, 0, 0);
        stroke(video, t + 100, 0, 0);
        // A double tap steps zoom from 1 to 2.
        assertEquals("zoom 2 null", command(0));
        // the camera ends the stream to zoom, and the screen opens it again
        shadowOf((android.widget.VideoView) video).getOnCompletionListener().onCompletion(null);
        ShadowLooper.idleMainLooper(200, TimeUnit.SECONDS);
        // At 400 s in total the old countdown would have ended, so a hidden retry shows the
        // countdown restarted at the reopening.
        assertEquals(View.GONE, retry.getVisibility());
        ShadowLooper.idleMainLooper(101, TimeUnit.SECONDS);
        // 200 + 101 = 301 s after reopening, past the 300 s duration.
        assertEquals(View.VISIBLE, retry.getVisibility());
    }

    @Test
    public void doubleTapsStepTheZoomAndFlingsPanWhileZoomed() {
        LiveActivity live = live1();
        shadowOf((ListView) live.findViewById(R.id.lives_list)).performItemClick(0);
        // The controller is built here, not through `follow`, so the test can pause and stop the
        // screen later.
        ActivityController<LivePortraitActivity> controller = Robolectric.buildActivity(LivePortraitActivity.class,
                shadowOf(live).getNextStartedActivity()).setup();
        LivePortraitActivity cam = controller.get();
        waitUntil("stream set", () -> uri(cam) != null);
        View video = cam.findViewById(R.id.live_portrait_video_view);
        long t = SystemClock.uptimeMillis();
        // This fling comes before any zoom, and it leaves no command, since the first one recorded
        // is a zoom.
        stroke(video, t, 200, 0);   // not zoomed yet: no pan
        for (int i = 0; i < 4; i++) {
            // Pairs are a second apart, so consecutive double taps are not joined; within a pair
            // the second tap follows 100 ms later.
            stroke(video, t += 1000, 0, 0);
            stroke(video, t + 100, 0, 0);
            // Each step waits for its command before the next pair, keeping the commands in order.
            command(i);
        }
        // The zoom goes 2, 3, 4, and the fourth double tap brings it back to 3, which the device
        // state also holds.
        assertEquals("[zoom 2 null, zoom 3 null, zoom 4 null, zoom 3 null]", commands().toString());
        assertEquals(3, cloud.device(1, 11).get("device_state").get("zoom_level").asInt());
        // the camera turns against the finger, faster the longer the fling
        stroke(video, t += 1000, 200, 0);
        // A 200 px fling to the right gives "pan L 6"; a 160 px fling upward below gives "pan D
        // 5".
        assertEquals("pan L 6", command(4));
        stroke(video, t + 1000, 0, -160);
        assertEquals("pan D 5", command(5));

        controller.pause().stop();   // leaving a zoomed camera sends it back home
        // Waits for the eighth command; the two sent on stopping may arrive in either order, hence
        // the sort.
        command(7);
        assertEquals("[pan GH 5, zoom 0 null]", commands().subList(6, 8).stream().sorted().collect(Collectors.toList()).toString());
    }

    @Test
    public void photoIsSavedUnderPicturesAndHandedToTheGallery() {
        LivePortraitActivity cam = camera(live1(), 0);
        press(cam, R.id.liveportrait_btn_photo);
        // The media scanner shadow records every path and MIME type handed to the gallery.
        waitUntil("picture handed to the gallery", () -> !ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        assertEquals(Set.of("image/jpeg"), ShadowMediaScannerConnection.getSavedMimeTypes());
        File file = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertTrue(file.getPath(), file.getPath().contains("/Pictures/MySecurity/Living room camera ") && file.getName().endsWith(".jpeg"));
        int pixel = BitmapFactory.decodeFile(file.getPath()).getPixel(100, 100), colour = CloudServer.imageColour("1-11").getRGB();
        // Compares blue, green and red (shifts 0, 8 and 16) within 8 each, since JPEG compression
        // shifts colours slightly.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals((colour >> shift) & 0xff, (pixel >> shift) & 0xff, 8);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A second after the photo the camera screen is still open.
        assertFalse(cam.isFinishing());
    }

    @Test
    public void level2KeepsOnlyThePhoto() {
        // This account sees a single camera.
        LivePortraitActivity cam = camera(live(signIn(USER2, PWD2, false, null), 1), 0);
        assertTrue(cam.findViewById(R.id.liveportrait_btn_photo).isEnabled());
        for (int id : new int[]{R.id.liveportrait_btn_camera, R.id.liveportrait_btn_micro, R.id.liveportrait_btn_comment}) {
            assertFalse(cam.findViewById(id).isEnabled());
        }
    }

    private VideosSettingsActivity cameraSettings(HomeActivity home) {
        tap(home.findViewById(R.id.home_btn_settings));
        SettingsActivity settings = follow(home, SettingsActivity.class);
        // Row 5 of the settings list is the cameras entry.
        shadowOf((ListView) settings.findViewById(R.id.listViewSettings)).performItemClick(5);   // cameras
        VideosSettingsActivity cameras = follow(settings, VideosSettingsActivity.class);
        waitUntil("cameras asked", () -> cameras.findViewById(android.R.id.content).getVisibility() == View.VISIBLE);
        return cameras;
    }

    @Test
    public void editedCameraSettingIsSavedOnBack() {
        VideosSettingsActivity cameras = cameraSettings(signIn(USER0, PWD0, false, 1));
        ListView list = cameras.findViewById(R.id.videos_settings_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, cameras.findViewById(R.id.nocameras).getVisibility());
        View row = row(list, 0);
        assertEquals("Living room camera", text(row, R.id.item_camera_name));
        // The first camera starts with sensitivity level 3 and detection enabled.
        assertTrue(((RadioButton) row.findViewById(R.id.item_camera_pir_level_3)).isChecked() && ((CheckBox) row.findViewById(R.id.item_camera_pir)).isChecked());
        ((EditText) row.findViewById(R.id.item_camera_name)).setText("Salon camera");
        for (int id : new int[]{R.id.item_camera_pir_level_5, R.id.item_camera_pet, R.id.item_camera_continuous}) {
            row.findViewById(id).performClick();
        }
        // Edits stay local until going back; the cloud still holds the old name.
        assertEquals("Living room camera", cloud.device(1, 11).get("device_settings").get("name").asText());

        cameras.onBackPressed();
        waitUntil("saved and closed", cameras::isFinishing);
        // The saved settings show the new name, sensitivity 5, detection mode 2 after the pet
        // click, and continuous recording on.
        assertEquals("{\"name\":\"Salon camera\",\"sensitivity\":5,\"enable_detection\":1,\"detection_mode\":2,\"continuous_recording\":1}",
                cloud.device(1, 11).get("device_settings").toString());
        // Exactly one PUT was sent, for the edited camera only.
        assertEquals(List.of("PUT /gateway/1/device/11"), cloud.requests().stream().filter(r -> r.startsWith("PUT")).collect(Collectors.toList()));
    }

    @Test
    public void gatewayWithoutCameraShowsNoLiveAndNoCameras() {
        HomeActivity home = signIn(USER0, PWD0, false, 2);
        // Gateway 2 has no camera, so both screens show their empty-state view.
        assertEquals(View.VISIBLE, live(home, 0).findViewById(R.id.nolive).getVisibility());
        assertEquals(View.VISIBLE, cameraSettings(home).findViewById(R.id.nocameras).getVisibility());
    }
}

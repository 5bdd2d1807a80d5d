package com.calvania.mysecurityV2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.calvania.mysecurityV2.view.*;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class LiveTest extends AppTestBase {

    static Object uri(LivePortraitActivity cam) {
        return ReflectionHelpers.getField(cam.findViewById(R.id.live_portrait_video_view), "mUri");
    }

    static void touch(View v, long down, long t, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(down, t, action, x, y, 0));
    }

    @Test
    public void explore() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = signIn();
        shadowOf(home).getNextStartedActivity();
        SystemTest.tap(home.findViewById(R.id.home_btn_live));
        LiveActivity live = follow(home, LiveActivity.class);
        ListView list = live.findViewById(R.id.lives_list);
        waitUntil("cams", () -> list.getAdapter().getCount() == 2);
        shadowOf(list).performItemClick(0);
        LivePortraitActivity cam = follow(live, LivePortraitActivity.class);
        waitUntil("uri", () -> uri(cam) != null);
        // photo
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("media", new android.content.ContentProvider() {
            public boolean onCreate() { return true; }
            public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(android.net.Uri u) { return null; }
            public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return u; }
            public int delete(android.net.Uri u, String s, String[] a) { return 0; }
            public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
        });
        cam.findViewById(R.id.liveportrait_btn_photo).performClick();
        waitUntil("toast", () -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        System.out.println("INSERTS " + shadowOf(app.getContentResolver()).getInsertStatements().size());
        for (var st : shadowOf(app.getContentResolver()).getInsertStatements()) System.out.println("INS " + st.getUri() + " " + st.getContentValues());
        System.out.println("PICS " + java.util.Arrays.toString(new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), "mySecurity").list()));
        // mic
        ((ToggleButton) cam.findViewById(R.id.liveportrait_btn_micro)).performClick();
        String path = com.calvania.mysecurityV2.data.storage.StorageUtils.getFileMessagePath(app, "record", "audio_tmp");
        java.nio.file.Files.write(java.nio.file.Paths.get(path), new byte[]{1, 2, 3, 4});
        ((ToggleButton) cam.findViewById(R.id.liveportrait_btn_micro)).performClick();
        waitUntil("voice", () -> cloud.commands().size() == 1);
        // tts
        cam.findViewById(R.id.liveportrait_btn_comment).performClick();
        ((EditText) cam.findViewById(R.id.live_portrait_tts_text_to_send)).setText("Hello");
        cam.findViewById(R.id.live_portrait_tts_send_button).performClick();
        waitUntil("tts", () -> cloud.commands().size() == 2);
        // double tap
        View video = cam.findViewById(R.id.live_portrait_video_view);
        System.out.println("VIDEO " + video.getWidth() + "x" + video.getHeight());
        long t = SystemClock.uptimeMillis();
        touch(video, t, t, MotionEvent.ACTION_DOWN, 50, 50);
        touch(video, t, t + 30, MotionEvent.ACTION_UP, 50, 50);
        touch(video, t + 100, t + 100, MotionEvent.ACTION_DOWN, 50, 50);
        touch(video, t + 100, t + 130, MotionEvent.ACTION_UP, 50, 50);
        waitUntil("zoom", () -> cloud.commands().size() == 3);
        t = SystemClock.uptimeMillis() + 1000;
        touch(video, t, t, MotionEvent.ACTION_DOWN, 20, 50);
        touch(video, t, t + 10, MotionEvent.ACTION_MOVE, 120, 50);
        touch(video, t, t + 20, MotionEvent.ACTION_MOVE, 220, 50);
        touch(video, t, t + 20, MotionEvent.ACTION_UP, 220, 50);
        waitUntil("pan", () -> cloud.commands().size() == 4);
        System.out.println("CMDS " + cloud.commands());
    }
}

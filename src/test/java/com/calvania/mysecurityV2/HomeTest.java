/*
 * Robolectric tests for the home screen: its eight diamonds, the alerts badge, the live snapshot,
 * the permission requests and how touches are routed by pixel transparency. `shownHome` signs in,
 * waits until home is visible and checks every diamond is shown. It also consumes the permission
 * intent that home starts first, so a later `getNextStartedActivity` sees only what a tap opened.
 * `touch` turns view coordinates into screen coordinates and hands the event to the activity, so
 * the window and the shared listener decide which diamond reacts. `tap` adds the release, idles
 * the looper and maps the next started intent to its class. `centre` and `render` read pixels from
 * a background bitmap or from a full drawing of the view.
 */
package com.calvania.mysecurityV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calvania.mysecurityV2.settings.HomeSysSettings;
import com.calvania.mysecurityV2.view.AlertActivity;
import com.calvania.mysecurityV2.view.AutomationActivity;
import com.calvania.mysecurityV2.view.LiveActivity;
import com.calvania.mysecurityV2.view.LoginActivity;
import com.calvania.mysecurityV2.view.LogsActivity;
import com.calvania.mysecurityV2.view.SecurityActivity;
import com.calvania.mysecurityV2.view.SettingsActivity;
import com.calvania.mysecurityV2.view.SystemActivity;
import com.calvania.mysecurityV2.view.VideosActivity;
import com.calvania.mysecurityV2.view.widgets.CustomButton;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import cloud.CloudServer;

/**
 * The home screen: its diamonds, the alerts badge, the live snapshot and the touches that the
 * shared listener routes by the transparency of the touched pixel. Diamonds are 100 px squares.
 */
public class HomeTest extends AppTestBase {

    private static final int[] DIAMONDS = {R.id.home_btn_alerts, R.id.home_btn_security, R.id.home_btn_automation,
            R.id.home_btn_video, R.id.home_btn_system, R.id.home_btn_live, R.id.home_btn_logs, R.id.home_btn_settings};

    private HomeActivity shownHome(int gateway) {
        HomeActivity home = signIn(USER0, PWD0, false, gateway);
        waitUntil("home shown", () -> home.findViewById(android.R.id.content).getVisibility() == View.VISIBLE);
        for (int id : DIAMONDS) {
            // The message is the diamond's resource entry name, so a failure names the diamond
            // that is not shown.
            assertTrue(home.getResources().getResourceEntryName(id), home.findViewById(id).isShown());
        }
        // the permission request that home sends first
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        return home;
    }

    /** Sends a touch at (x, y) of the view, in window coordinates, as the screen would. */
    private static void touch(HomeActivity home, int viewId, int x, int y, int action) {
        int[] at = new int[2];
        // `getLocationOnScreen` gives the view's top left. For example, a diamond at (200, 300)
        // touched at (50, 20) yields an event at (250, 320).
        home.findViewById(viewId).getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0);
        // Sent to the activity, not to the view, so the touch reaches whatever view the window
        // routes it to; the routing tests depend on that.
        home.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps (x, y) of the view and returns the screen that the tap opened, or null. */
    private static Class<?> tap(HomeActivity home, int viewId, int x, int y) throws Exception {
        touch(home, viewId, x, y, MotionEvent.ACTION_DOWN);
        touch(home, viewId, x, y, MotionEvent.ACTION_UP);
        // Lets the click handling queued on the main looper run before the started intent is read.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(home).getNextStartedActivity();
        // `getNextStartedActivity` consumes the intent, so each tap sees only its own result; null
        // means the tap opened nothing.
        return next == null ? null : Class.forName(next.getComponent().getClassName());
    }

    private static int centre(View view) {
        // `getCurrent` takes the drawable for the current state, so a pressed diamond yields its
        // pressed bitmap; a background whose current drawable is not a bitmap fails the cast.
        Bitmap b = ((BitmapDrawable) view.getBackground().getCurrent()).getBitmap();
        // The middle pixel, for example (50, 50) of a 100 px bitmap.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static Bitmap render(View view) {
        // Draws the whole view, badge included, into an ARGB_8888 bitmap of the view's size, so
        // two renders can be compared with `sameAs`.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    @Test
    public void alertsDiamondShowsTheGatewaysNewAlertsCount() throws Exception {
        ((ObjectNode) cloud.gateway(1)).put("new_alerts_count", 7);
        HomeActivity home = shownHome(1);
        CustomButton alerts = home.findViewById(R.id.home_btn_alerts);
        Bitmap shown = render(alerts);
        // the badge drawn is the one of 7, not of 6 nor none
        alerts.showBadge(6);
        // Redrawing the badge with other counts changes the picture, while 7 gives back the same
        // bitmap; this proves which badge was drawn without reading its pixels.
        assertFalse(shown.sameAs(render(alerts)));
        alerts.showBadge(0);
        assertFalse(shown.sameAs(render(alerts)));
        alerts.showBadge(7);
        assertTrue(shown.sameAs(render(alerts)));
    }

    @Test
    public void liveDiamondShowsAMaskedCameraSnapshotGreenWhilePressed() throws Exception {
        HomeActivity home = shownHome(1);
        View live = home.findViewById(R.id.home_btn_live);
        // `imageColour` gives the colour the cloud server paints for a gateway-device key. Either
        // camera may supply the home snapshot, so both colours are accepted.
        int camera11 = CloudServer.imageColour("1-11").getRGB(), camera17 = CloudServer.imageColour("1-17").getRGB();
        waitUntil("snapshot shown", () -> centre(live) == camera11 || centre(live) == camera17);
        int snapshot = centre(live);
        Bitmap masked = ((BitmapDrawable) live.getBackground()).getBitmap();
        // (3, 3) lies in the corner of the 100 px square, outside the diamond, so an alpha of 0
        // shows the mask was applied.
        assertEquals("a corner outside the diamond is cut off", 0, Color.alpha(masked.getPixel(3, 3)));

        touch(home, R.id.home_btn_live, 50, 50, MotionEvent.ACTION_DOWN);
        // Read without idling the looper, so the pressed background must already be set while the
        // DOWN event is dispatched.
        int pressed = centre(live);
        // the green diamond over the snapshot at half alpha
        int on = Color.rgb(46, 158, 91);
        // Each channel is the average of snapshot and green, within 2. For example, a snapshot
        // green of 100 and an overlay green of 158 give 129.
        assertEquals((Color.green(snapshot) + Color.green(on)) / 2f, Color.green(pressed), 2);
        assertEquals((Color.red(snapshot) + Color.red(on)) / 2f, Color.red(pressed), 2);
        assertEquals(0, Color.alpha(((BitmapDrawable) live.getBackground()).getBitmap().getPixel(3, 3)));

        touch(home, R.id.home_btn_live, 50, 50, MotionEvent.ACTION_UP);
        // After the release the exact snapshot colour returns, not a blend.
        assertEquals(snapshot, centre(live));
    }

    @Test
    public void liveDiamondStaysPlainWithoutCamera() throws Exception {
        HomeActivity home = shownHome(2);
        View live = home.findViewById(R.id.home_btn_live);
        // Gateway 2 has no camera; the wait ends once the background is no longer a single bitmap,
        // and its current state then holds the plain colour.
        waitUntil("devices answered", () -> !(live.getBackground() instanceof BitmapDrawable));
        assertEquals(Color.rgb(31, 58, 95), centre(live));
    }

    @Test
    public void devicesAnsweredEmptyCloseTheDialog() throws Exception {
        // Makes the devices request answer with nothing; the returned counter grows with each such
        // answer.
        AtomicInteger answered = answerEmpty("/gateway/1/devices");
        HomeActivity home = shownHome(1);
        waitUntil("devices answered and the dialog closed", () -> answered.get() > 0
                && !((android.app.Dialog) ReflectionHelpers.getField(home, "mDialog1")).isShowing());
        // An empty answer must close the dialog without closing home.
        assertFalse(home.isFinishing());
    }

    @Test
    public void deniedPermissionsAreAskedForOnceMoreTogether() {
        HomeActivity home = shownHome(1);
        ShadowActivity.PermissionsRequest first = shadowOf(home).getLastRequestedPermission();
        int no = PackageManager.PERMISSION_DENIED;
        // All four first permissions are denied; home then asks again, in one request, for the
        // three listed below.
        home.onRequestPermissionsResult(first.requestCode, first.requestedPermissions, new int[]{no, no, no, no});
        ShadowActivity.PermissionsRequest again = shadowOf(home).getLastRequestedPermission();
        assertEquals("[android.permission.RECORD_AUDIO, android.permission.WRITE_EXTERNAL_STORAGE, android.permission.GET_ACCOUNTS]",
                Arrays.toString(again.requestedPermissions));
        home.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, new int[]{no, no, no});
        // The same request object is still the last one, so the second denial made no new request.
        assertSame("a second denial is final", again, shadowOf(home).getLastRequestedPermission());
    }

    @Test
    public void touchesOpenTheDiamondWhoseOpaquePixelIsUnderThem() throws Exception {
        HomeActivity home = shownHome(1);
        // opaque pixels of the touched diamond
        assertEquals(AlertActivity.class, tap(home, R.id.home_btn_alerts, 50, 20));
        assertEquals(SecurityActivity.class, tap(home, R.id.home_btn_security, 50, 20));
        assertEquals(AutomationActivity.class, tap(home, R.id.home_btn_automation, 50, 50));
        assertEquals(SystemActivity.class, tap(home, R.id.home_btn_system, 80, 50));
        assertEquals(LiveActivity.class, tap(home, R.id.home_btn_live, 50, 50));
        assertEquals(LogsActivity.class, tap(home, R.id.home_btn_logs, 30, 50));
        // The settings diamond's own corner at (5, 5) is opaque, unlike the automation corner
        // below.
        assertEquals(SettingsActivity.class, tap(home, R.id.home_btn_settings, 5, 5));
        // transparent corners of automation and live lie over alerts and videos
        assertEquals(AlertActivity.class, tap(home, R.id.home_btn_automation, 5, 5));
        assertEquals(VideosActivity.class, tap(home, R.id.home_btn_live, 3, 3));
        // the top left corner of security lies over no diamond
        assertNull(tap(home, R.id.home_btn_security, 5, 10));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeInterlocksTheTwoRowsAndRoutesTouches() throws Exception {
        HomeActivity home = shownHome(1);
        // the top right corner of alerts lies over security, its top left corner over nothing
        assertEquals(SecurityActivity.class, tap(home, R.id.home_btn_alerts, 90, 10));
        assertNull(tap(home, R.id.home_btn_alerts, 5, 5));
        assertEquals(LogsActivity.class, tap(home, R.id.home_btn_logs, 50, 50));
        assertEquals(SettingsActivity.class, tap(home, R.id.home_btn_settings, 5, 5));
    }

    @Test
    public void backWithRememberMeEndsTheAppAndTheLoginScreenLogsOut() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        waitUntil("init answered", () -> login.findViewById(android.R.id.content).getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.editTextSignMail)).setText(USER2);
        ((EditText) login.findViewById(R.id.editTextSignPwd)).setText(PWD2);
        // The same login screen is reused: after the first run without remember-me it stays open
        // for the second run.
        for (boolean remember : new boolean[]{false, true}) {
            ((CheckBox) login.findViewById(R.id.rememberme_cb)).setChecked(remember);
            login.findViewById(R.id.login_btnSignIn).performClick();
            // one gateway: home opens straight from the login screen
            HomeActivity home = follow(login, HomeActivity.class);
            // Read before going back, because the check at the end needs this session's cookie.
            String session = HomeSysSettings.getSessionCookieLKS(app);
            home.onBackPressed();
            assertTrue(home.isFinishing());
            // With remember-me, home finishes with result code 3, otherwise with cancelled.
            assertEquals(remember ? 3 : Activity.RESULT_CANCELED, shadowOf(home).getResultCode());
            // Robolectric does not pass the result back by itself, so the test hands home's result
            // to the login screen.
            shadowOf(login).receiveResult(home.getIntent(), shadowOf(home).getResultCode(), null);
            assertEquals(remember, login.isFinishing());
            // With remember-me the login screen finishes and the session must disappear; without
            // it the login screen stays and the session must remain.
            waitUntil("session ended with remember-me only", () -> cloud.hasSession(session) != remember);
        }
    }
}

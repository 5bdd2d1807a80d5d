/*
 * Robolectric tests drive the automation screen and its settings screen after a sign-in done
 * through the shared base class, then check both the widgets and what the `cloud` server object
 * recorded (request lines, commands, device and gateway JSON). The `automation` helper keeps a
 * strict order: sign in, wait until the standalone scenes sit in the request cache, tap the
 * automation diamond, then wait for device rows. `row`, `picto` and `texts` then read the rendered
 * rows. Opening the screen only after the cache is filled lets the screen read its scenes from it,
 * which the first test proves by counting the scenes requests.
 */
package com.calvania.mysecurityV2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvania.mysecurityV2.datav2.scenes.Scenes;
import com.calvania.mysecurityV2.rest.ScenesGETRequest;
import com.calvania.mysecurityV2.view.AutomationActivity;
import com.calvania.mysecurityV2.view.WebViewActivity;
import com.calvania.mysecurityV2.view.contextualsettings.AutomationSettingsActivity;

import org.codehaus.jackson.node.ObjectNode;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The automation screen and its settings. */
public class AutomationTest extends AppTestBase {

    /**
     * The request line exactly as `cloud.requests()` records it, so counting equal entries counts
     * scenes fetches.
     */
    private static final String SCENES = "GET /gateway/1/scenes/standalone";

    private AutomationActivity automation(String login, String pwd, Integer gateway) {
        HomeActivity home = signIn(login, pwd, false, gateway);
        // A null gateway builds the key for gateway 3. The key must equal the one the preloading
        // request stored under, or the wait below never ends.
        String key = new ScenesGETRequest(gateway == null ? 3 : gateway, ScenesGETRequest.TYPE.STANDALONE).createCacheKey();
        // the whole file written: a half-written one reads as a miss
        waitUntil("scenes preloaded", () -> {
            try {
                // `getDataFromCache` returns a future, and `get()` blocks until the cache read
                // finishes; an empty or absent scene list keeps the wait going.
                Scenes scenes = HomeSysApplication.spiceManager.getDataFromCache(Scenes.class, key).get();
                return scenes != null && !scenes.getScenes().isEmpty();
            } catch (Exception halfWritten) {
                return false;
            }
        });
        // Tapped only after the preload wait, so the scenes shown come from the cache and no
        // second scenes request is made.
        tap(home.findViewById(R.id.home_btn_automation));
        AutomationActivity automation = follow(home, AutomationActivity.class);
        // The device rows are added after the screen opens; without this wait `row` could return
        // null and the tests would fail on a half-built list.
        waitUntil("devices listed", () -> ((ViewGroup) automation.findViewById(R.id.automation_devices)).getChildCount() > 0);
        return automation;
    }

    /**
     * Row `i` is the `i`-th child of the devices container, in the order the screen added them.
     */
    private static View row(AutomationActivity a, int i) {
        return ((ViewGroup) a.findViewById(R.id.automation_devices)).getChildAt(i);
    }

    private static int picto(AutomationActivity a, int i) {
        // The shadow gives the resource id the drawable was created from, so the tests compare
        // against `R.drawable` constants rather than pixels.
        return shadowOf(((ImageView) row(a, i).findViewById(R.id.automation_device_picto)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Walks the view tree depth first; each TextView (buttons included) adds its text plus "|",
     * each SeekBar adds "bar" with its progress plus "|", and other leaves add nothing. For
     * example, a row holding "Salon dimmer", buttons "on" and "off" and a bar at 60 gives "Salon
     * dimmer|on|off|bar60|".
     */
    private static String texts(View v) {
        if (!(v instanceof ViewGroup)) {
            return v instanceof TextView ? ((TextView) v).getText() + "|" : v instanceof SeekBar ? "bar" + ((SeekBar) v).getProgress() + "|" : "";
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    @Test
    public void preloadedScenesAndTheAutomationDevicesAreListed() {
        AutomationActivity automation = automation(USER0, PWD0, 1);
        // standalone scenes only, read from what the sign-in preloaded
        assertEquals("Good night|Leaving home|Wake up|", texts(automation.findViewById(R.id.automation_scenes)));
        // The message is the full request list, so a failure shows every request sent; a count of
        // 1 means only the preload asked for scenes.
        assertEquals(cloud.requests().toString(), 1, cloud.requests().stream().filter(SCENES::equals).count());
        assertEquals(3, ((ViewGroup) automation.findViewById(R.id.automation_devices)).getChildCount());
        assertEquals("Lamp plug|on|off|resetcumulatedpower|", texts(row(automation, 0)));
        assertEquals("Salon dimmer|on|off|bar60|", texts(row(automation, 1)));
        assertEquals("Kitchen shutter|up|down|stop|", texts(row(automation, 2)));
        assertEquals(R.drawable.picto_plug_off, picto(automation, 0));
        assertEquals(R.drawable.picto_dimmer_on, picto(automation, 1));
        assertEquals(R.drawable.picto_window_100, picto(automation, 2));
    }

    @Test
    public void plugSwitchedOnAndItsPictoFollows() {
        AutomationActivity automation = automation(USER0, PWD0, 1);
        // Child 0 of the commands container is the "on" button, the order `texts` showed for this
        // row.
        Button on = (Button) ((ViewGroup) row(automation, 0).findViewById(R.id.automation_device_commands)).getChildAt(0);
        tap(on);
        waitUntil("plug shown on", () -> picto(automation, 0) == R.drawable.picto_plug_on);
        // Device 14 of gateway 1 is the plug; its stored state must turn on as well as the command
        // being recorded.
        assertEquals(1, cloud.device(1, 14).get("device_state").get("onoff").asInt());
        assertEquals("on", cloud.commands().get(0).get("command").asText());
    }

    @Test
    public void dimmerLevelSentFromTheBar() {
        AutomationActivity automation = automation(USER0, PWD0, 1);
        // Child 2 is the SeekBar, after the "on" and "off" buttons.
        SeekBar bar = (SeekBar) ((ViewGroup) row(automation, 1).findViewById(R.id.automation_device_commands)).getChildAt(2);
        // a touch at the bar's left end sets level 0
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, bar.getHeight() / 2f, 0));
        // DOWN and UP at the same point, with no move between them.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, bar.getHeight() / 2f, 0));
        waitUntil("dimmer shown off", () -> picto(automation, 1) == R.drawable.picto_dimmer_off);
        assertEquals("level", cloud.commands().get(0).get("command").asText());
        // The level travels as text, so it is compared as the string "0".
        assertEquals("0", cloud.commands().get(0).get("param1").asText());
        assertEquals(0, cloud.device(1, 15).get("device_state").get("level").asInt());
    }

    @Test
    public void scheduleToggleIsSavedAndARefusalPutsTheBoxBack() {
        AutomationActivity automation = automation(USER0, PWD0, 1);
        // `clickMenuItem` returns true only when the menu item was found and handled.
        assertTrue(shadowOf(automation).clickMenuItem(R.id.action_settings));
        AutomationSettingsActivity settings = follow(automation, AutomationSettingsActivity.class);
        CheckBox box = settings.findViewById(R.id.automation_settings_checkbox);
        // The box's first state is read only once the content is visible, so the screen has loaded
        // the gateway settings before `assertFalse`.
        waitUntil("settings shown", () -> settings.findViewById(android.R.id.content).getVisibility() == View.VISIBLE);
        assertFalse(box.isChecked());

        tap(box);
        waitUntil("schedule saved", () -> cloud.gateway(1).get("gateway_settings").get("automation_schedule").asInt() == 1);
        // The screen's dialog must close before the box is checked, so the saved answer has
        // reached the box.
        waitUntil("answered", () -> !settings.mDialog1.isShowing());
        assertTrue(box.isChecked());

        ((ObjectNode) cloud.gateway(1)).put("net_connection", 0);
        tap(box);
        waitUntil("refused", () -> "Gateway not connected, change refused.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(box.isChecked());
        assertEquals(1, cloud.gateway(1).get("gateway_settings").get("automation_schedule").asInt());

        tap(settings.findViewById(R.id.automation_schedule));
        WebViewActivity web = follow(settings, WebViewActivity.class);
        // The schedule link opens the web screen at the cloud base URI plus the gateway id, 1
        // here.
        assertEquals(cloud.baseUri() + "/mobile/automation_sched/1", web.getIntent().getStringExtra("webViewURL"));
    }

    @Test
    public void levelTwoCannotChangeTheSchedule() {
        AutomationActivity automation = automation(USER2, PWD2, null);
        assertTrue(shadowOf(automation).clickMenuItem(R.id.action_settings));
        AutomationSettingsActivity settings = follow(automation, AutomationSettingsActivity.class);
        waitUntil("settings shown", () -> settings.findViewById(android.R.id.content).getVisibility() == View.VISIBLE);
        CheckBox box = settings.findViewById(R.id.automation_settings_checkbox);
        assertFalse(box.isEnabled());
        tap(box);
        tap(settings.findViewById(R.id.automation_schedule));
        waitUntil("taps handled", () -> true);
        assertFalse(box.isChecked());
        // No started activity shows the schedule tap opened nothing for this account.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }
}

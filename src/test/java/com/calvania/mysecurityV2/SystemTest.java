/*
 * Checks the system screen and the screens it opens against the test cloud's gateway and device
 * data. system signs in, taps home's system button and waits until the devices and the gateway
 * summary have loaded. shown waits for a screen's content to turn visible. icon reads which
 * drawable resource a view shows, so pictograms can be compared with R.drawable constants. Tests
 * either change the cloud's data before opening a screen or read it back after a change to see
 * what the app sent. cachedSettings reads the gateway kept in spiceManager's cache to check what
 * the app merged on the device.
 */
package com.calvania.mysecurityV2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.*;

import com.calvania.mysecurityV2.datav2.gateway.Gateway;
import com.calvania.mysecurityV2.datav2.gateway.GatewaySettings;
import com.calvania.mysecurityV2.view.*;
import com.calvania.mysecurityV2.view.contextualsettings.SystemSettingsActivity;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The system screen, device details, gateway details and system settings. */
public class SystemTest extends AppTestBase {

    /** The drawable resource an image view, or a button's bottom drawable, shows. */
    static int icon(View parent, int id) {
        // Only ImageView and Button are handled; any other view fails the cast.
        View v = parent.findViewById(id);
        // For a button, index 3 of the compound drawables (left, top, right, bottom) is the bottom
        // one; the shadow gives the resource id the drawable was built from.
        return shadowOf(v instanceof ImageView ? ((ImageView) v).getDrawable() : ((Button) v).getCompoundDrawables()[3]).getCreatedFromResId();
    }

    private <T extends Activity> T shown(T a) {
        // The wait message names the activity's class so a timeout shows which screen did not
        // load.
        waitUntil(a.getClass().getSimpleName() + " shown", () -> a.findViewById(android.R.id.content).getVisibility() == View.VISIBLE);
        return a;
    }

    /**
     * gateway may be null, as in the level-2 test, where no gateway is chosen.
     */
    private SystemActivity system(String login, String pwd, Integer gateway, int devices) {
        HomeActivity home = signIn(login, pwd, false, gateway);
        tap(home.findViewById(R.id.home_btn_system));
        SystemActivity sys = follow(home, SystemActivity.class);
        // Both the device count and a non-empty gateway short description are awaited, because
        // each comes from a separate cloud answer.
        waitUntil("devices and gateway", () -> ((ListView) sys.findViewById(R.id.devices_list)).getAdapter().getCount() == devices
                && text(sys.getWindow().getDecorView(), R.id.system_gateway_shortdesc).length() > 0);
        return sys;
    }

    private DeviceDetailsActivity device(SystemActivity sys, int row) {
        shadowOf((ListView) sys.findViewById(R.id.devices_list)).performItemClick(row);
        return shown(follow(sys, DeviceDetailsActivity.class));
    }

    private View gatewayDetails(SystemActivity sys) {
        sys.findViewById(R.id.system_btn_gateway).performClick();
        // The decor view is returned so text and icon can read any field of the gateway details
        // window.
        return shown(follow(sys, SystemGatewayDetailActivity.class)).getWindow().getDecorView();
    }

    @Test
    public void listShowsDevicesWithIconsAndOpensPagesAndGatewayDetails() {
        // USER0's gateway 1 has seven devices.
        SystemActivity sys = system(USER0, PWD0, 1, 7);
        View header = sys.getWindow().getDecorView();
        // text joins the fields it reads with '|', here the short and long descriptions.
        assertEquals("OK|All systems operational", text(header, R.id.system_gateway_shortdesc, R.id.system_gateway_longdesc));
        assertEquals(R.drawable.picto_gateway_ok, icon(header, R.id.system_btn_gateway_drawable_d));
        assertEquals(View.GONE, sys.findViewById(R.id.nosystemdevices).getVisibility());
        ListView list = sys.findViewById(R.id.devices_list);
        // a camera (battery -2), a PIR (battery 7), a plug switched off (battery 255)
        int[][] rows = {{0, R.drawable.picto_camera2, 0, R.drawable.picto_signal_80}, {1, R.drawable.picto_pir_sensor, R.drawable.picto_battery_80, R.drawable.picto_signal_100},
                {3, R.drawable.picto_plug_off, 0, R.drawable.picto_signal_100}};
        String[] texts = {"Living room camera|Connected", "Hall PIR|OK", "Lamp plug|Off"};
        // Each rows entry is list position, device icon, battery icon or 0 for none, and signal
        // icon, and texts holds the matching name|info; position 2 is not checked here.
        for (int i = 0; i < rows.length; i++) {
            // A null convertView builds a fresh row for the position, whether or not it is on
            // screen.
            View row = list.getAdapter().getView(rows[i][0], null, list);
            assertEquals(texts[i], text(row, R.id.device_name, R.id.device_info));
            assertEquals(rows[i][1], icon(row, R.id.iconDevice));
            // A 0 battery means the icon is INVISIBLE and its drawable is not read; the camera
            // (battery -2) and the plug (battery 255) both show no battery icon.
            assertEquals(rows[i][2] == 0 ? View.INVISIBLE : View.VISIBLE, row.findViewById(R.id.deviceBattery).getVisibility());
            assertEquals(rows[i][2], rows[i][2] == 0 ? 0 : icon(row, R.id.deviceBattery));
            assertEquals(rows[i][3], icon(row, R.id.deviceConnec));
        }

        // The add item opens a web view at gateway 1's add-device page.
        shadowOf(sys).clickMenuItem(R.id.action_add);
        String url = cloud.baseUri() + "/mobile/add_device/1";
        assertEquals(url, shadowOf((WebView) follow(sys, WebViewActivity.class).findViewById(R.id.webview)).getLastLoadedUrl());
        // The cookie store must hold a session the cloud knows for that address, so the page loads
        // signed in.
        assertTrue(cloud.hasSession(CookieManager.getInstance().getCookie(url)));
        shadowOf(sys).clickMenuItem(R.id.action_settings);
        follow(sys, SystemSettingsActivity.class);

        // The gateway details read network, battery with a charging line, signal and both USB
        // slots.
        View gw = gatewayDetails(sys);
        assertEquals("Connected|Bat life: 12H\n Charging|3G - Orange|CAMERA|not used", text(gw, R.id.gateway_network_status,
                R.id.gateway_battery_status, R.id.gateway_signal_status, R.id.gateway_usb1_status, R.id.gateway_usb2_status));
        assertEquals(R.drawable.picto_battery_80, icon(gw, R.id.system_gateway_btn_battery));
        assertEquals(R.drawable.picto_signal_60, icon(gw, R.id.system_gateway_btn_signal));
        assertEquals(R.drawable.picto_legrand_usb, icon(gw, R.id.system_gateway_btn_usb));
    }

    @Test
    public void gatewayWithoutDevicesModemOrUsb() {
        // Emptying gateway 2's device list before sign-in makes the screen load with zero devices.
        cloud.items(2, "devices").removeAll();
        SystemActivity sys = system(USER0, PWD0, 2, 0);
        // With no devices the empty-list notice is shown.
        assertEquals(View.VISIBLE, sys.findViewById(R.id.nosystemdevices).getVisibility());
        assertEquals(R.drawable.picto_gateway_minor_issue, icon(sys.getWindow().getDecorView(), R.id.system_btn_gateway_drawable_d));
        View gw = gatewayDetails(sys);
        // With no modem and no USB, the signal and both USB fields read "not used".
        assertEquals("Minor fault|Bat life: 2H|not used|not used|not used", text(gw, R.id.system_gateway_shortdesc, R.id.gateway_battery_status,
                R.id.gateway_signal_status, R.id.gateway_usb1_status, R.id.gateway_usb2_status));
        assertEquals(R.drawable.picto_not_used, icon(gw, R.id.system_gateway_btn_signal));
    }

    @Test
    public void deviceBoxIsSentAtOnceAndNameAndSensitivityOnBack() {
        // Row 0 is the camera, device 11 in the cloud.
        DeviceDetailsActivity dd = device(system(USER0, PWD0, 1, 7), 0);
        assertEquals("Camera connected and recording on alert|Living room camera", text(dd.getWindow().getDecorView(), R.id.txtDeviceInfos,
                R.id.videos_settings_camera_name_edit));
        assertEquals(View.INVISIBLE, dd.findViewById(R.id.imageDeviceLeft).getVisibility());
        // The camera's stored sensitivity shows as level3 checked.
        assertTrue(((RadioButton) dd.findViewById(R.id.level3)).isChecked());
        CheckBox pir = dd.findViewById(R.id.videos_settings_pir_detector_cb);
        assertTrue(pir.isChecked());
        assertFalse(((CheckBox) dd.findViewById(R.id.videos_settings_pet_immune_cb)).isChecked());

        pir.performClick();
        // The detector box is sent as soon as it is tapped: enable_detection becomes 0 in the
        // cloud while the screen stays open.
        waitUntil("detection off", () -> cloud.device(1, 11).get("device_settings").get("enable_detection").asInt() == 0);
        ((EditText) dd.findViewById(R.id.videos_settings_camera_name_edit)).setText("Salon camera");
        dd.findViewById(R.id.level5).performClick();
        // Name and sensitivity are not sent on change; the cloud still has the old name here.
        assertEquals("Living room camera", cloud.device(1, 11).get("device_settings").get("name").asText());
        dd.onBackPressed();
        waitUntil("saved and closed", dd::isFinishing);
        JsonNode settings = cloud.device(1, 11).get("device_settings");
        // Back sends both, the new name and sensitivity 5 from level5, then closes the screen.
        assertEquals("Salon camera 5", settings.get("name").asText() + " " + settings.get("sensitivity"));

        dd.findViewById(R.id.btnRight).performClick();
        // btnRight opens the device's test page for gateway 1, device 11.
        assertEquals(cloud.baseUri() + "/mobile/test_device/1/11",
                shadowOf((WebView) follow(dd, WebViewActivity.class).findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void deviceWithoutSettingsIsListedWithoutAName() {
        ((ObjectNode) cloud.device(1, 13)).remove("device_settings");
        ListView list = system(USER0, PWD0, 1, 7).findViewById(R.id.devices_list);
        View row = row(list, 2);
        assertEquals("", text(row, R.id.device_name));
        // With no settings the row's name is empty but its state is still shown.
        assertEquals("Closed", text(row, R.id.device_info));
    }

    @Test
    public void removeAsksConfirmationThenDeletesTheDevice() {
        // Row 2 is device 13, a door detector.
        DeviceDetailsActivity dd = device(system(USER0, PWD0, 1, 7), 2);
        // a door detector: no sensitivity and none of the boxes
        for (int id : new int[]{R.id.videos_settings_sensitivity_level_radiogroup, R.id.videos_settings_pir_detector, R.id.videos_settings_pet_immune,
                R.id.videos_settings_continuous_recording}) {
            assertEquals(View.GONE, dd.findViewById(id).getVisibility());
        }
        // First No, which must delete nothing, then Yes; each tap opens a new dialog, read as the
        // latest one.
        for (int answer : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            dd.findViewById(R.id.btnLeft).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(answer).performClick();
        }
        waitUntil("device deleted and screen closed", () -> cloud.device(1, 13) == null && dd.isFinishing());
        // Exactly one DELETE shows that the No answer sent nothing.
        assertEquals(1, cloud.requests().stream().filter("DELETE /gateway/1/device/13"::equals).count());
    }

    @Test
    public void level2CannotAddEditOrRemove() {
        // With USER2 and no gateway chosen, the list has three devices.
        SystemActivity sys = system(USER2, PWD2, null, 3);
        // findItem finds the add item, so it is hidden rather than removed.
        assertFalse(shadowOf(sys).getOptionsMenu().findItem(R.id.action_add).isVisible());
        DeviceDetailsActivity dd = device(sys, 0);
        for (int id : new int[]{R.id.videos_settings_camera_name_edit, R.id.videos_settings_pir_detector_cb, R.id.videos_settings_pet_immune_cb,
                R.id.videos_settings_continuous_recording_cb, R.id.level1, R.id.level5}) {
            assertFalse(dd.findViewById(id).isEnabled());
        }
        // The remove button is gone for this user.
        assertEquals(View.GONE, dd.findViewById(R.id.btnLeft).getVisibility());
    }

    @Test
    public void delayTapSendsNameAndDelaysAndRenameIsSentOnBack() {
        SystemActivity sys = system(USER0, PWD0, 1, 7);
        shadowOf(sys).clickMenuItem(R.id.action_settings);
        SystemSettingsActivity ss = shown(follow(sys, SystemSettingsActivity.class));
        assertEquals("Home", text(ss.getWindow().getDecorView(), R.id.system_settings_gateway_name_edit));
        // The stored delays show as activation level3 and alert level2.
        assertTrue(((RadioButton) ss.findViewById(R.id.activation_delay_level3)).isChecked());
        assertTrue(((RadioButton) ss.findViewById(R.id.alert_delay_level2)).isChecked());

        ss.findViewById(R.id.alert_delay_level5).performClick();
        // Alert level5 is sent at once as alert_timer 50.
        waitUntil("alert delay saved", () -> cloud.gateway(1).get("gateway_settings").get("alert_timer").asInt() == 50);
        // The change is also merged into the cached gateway, read as name Home, activation 30,
        // alert 50 and mode DISARM.
        waitUntil("cached gateway merged", () -> "Home 30 50 DISARM".equals(cachedSettings()));

        ((EditText) ss.findViewById(R.id.system_settings_gateway_name_edit)).setText("Main house");
        // The name is sent only on Back, and the delays stay as they were.
        ss.onBackPressed();
        waitUntil("renamed and closed", ss::isFinishing);
        JsonNode settings = cloud.gateway(1).get("gateway_settings");
        assertEquals("Main house 30 50", settings.get("gateway_name").asText() + " " + settings.get("activation_timer") + " " + settings.get("alert_timer"));
    }

    @Test
    public void nameTypedBeforeAPauseStaysAndARefusedDelayStaysOutOfTheCache() {
        signIn(USER0, PWD0, false, 1);
        // The settings screen is built directly for gateway 1, chosen at sign-in, instead of being
        // reached through the system screen.
        ActivityController<SystemSettingsActivity> c = Robolectric.buildActivity(SystemSettingsActivity.class).setup();
        SystemSettingsActivity ss = shown(c.get());
        EditText name = ss.findViewById(R.id.system_settings_gateway_name_edit);
        name.setText("Main house");
        c.pause().resume();
        // Pause and resume reload the screen; the wait ends when mDialog1 is no longer showing.
        waitUntil("reloaded", () -> !ss.mDialog1.isShowing());
        // The typed name must survive the reload.
        assertEquals("Main house", name.getText().toString());

        // a gateway the cloud cannot reach: the change is refused
        ((ObjectNode) cloud.gateway(1)).put("net_connection", 0);
        ss.findViewById(R.id.alert_delay_level5).performClick();
        // The refusal ends with mDialog1 closed, like a normal answer.
        waitUntil("refused", () -> !ss.mDialog1.isShowing());
        // a merge would reach the cache within moments
        long end = System.currentTimeMillis() + 2000;
        // Waits up to two seconds and ends early only if the cached settings change.
        waitUntil("cache merged or left", () -> System.currentTimeMillis() > end || !"Home 30 20 DISARM".equals(cachedSettings()));
        // The cache still has alert 20, its value before the refused change.
        assertEquals("Home 30 20 DISARM", cachedSettings());
    }

    /** The cached gateway's name, delays and alarm mode. */
    private String cachedSettings() {
        try {
            // get() blocks on the cache lookup under the key "gateway-1".
            Gateway g = HomeSysApplication.spiceManager.getDataFromCache(Gateway.class, "gateway-1").get();
            GatewaySettings s = g == null ? null : g.getGatewaySettings();
            // Gives null when no gateway or no settings are cached.
            return s == null ? null : s.getGatewayName() + " " + s.getActivationTimer() + " " + s.getAlertTimer() + " " + s.getAlarmMode();
        } catch (Exception e) {
            // Any failure is turned into an AssertionError carrying the cause, so the test fails
            // with it.
            throw new AssertionError(e);
        }
    }
}

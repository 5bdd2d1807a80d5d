/*
 * Checks the four-way alarm toggle and the detectors' partial-arm boxes against the cloud's
 * gateway and device records. security() signs in, opens the screen and waits for a given toggle
 * to show the loaded mode, and assertOnlySelected then requires exactly that toggle to be
 * selected. TOGGLES and MODES pair by index, so each tap is checked on screen, then in the cloud,
 * then in the cache through cachedMode. Further tests cover a change the gateway refuses, a
 * gateway with no settings, a level-two user whose controls are read-only, and saving a partial
 * mode from the settings menu.
 */
package com.calvania.mysecurityV2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.calvania.mysecurityV2.datav2.gateway.Gateway;
import com.calvania.mysecurityV2.view.SecurityActivity;
import com.calvania.mysecurityV2.view.contextualsettings.SecuritySettingsActivity;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The alarm mode and the detectors' partial modes. */
public class SecurityTest extends AppTestBase {

    /**
     * Matched by index with MODES: TOGGLES[i] is the button for MODES[i], and the mode loop
     * depends on that pairing.
     */
    static final int[] TOGGLES = {R.id.toggle_security_arm, R.id.toggle_security_partial_1,
            R.id.toggle_security_partial_2, R.id.toggle_security_disarm};
    static final String[] MODES = {"ARM", "PARTARM1", "PARTARM2", "DISARM"};

    /**
     * shownToggle is the toggle expected once the mode loads, and it serves as the readiness
     * signal instead of a fixed wait.
     */
    private SecurityActivity security(String login, String pwd, Integer gateway, int shownToggle) {
        HomeActivity home = signIn(login, pwd, false, gateway);
        tap(home.findViewById(R.id.home_btn_security));
        SecurityActivity security = follow(home, SecurityActivity.class);
        waitUntil("mode shown", () -> security.findViewById(shownToggle).isSelected());
        return security;
    }

    /**
     * Passing 0, which no resource id equals, asserts that no toggle is selected.
     */
    private void assertOnlySelected(Activity a, int toggle) {
        for (int t : TOGGLES) {
            assertEquals(t == toggle, a.findViewById(t).isSelected());
        }
    }

    /** The alarm mode of the cached gateway, which the cache writes on its own thread: null while it is rewritten. */
    private static String cachedMode() {
        // Any failure along this chain, such as a missing gateway or missing settings, gives null,
        // so a polling wait just tries again.
        try {
            return HomeSysApplication.spiceManager.getDataFromCache(Gateway.class, "gateway-1").get().getGatewaySettings().getAlarmMode();
        } catch (Exception halfWritten) {
            return null;
        }
    }

    @Test
    public void eachModeIsSentAndShownOnceConfirmed() throws Exception {
        SecurityActivity security = security(USER0, PWD0, 1, R.id.toggle_security_disarm);
        // Starting from DISARM the taps go ARM, PARTARM1, PARTARM2, DISARM, so the last one
        // returns to the starting mode.
        for (int i = 0; i < MODES.length; i++) {
            int toggle = TOGGLES[i];
            tap(security.findViewById(toggle));
            // A toggle is selected only after the change is confirmed, so this wait comes before
            // the cloud check.
            waitUntil(MODES[i] + " shown", () -> security.findViewById(toggle).isSelected());
            assertOnlySelected(security, toggle);
            assertEquals(MODES[i], cloud.gateway(1).get("gateway_settings").get("alarm_mode").asText());
            // Copied to a local because the lambda cannot capture the changing loop index.
            String mode = MODES[i];
            waitUntil("cached " + mode, () -> mode.equals(cachedMode()));
        }
    }

    @Test
    public void refusedChangeLeavesTheToggles() {
        SecurityActivity security = security(USER0, PWD0, 1, R.id.toggle_security_disarm);
        ((ObjectNode) cloud.gateway(1)).put("net_connection", 0);
        // With net_connection set to 0, the change is refused with a toast, and both the toggles
        // and the cloud stay on DISARM.
        tap(security.findViewById(R.id.toggle_security_arm));
        waitUntil("refused", () -> "Gateway not connected, change refused.".equals(ShadowToast.getTextOfLatestToast()));
        assertOnlySelected(security, R.id.toggle_security_disarm);
        assertEquals("DISARM", cloud.gateway(1).get("gateway_settings").get("alarm_mode").asText());
    }

    @Test
    public void aModeIsSetOnAGatewayThatHasNoSettingsYet() {
        ((ObjectNode) cloud.gateway(1)).remove("gateway_settings");
        // With gateway_settings removed, no mode is known when the screen opens.
        HomeActivity home = signIn();
        tap(home.findViewById(R.id.home_btn_security));
        SecurityActivity security = follow(home, SecurityActivity.class);
        // No toggle can signal readiness here, so the test waits for the content view instead.
        waitUntil("shown", () -> security.findViewById(android.R.id.content).getVisibility() == View.VISIBLE);
        assertOnlySelected(security, 0);
        tap(security.findViewById(R.id.toggle_security_arm));
        waitUntil("ARM shown", () -> security.findViewById(R.id.toggle_security_arm).isSelected());
        // The change creates gateway_settings in the cloud, holding ARM.
        assertEquals("ARM", cloud.gateway(1).get("gateway_settings").get("alarm_mode").asText());
        assertFalse(security.isFinishing());
    }

    @Test
    public void levelTwoSeesTheModeButChangesNothing() {
        // USER2's gateway loads in PARTARM1, and this user has no gateway choice.
        SecurityActivity security = security(USER2, PWD2, null, R.id.toggle_security_partial_1);
        for (int t : TOGGLES) {
            assertFalse(security.findViewById(t).isEnabled());
            // Each toggle is disabled, and tapping it anyway must send nothing.
            tap(security.findViewById(t));
        }
        assertTrue(shadowOf(security).clickMenuItem(R.id.action_settings));
        SecuritySettingsActivity settings = follow(security, SecuritySettingsActivity.class);
        ListView list = settings.findViewById(R.id.security_settings_list);
        // This user's gateway has a single detector.
        waitUntil("detector listed", () -> list.getChildCount() == 1);
        assertFalse(list.getChildAt(0).findViewById(R.id.security_detector_partarm1).isEnabled());
        assertFalse(list.getChildAt(0).findViewById(R.id.security_detector_partarm2).isEnabled());
        // No PUT reached the cloud from either screen.
        assertFalse(cloud.requests().stream().anyMatch(r -> r.startsWith("PUT")));
        assertOnlySelected(security, R.id.toggle_security_partial_1);
    }

    @Test
    public void menuListsTheDetectorsAndSavesAPartialModeChange() {
        SecurityActivity security = security(USER0, PWD0, 1, R.id.toggle_security_disarm);
        assertTrue(shadowOf(security).clickMenuItem(R.id.action_settings));
        SecuritySettingsActivity settings = follow(security, SecuritySettingsActivity.class);
        ListView list = settings.findViewById(R.id.security_settings_list);
        // the cameras carry no partial mode
        waitUntil("detectors listed", () -> list.getChildCount() == 2);
        // The hall detector's row is the first child, since both rows are on screen.
        View hall = list.getChildAt(0);
        assertEquals("Hall PIR", ((TextView) hall.findViewById(R.id.security_detector_name)).getText().toString());
        assertEquals("Front door", ((TextView) list.getChildAt(1).findViewById(R.id.security_detector_name)).getText().toString());
        CheckBox part1 = hall.findViewById(R.id.security_detector_partarm1);
        CheckBox part2 = hall.findViewById(R.id.security_detector_partarm2);
        assertTrue(part1.isChecked());
        assertFalse(part2.isChecked());

        // Ticking partial mode 2 on the hall row saves device 12 of gateway 1.
        tap(part2);
        waitUntil("saved", () -> cloud.device(1, 12).get("device_settings").get("partarm2_mode").asInt() == 1);
        // The untouched partarm1 flag keeps its value of 1 after the save.
        assertEquals(1, cloud.device(1, 12).get("device_settings").get("partarm1_mode").asInt());
        // mDialog1 shows while the save runs, and the box is read again from the list once it
        // closes.
        waitUntil("answered", () -> !settings.mDialog1.isShowing());
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.security_detector_partarm2)).isChecked());
    }
}

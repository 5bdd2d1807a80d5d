/*
 * Checks that the cloud's XMPP pushes change the screen the user has open. Each test goes through
 * openConnected: it signs in, opens a screen, and waits until the cloud counts an XMPP login for
 * USER0. The test then causes a push in one of two ways. One is a REST change from a second
 * session of the same account (modeChangedElsewhere). The other is a message sent straight through
 * cloud.sendRefresh. Some tests take the size of cloud.requests() before the push, so that only
 * the requests made after it are checked for what the app fetched or left alone.
 */
package com.calvania.mysecurityV2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvania.mysecurityV2.datav2.devices.Device;
import com.calvania.mysecurityV2.view.DeviceDetailsActivity;
import com.calvania.mysecurityV2.view.SecurityActivity;
import com.calvania.mysecurityV2.view.SystemActivity;
import com.calvania.mysecurityV2.view.SystemGatewayDetailActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;

/** The cloud's XMPP pushes reaching the screen in front. */
public class XmppTest extends AppTestBase {

    /** Signs in (remember me: the XMPP password derives from the remembered one), opens a screen, waits for XMPP. */
    private <T extends android.app.Activity> T openConnected(int diamond, Class<T> screen) {
        HomeActivity home = signIn(USER0, PWD0, true, 1);
        tap(home.findViewById(diamond));
        T shown = follow(home, screen);
        // Both sendRefresh and the cloud's change routes push only to the account's XMPP sessions,
        // so each test waits until the cloud counts one before it acts.
        waitUntil("XMPP logged in", () -> cloud.xmppConnections(USER0) > 0);
        return shown;
    }

    /** Another session of the account: logs in and changes the gateway's alarm mode through the REST API. */
    private void modeChangedElsewhere(String mode) throws Exception {
        HttpURLConnection login = (HttpURLConnection) new URL(cloud.baseUri() + "/login").openConnection();
        login.setDoOutput(true);
        try (OutputStream out = login.getOutputStream()) {
            out.write(("{\"l\":\"" + USER0 + "\",\"p\":\"" + PWD0 + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        // The cloud answers with "LKS=<sid>; Path=/". Keeping the text before the first ';' leaves
        // "LKS=<sid>", which is the form the cloud's cookie lookup recognises.
        String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
        HttpURLConnection put = (HttpURLConnection) new URL(cloud.baseUri() + "/gateway/1").openConnection();
        put.setRequestMethod("PUT");
        put.setRequestProperty("Cookie", cookie);
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(("{\"gateway_settings\":{\"alarm_mode\":\"" + mode + "\"}}").getBytes(StandardCharsets.UTF_8));
        }
        // HTTP 200 also comes back when the cloud refuses the change with error 306 because the
        // gateway's net_connection is not 1. Only the screen waits that follow prove the mode was
        // applied.
        assertEquals(HttpURLConnection.HTTP_OK, put.getResponseCode());
    }

    @Test
    public void modeChangedElsewhereReachesTheSecurityScreen() throws Exception {
        SecurityActivity security = openConnected(R.id.home_btn_security, SecurityActivity.class);
        // Waiting for the starting state first makes the later wait observe a change rather than a
        // state that was already there.
        waitUntil("disarmed shown", () -> security.findViewById(R.id.toggle_security_disarm).isSelected());

        modeChangedElsewhere("ARM");
        waitUntil("armed shown", () -> security.findViewById(R.id.toggle_security_arm).isSelected());
        assertFalse(security.findViewById(R.id.toggle_security_disarm).isSelected());
    }

    @Test
    public void deviceStateMergedIntoTheCachedDevice() throws Exception {
        SystemActivity system = openConnected(R.id.home_btn_system, SystemActivity.class);
        ListView list = system.findViewById(R.id.devices_list);
        // The test waits for the whole list before searching it, so the search below never runs
        // over an adapter that is only partly filled. If no item has device id 14, the loop runs
        // off the end of the adapter.
        waitUntil("devices listed", () -> list.getAdapter().getCount() == 7);
        int plug = 0;
        while (((Device) list.getAdapter().getItem(plug)).getDeviceId() != 14) {
            plug++;
        }
        shadowOf(list).performItemClick(plug);
        DeviceDetailsActivity details = follow(system, DeviceDetailsActivity.class);
        ImageView picto = details.findViewById(R.id.imageDeviceUp);
        waitUntil("plug shown off", () -> shadowOf(picto.getDrawable()).getCreatedFromResId() == R.drawable.picto_plug_off);

        // Only the requests made after this index are inspected, so fetches made while the screens
        // loaded do not count.
        int before = cloud.requests().size();
        // the state travels in the message alone: the cloud still has the plug off
        cloud.sendRefresh(USER0, "refresh_device", "{\"gateway_id\":1,\"device_id\":14,\"device_state\":{\"onoff\":1}}");
        waitUntil("plug shown on", () -> shadowOf(picto.getDrawable()).getCreatedFromResId() == R.drawable.picto_plug_on);
        // The plug switched to on with no GET of device 14, so the state was merged from the
        // message itself.
        assertFalse(cloud.requests().subList(before, cloud.requests().size()).contains("GET /gateway/1/device/14"));
    }

    @Test
    public void gatewayLosingItsNetworkIsShownOnItsOpenDetails() {
        SystemActivity sys = openConnected(R.id.home_btn_system, SystemActivity.class);
        sys.findViewById(R.id.system_btn_gateway).performClick();
        SystemGatewayDetailActivity details = follow(sys, SystemGatewayDetailActivity.class);
        TextView net = details.findViewById(R.id.gateway_network_status);
        waitUntil("connected shown", () -> "Connected".contentEquals(net.getText()));
        ((ObjectNode) cloud.gateway(1)).put("net_connection", 0);
        cloud.sendRefresh(USER0, "refresh_gateway", "{\"gateway_id\":1}");
        waitUntil("network off shown", () -> SystemTest.icon(details.getWindow().getDecorView(), R.id.system_gateway_btn_gateway_network) == R.drawable.picto_gateway_network_off);
        assertEquals("", net.getText().toString());
    }

    @Test
    public void stateOfADeviceNotInTheCacheFetchesTheDevice() {
        openConnected(R.id.home_btn_security, SecurityActivity.class);
        // The message is sent only once the app holds its XMPP connection.
        waitUntil("XMPP listening", () -> app.getXmppConnection() != null);
        // Only the security screen has been opened, and the expected GET shows that the app
        // fetches a device it does not hold before applying the state.
        cloud.sendRefresh(USER0, "refresh_device", "{\"gateway_id\":1,\"device_id\":14,\"device_state\":{\"onoff\":0}}");
        waitUntil("device fetched", () -> cloud.requests().contains("GET /gateway/1/device/14"));
    }

    @Test
    public void foreignGatewayChangesNothing() throws Exception {
        SecurityActivity security = openConnected(R.id.home_btn_security, SecurityActivity.class);
        waitUntil("disarmed shown", () -> security.findViewById(R.id.toggle_security_disarm).isSelected());
        int before = cloud.requests().size();

        // gateway 3 is another account's
        for (String subject : new String[]{"refresh_gateway", "refresh_devices", "refresh_alerts", "refresh_logs"}) {
            // All of these name gateway 3, which is not in USER0's gateway list, yet they are sent
            // to USER0's sessions.
            cloud.sendRefresh(USER0, subject, "{\"gateway_id\":3}");
        }
        cloud.sendRefresh(USER0, "refresh_device", "{\"gateway_id\":3,\"device_id\":31,\"device_state\":{\"onoff\":1}}");
        // then one of the account's, which arrives after them
        modeChangedElsewhere("PARTARM1");
        // The PUT's push is sent after the pushes above, so once its result is shown the app has
        // handled them, and the request check below is complete.
        waitUntil("own change shown", () -> security.findViewById(R.id.toggle_security_partial_1).isSelected());
        for (String request : cloud.requests().subList(before, cloud.requests().size())) {
            assertFalse(request, request.contains("/gateway/3"));
        }
    }

    @Test
    public void pushesReachTheAppAfterTheConnectionDrops() throws Exception {
        SecurityActivity security = openConnected(R.id.home_btn_security, SecurityActivity.class);
        waitUntil("disarmed shown", () -> security.findViewById(R.id.toggle_security_disarm).isSelected());

        // Once the drop is confirmed, each pass of the loop below calls waitUntil with a condition
        // that holds at once and then sleeps 100 ms. It stops at the first reconnection or after
        // 30 s.
        cloud.dropXmppConnections();
        waitUntil("dropped", () -> cloud.xmppConnections(USER0) == 0);
        // Smack waits 5 to 15 s before it reconnects
        long end = System.currentTimeMillis() + 30000;
        while (cloud.xmppConnections(USER0) == 0 && System.currentTimeMillis() < end) {
            waitUntil("a moment", () -> true);
            Thread.sleep(100);
        }
        // Exactly one connection means the app came back once and left no duplicate session that
        // would receive pushes twice.
        assertEquals(1, cloud.xmppConnections(USER0));
        modeChangedElsewhere("PARTARM2");
        waitUntil("change after reconnection shown", () -> security.findViewById(R.id.toggle_security_partial_2).isSelected());
    }
}

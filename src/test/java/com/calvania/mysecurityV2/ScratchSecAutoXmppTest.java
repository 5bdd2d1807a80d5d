package com.calvania.mysecurityV2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvania.mysecurityV2.view.AutomationActivity;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;

/** scratch: XMPP refreshes reaching the automation screen (deleted after the check) */
public class ScratchSecAutoXmppTest extends AppTestBase {
    @Test
    public void xmppReachesAutomation() {
        HomeActivity home = signIn(USER0, PWD0, true, 1);
        waitUntil("XMPP", () -> cloud.xmppConnections(USER0) > 0);
        AutomationActivity a = SecurityTest.open(this, home, R.id.home_btn_automation, AutomationActivity.class);
        ViewGroup devices = a.findViewById(R.id.automation_devices);
        ViewGroup scenes = a.findViewById(R.id.automation_scenes);
        waitUntil("listed", () -> devices.getChildCount() == 3 && scenes.getChildCount() == 3);
        ((ObjectNode) cloud.items(1, "scenes").get(0)).put("scene_name", "Sleep");
        cloud.sendRefresh(USER0, "refresh_scene", "{\"gateway_id\":1,\"scene_id\":1}");
        waitUntil("scene renamed", () -> "Sleep".equals(((TextView) scenes.getChildAt(0)).getText().toString()));
        ((ObjectNode) cloud.device(1, 14).get("device_state")).put("onoff", 1);
        cloud.sendRefresh(USER0, "refresh_device", "{\"gateway_id\":1,\"device_id\":14,\"device_state\":{\"onoff\":1}}");
        waitUntil("plug on", () -> shadowOf(((ImageView) devices.getChildAt(0).findViewById(R.id.automation_device_picto)).getDrawable()).getCreatedFromResId() == R.drawable.picto_plug_on);
    }
}

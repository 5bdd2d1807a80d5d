package com.calvania.mysecurityV2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.calvania.mysecurityV2.view.*;

import org.junit.Test;

public class SystemTest extends AppTestBase {

    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void explore() throws Exception {
        HomeActivity home = signIn();
        System.out.println("PERM " + shadowOf(home).getNextStartedActivity());
        tap(home.findViewById(R.id.home_btn_system));
        SystemActivity sys = follow(home, SystemActivity.class);
        ListView list = sys.findViewById(R.id.devices_list);
        waitUntil("devices", () -> list.getAdapter().getCount() == 7);
        waitUntil("gw", () -> ((TextView) sys.findViewById(R.id.system_gateway_shortdesc)).getText().length() > 0);
        screenshot(sys, "sys");
        System.out.println("LIST children " + list.getChildCount());
        shadowOf(list).performItemClick(0);
        DeviceDetailsActivity dd = follow(sys, DeviceDetailsActivity.class);
        waitUntil("dd", () -> dd.findViewById(android.R.id.content).getVisibility() == View.VISIBLE);
        screenshot(dd, "dd");
        sys.findViewById(R.id.system_btn_gateway).performClick();
        SystemGatewayDetailActivity gd = follow(sys, SystemGatewayDetailActivity.class);
        waitUntil("gd", () -> gd.findViewById(android.R.id.content).getVisibility() == View.VISIBLE);
        screenshot(gd, "gd");
        System.out.println("REQUESTS " + cloud.requests());
    }
}

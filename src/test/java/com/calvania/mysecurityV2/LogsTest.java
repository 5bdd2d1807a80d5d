package com.calvania.mysecurityV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.calvania.mysecurityV2.view.LogsActivity;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.codehaus.jackson.JsonNode;
import org.junit.Test;

/**
 * The logs screen, opened from the logs diamond: the gateway's logs, at most 50, "no logs" when
 * the stand-in counts none, pull to refresh and the action bar's back button.
 */
public class LogsTest extends AppTestBase {

    /** Signs in on gateway 1 and taps the logs diamond. */
    private LogsActivity openLogs() {
        HomeActivity home = signIn();
        waitUntil("home shown", () -> home.findViewById(android.R.id.content).getVisibility() == View.VISIBLE);
        // the permission request that home sends first
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        View diamond = home.findViewById(R.id.home_btn_logs);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            diamond.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, 50, 0));
        }
        LogsActivity logs = follow(home, LogsActivity.class);
        waitUntil("logs shown", () -> logs.findViewById(android.R.id.content).getVisibility() == View.VISIBLE);
        return logs;
    }

    @Test
    public void logsDiamondListsTheFirst50LogsAndBackLeaves() {
        LogsActivity logs = openLogs();
        ListView list = logs.findViewById(R.id.logs_list);
        assertEquals(60, cloud.items(1, "logs").size());
        assertEquals(50, list.getAdapter().getCount());
        for (int i : new int[]{0, 49}) {
            JsonNode log = cloud.items(1, "logs").get(i);
            assertEquals(log.get("log_desc").asText(), text(row(list, i), R.id.item_log_text));
            assertEquals(log.get("log_time_string").asText(), text(row(list, i), R.id.item_log_time));
        }
        assertEquals(View.GONE, logs.findViewById(R.id.nolog).getVisibility());

        logs.findViewById(R.id.action_bar_back_btn).performClick();
        assertTrue(logs.isFinishing());
    }

    @Test
    public void pullToRefreshShowsNoLogsWhenTheGatewayHasNone() throws Exception {
        LogsActivity logs = openLogs();
        ListView list = logs.findViewById(R.id.logs_list);
        cloud.items(1, "logs").removeAll();
        // pull the list down from its top
        SwipeRefreshLayout swipe = logs.findViewById(R.id.swipe_container);
        int[] at = new int[2];
        swipe.getLocationOnScreen(at);
        for (int y = 10, action = MotionEvent.ACTION_DOWN; y <= 410; y += 20, action = y < 410 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP) {
            logs.dispatchTouchEvent(MotionEvent.obtain(0, y, action, at[0] + 50, at[1] + y, 0));
        }
        assertTrue(swipe.isRefreshing());
        // Robolectric draws no frames, so the spinner's animation never ends to call the listener
        ((SwipeRefreshLayout.OnRefreshListener) FieldUtils.readField(swipe, "mListener", true)).onRefresh();
        waitUntil("no logs shown", () -> logs.findViewById(R.id.nolog).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(swipe.isRefreshing());
    }
}

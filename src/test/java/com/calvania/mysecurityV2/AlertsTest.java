/*
 * Drives the alert screens under Robolectric against the local cloud server. Most tests sign in as
 * USER0 on gateway 1 and open the alerts list by touching home's diamond. They compare rows and
 * details with the cloud's stored alert JSON, which cloud.items exposes live, so a test can change
 * it before a refresh or read back what the app changed. openAlerts stores the home screen in a
 * field so that later steps can return to it and read its badge.
 */
package com.calvania.mysecurityV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.calvania.mysecurityV2.datav2.gateway.Gateway;
import com.calvania.mysecurityV2.pushgcm.GcmConfig;
import com.calvania.mysecurityV2.pushgcm.GcmIntentService;
import com.calvania.mysecurityV2.settings.HomeSysSettings;
import com.calvania.mysecurityV2.view.AlertActivity;
import com.calvania.mysecurityV2.view.AlertDetailActivity;
import com.calvania.mysecurityV2.view.VideoActivity;
import com.calvania.mysecurityV2.view.widgets.CustomButton;

import java.util.Map;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * The alerts screen from home's alerts diamond, the alert's details (mark read, its videos,
 * delete) and the details opened from a push.
 */
public class AlertsTest extends AppTestBase {

    private HomeActivity home;

    /** Signs in on gateway 1 and taps home's alerts diamond. */
    private AlertActivity openAlerts() {
        home = signIn();
        // Touches the diamond through the window, then waits until the alerts screen is shown.
        return openFromHome(home, R.id.home_btn_alerts, AlertActivity.class);
    }

    /** Taps the list's row and returns the alert's details once shown. */
    private AlertDetailActivity openRow(AlertActivity list, int position) {
        // Clicking through the shadow starts the details screen; follow then launches the started
        // intent.
        shadowOf((ListView) list.findViewById(R.id.alerts_list)).performItemClick(position);
        AlertDetailActivity detail = follow(list, AlertDetailActivity.class);
        // A visible content view is the sign that the alert has loaded.
        waitUntil("alert shown", () -> detail.findViewById(android.R.id.content).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** The user comes back to a screen that stayed below. */
    private static void backTo(Activity activity) {
        // Pause then resume, as the system does when the screen above finishes, so whatever the
        // screen does on resume runs again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
    }

    private static boolean bold(View row) {
        Typeface t = ((TextView) row.findViewById(R.id.alert_row_text)).getTypeface();
        // A null typeface counts as not bold.
        return t != null && t.isBold();
    }

    private JsonNode alert(int i) {
        // Reads gateway 1's alerts live, so after a change it returns the cloud's current state.
        return cloud.items(1, "alerts").get(i);
    }

    @Test
    public void alertsDiamondListsTheAlertsNewOnesBoldAndPullRefreshes() throws Exception {
        AlertActivity alerts = openAlerts();
        ListView list = alerts.findViewById(R.id.alerts_list);
        // Gateway 1 starts with four alerts, in the same order as the list.
        assertEquals(4, list.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(alert(i).get("alert_desc").asText(), text(row(list, i), R.id.alert_row_text));
            assertEquals(alert(i).get("alert_time_string").asText(), text(row(list, i), R.id.alert_row_time));
            // A row is bold exactly when its alert is new.
            assertEquals(alert(i).get("is_new").asBoolean(), bold(row(list, i)));
        }
        // Removing the first alert on the cloud before the pull: the list must shrink to 3 and
        // show the former second alert first.
        cloud.items(1, "alerts").remove(0);
        // Robolectric draws no frames, so the pull's spinner never ends to call the listener
        SwipeRefreshLayout swipe = alerts.findViewById(R.id.swipe_container);
        ((SwipeRefreshLayout.OnRefreshListener) FieldUtils.readField(swipe, "mListener", true)).onRefresh();
        waitUntil("refreshed", () -> list.getAdapter().getCount() == 3);
        assertEquals(alert(0).get("alert_desc").asText(), text(row(list, 0), R.id.alert_row_text));
    }

    @Test
    public void anEmptyAnswerShowsTheScreenAndEndsThePull() throws Exception {
        // The alerts path answers 200 with no body, so the app gets an empty answer on both the
        // first load and the pull.
        answerEmpty("/gateway/1/alerts");
        AlertActivity alerts = openAlerts();
        SwipeRefreshLayout swipe = alerts.findViewById(R.id.swipe_container);
        ((SwipeRefreshLayout.OnRefreshListener) FieldUtils.readField(swipe, "mListener", true)).onRefresh();
        // Refreshing right after onRefresh proves the listener started a pull; the wait then
        // proves the empty answer ends it.
        assertTrue(swipe.isRefreshing());
        waitUntil("pull ended", () -> !swipe.isRefreshing());
    }

    @Test
    public void aNewAlertOpenedIsReadInTheListAndOnTheHomeBadge() throws Exception {
        AlertActivity alerts = openAlerts();
        CustomButton badge = home.findViewById(R.id.home_btn_alerts);
        // Two of the four alerts start as new, so the badge shows 2.
        assertEquals(2, (int) ReflectionHelpers.getField(badge, "badgeCount"));
        AlertDetailActivity detail = openRow(alerts, 0);
        assertEquals(alert(0).get("alert_desc").asText(), text(detail.getWindow().getDecorView(), R.id.alert_detail_text));
        // Opening a new alert marks it read on the cloud.
        waitUntil("read on the cloud", () -> !alert(0).get("is_new").asBoolean());
        // the gateway cached with 2 new alerts is dropped, so home loads its count again
        waitUntil("stale gateway dropped", () -> {
            try {
                Gateway cached = HomeSysApplication.spiceManager.getDataFromCache(Gateway.class, "gateway-1").get();
                // Passes once the cached gateway is gone or already counts 1 new alert.
                return cached == null || cached.getNewAlertsCount() == 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        detail.findViewById(R.id.action_bar_back_btn).performClick();
        // The action bar's back button finishes the details screen.
        assertTrue(detail.isFinishing());
        backTo(alerts);
        ListView list = alerts.findViewById(R.id.alerts_list);
        // Back in the list, the row of the alert just read is no longer bold.
        waitUntil("read in the list", () -> !bold(row(list, 0)));
        alerts.onBackPressed();
        backTo(home);
        // Returning home reloads the count: the badge goes from 2 to 1.
        waitUntil("badge of 1", () -> (int) ReflectionHelpers.getField(badge, "badgeCount") == 1);
    }

    @Test
    public void aVideoOfAReadAlertPlaysItsAddressWithTheSessionCookie() throws Exception {
        // Row 2 holds an alert that is already read and has two videos.
        AlertDetailActivity detail = openRow(openAlerts(), 2);
        ListView videos = detail.findViewById(R.id.alert_detail_videos);
        waitUntil("videos listed", () -> videos.getAdapter().getCount() == 2);
        // The second video row's background must be white.
        assertEquals(Color.WHITE, ((ColorDrawable) row(videos, 1).getBackground()).getColor());
        shadowOf(videos).performItemClick(1);
        VideoActivity player = follow(detail, VideoActivity.class);
        String url = alert(2).get("videos").get(1).get("video_uri").get("address").asText();
        // The player gets the video's address in its "url" extra.
        assertEquals(url, player.getIntent().getStringExtra("url"));
        View view = player.findViewById(R.id.videoView);
        // The video view's private URI and headers are read by reflection: the address and a
        // Cookie header with the session's LKS value.
        assertEquals(url, FieldUtils.readField(view, "mUri", true).toString());
        assertEquals(Map.of("Cookie", "LKS=" + HomeSysSettings.getSessionCookieLKS(app)), FieldUtils.readField(view, "mHeaders", true));
        // an alert already read is not marked again
        assertFalse(cloud.requests().contains("PUT /gateway/1/alert/al-3"));
    }

    @Test
    public void deleteRemovesTheAlertAndGoesBackToTheListWithoutIt() {
        AlertActivity alerts = openAlerts();
        AlertDetailActivity detail = openRow(alerts, 3);
        // Deleting finishes the details screen and leaves three alerts on the cloud.
        detail.findViewById(R.id.alert_detail_delete).performClick();
        waitUntil("back to the list", detail::isFinishing);
        assertEquals(3, cloud.items(1, "alerts").size());
        backTo(alerts);
        ListView list = alerts.findViewById(R.id.alerts_list);
        waitUntil("list without it", () -> list.getAdapter().getCount() == 3);
        for (int i = 0; i < 3; i++) {
            // None of the remaining alerts is al-4, the one deleted from row 3.
            assertFalse("al-4".equals(alert(i).get("alert_id").asText()));
        }
    }

    @Test
    public void aPushOpensItsAlertOnItsGatewayOrTheStoredOne() {
        // Signs in on gateway 2, which becomes the stored gateway.
        signIn(USER0, PWD0, false, 2);
        // al-3 is on gateway 1, named by the push; the second push names none: the stored one, 2
        String[][] pushes = {{"{\"alert\":\"x\",\"aid\":\"al-3\",\"gid\":1}", "Motion detected: Living room camera"},
                {"{\"alert\":\"x\",\"aid\":\"al-21\"}", "Intrusion detected: Living PIR"}};
        for (String[] push : pushes) {
            // Each push is built as a receive intent and handled directly by the intent service;
            // its notification's content intent is then launched, as a tap would.
            Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE");
            gcm.putExtra(GcmConfig.GCM_MESSAGE, push[0]);
            gcm.putExtra(GcmConfig.GCM_WAKELOCK, 1);
            Robolectric.buildIntentService(GcmIntentService.class, gcm).handleIntent();
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent tap = shadowOf(shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_ID).contentIntent).getSavedIntent();
            AlertDetailActivity detail = launch(AlertDetailActivity.class, tap);
            // The details must show the pushed alert's own description, so each push opened the
            // right alert on the right gateway.
            waitUntil("alert shown", () -> text(detail.getWindow().getDecorView(), R.id.alert_detail_text).equals(push[1]));
        }
        // al-21 was new: it is marked read on gateway 2
        waitUntil("read on gateway 2", () -> !cloud.items(2, "alerts").get(0).get("is_new").asBoolean());
    }
}

/*
 * Checks push handling from registration to notification against the cloud's recorded state.
 * Signing in registers a token. deliver pushes a simulated GCM broadcast through to
 * GcmIntentService, and the tests then check the notification that is posted, the intent a tap
 * would send and the badge count in the cached gateway. Each test that calls deliver signs in
 * first, and the alert-badge test reads gateway-1 from the spice cache. alertSettings reaches
 * Settings > Alerts only after push registration settles, because the e-mail and push-checkbox
 * tests compare the cloud, the cache and HomeSysSettings after each answer.
 */
package com.calvania.mysecurityV2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.calvania.mysecurityV2.datav2.gateway.Gateway;
import com.calvania.mysecurityV2.pushgcm.GcmIntentService;
import com.calvania.mysecurityV2.settings.HomeSysSettings;
import com.calvania.mysecurityV2.view.AlertDetailActivity;
import com.calvania.mysecurityV2.view.DialogActivity;
import com.calvania.mysecurityV2.view.SettingsActivity;
import com.calvania.mysecurityV2.view.contextualsettings.AlertContextualSettingsActivity;

import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

/** Push registration, the notifications of GCM pushes and the alert settings. */
public class PushTest extends AppTestBase {

    /**
     * Robolectric's shadow of the app's notification manager, which lets the tests read posted
     * notifications by id and count them.
     */
    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Delivers a push as Google Play services does, then runs the service that the receiver starts. */
    private void deliver(String message) {
        // The only extra is "message", which holds the JSON payload; the receiver passes it on to
        // GcmIntentService, so the next step waits for that service to start.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message));
        // A one-element array lets the polling lambda store the intent it found, since a lambda
        // can only capture effectively final locals.
        Intent[] started = new Intent[1];
        // the spice service that the app starts is passed over
        waitUntil("GCM service started", () -> (started[0] = shadowOf(app).getNextStartedService()) != null
                && started[0].getComponent().getClassName().equals(GcmIntentService.class.getName()));
        // Robolectric records started services but does not run them, so the service is built from
        // the captured intent and given one start command by hand (flags 0, startId 1).
        Robolectric.buildService(GcmIntentService.class, started[0]).create().startCommand(0, 1);
        // Release of the latest wake lock marks the end of handling, so the notification and cache
        // writes are in place before the caller asserts.
        waitUntil("push handled", () -> !ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** Signs in, waits for the push registration, opens Settings > Alerts. */
    private AlertContextualSettingsActivity alertSettings(String login, String pwd, Integer gateway) {
        // Remember-me is off; USER2 is signed in with a null gateway, USER0 with gateway 1.
        HomeActivity home = signIn(login, pwd, false, gateway);
        // The push checkbox shows this flag, so the screen opens only once it is TRUE;
        // Boolean.TRUE.equals also copes with a flag that is still null.
        waitUntil("registered for push", () -> Boolean.TRUE.equals(HomeSysSettings.isRegisteredForPush(app)));
        tap(home.findViewById(R.id.home_btn_settings));
        SettingsActivity settings = follow(home, SettingsActivity.class);
        // Row 2 of the settings list is the alerts screen, the same order SettingsTest asserts.
        shadowOf((ListView) settings.findViewById(R.id.listViewSettings)).performItemClick(2);
        AlertContextualSettingsActivity alerts = follow(settings, AlertContextualSettingsActivity.class);
        // The e-mail fields fill once the gateway has loaded, and a non-empty first address marks
        // that point.
        waitUntil("emails shown", () -> ((EditText) alerts.findViewById(R.id.alerts_email1)).length() > 0);
        return alerts;
    }

    @Test
    public void signInRegistersForPush() {
        signIn();
        // Registration finishes asynchronously, so the test waits for the cloud to hold a token
        // for USER0 before it reads the stored id.
        waitUntil("token recorded", () -> !cloud.pushTokens(USER0).isEmpty());
        String id = HomeSysSettings.getRegistrationId(app);
        // The id doubles as the failure message, so a wrong value is printed.
        assertTrue(id, id.startsWith("gcm-"));
        // Exactly one token, equal to the stored id, shows that the app sent the same value it
        // saved.
        assertEquals(Set.of(id), cloud.pushTokens(USER0));
    }

    @Test
    public void anEmptyRegistrationAnswerLeavesPushUnregistered() {
        // The cloud answers /push with an empty reply, and the returned counter rises with each
        // answer.
        AtomicInteger answered = answerEmpty("/push");
        signIn();
        // The wait needs both an answer and no pending spice requests, so the flag read next is no
        // longer in flux.
        waitUntil("registration answered", () -> answered.get() > 0 && HomeSysApplication.spiceManager.getPendingRequestCount() == 0);
        // Using assertNotEquals against TRUE accepts either null or FALSE; an empty answer must
        // not count as registered, however the app records it.
        assertNotEquals(Boolean.TRUE, HomeSysSettings.isRegisteredForPush(app));
    }

    @Test
    public void alertPushNotifiesAndOpensTheAlert() throws Exception {
        signIn();
        // Alert text, alert id, gateway id and badge together produce an alert notification rather
        // than a message.
        deliver("{\"alert\":\"Intrusion detected: Hall PIR\",\"aid\":\"al-1\",\"gid\":1,\"badge\":7}");

        Notification n = notifications().getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals("New alert!", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Intrusion detected: Hall PIR", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Five 1000 ms entries, because vibration is left on here; the message test turns it off
        // first.
        assertArrayEquals(new long[]{1000, 1000, 1000, 1000, 1000}, n.vibrate);
        // getSavedIntent reads the intent inside the PendingIntent, so the tap target can be
        // checked without firing it.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AlertDetailActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("al-1", tap.getStringExtra("alertId"));
        assertEquals(1, tap.getIntExtra("gatewayId", 0));
        // Badge 7 from the payload reaches the cached gateway-1 off the main thread, so it is
        // polled; a cache error is rethrown unchecked because the lambda cannot throw checked
        // exceptions.
        waitUntil("badge cached", () -> {
            try {
                Gateway g = HomeSysApplication.spiceManager.getDataFromCache(Gateway.class, "gateway-1").get();
                return g != null && Integer.valueOf(7).equals(g.getNewAlertsCount());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void messagePushOpensTheDialogAndOneWithoutTextIsIgnored() {
        signIn();
        HomeSysSettings.setVibrateOnAlerts(app, false);
        // Without alert text nothing is posted, even though there is an alert id and a badge.
        deliver("{\"aid\":\"al-1\",\"gid\":1,\"badge\":3}");
        assertEquals(0, notifications().size());

        // Text with no aid or gid is a message, so it goes under MESSAGE_ID and opens
        // DialogActivity.
        deliver("{\"alert\":\"Maintenance tonight\"}");
        assertEquals(1, notifications().size());
        Notification n = notifications().getNotification(GcmIntentService.MESSAGE_ID);
        assertEquals("New message!", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // With vibration switched off the pattern is an empty array, not null.
        assertEquals(0, n.vibrate.length);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(DialogActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Maintenance tonight", tap.getStringExtra("alertDesc"));
    }

    @Test
    public void editedEmailIsSavedOnLeaving() throws Exception {
        AlertContextualSettingsActivity alerts = alertSettings(USER0, PWD0, 1);
        EditText email2 = alerts.findViewById(R.id.alerts_email2);
        assertEquals("alerts@example.com", email2.getText().toString());
        assertTrue(email2.isEnabled());
        email2.setText("night@example.com");
        // Leaving the screen sends the edit, and the screen finishes only after the save answers.
        alerts.onBackPressed();
        waitUntil("screen left", alerts::isFinishing);
        // The whole list goes back in order: the first address is kept and the second is replaced.
        assertEquals("[{\"address\":\"user0@example.com\"},{\"address\":\"night@example.com\"}]",
                cloud.gateway(1).get("gateway_settings").get("alert_emails").toString());
        Gateway cached = HomeSysApplication.spiceManager.getDataFromCache(Gateway.class, "gateway-1").get();
        assertEquals("night@example.com", cached.getGatewaySettings().getAlertEmails().get(1).getAddress());
        // Saving the addresses leaves other gateway settings, such as alarm_mode, untouched.
        assertEquals("DISARM", cloud.gateway(1).get("gateway_settings").get("alarm_mode").asText());
    }

    @Test
    public void levelTwoCannotEditTheEmails() {
        // The addresses still show for a level-two user, but both fields are disabled.
        AlertContextualSettingsActivity alerts = alertSettings(USER2, PWD2, null);
        assertEquals("boss@example.com", ((EditText) alerts.findViewById(R.id.alerts_email2)).getText().toString());
        assertFalse(alerts.findViewById(R.id.alerts_email1).isEnabled());
        assertFalse(alerts.findViewById(R.id.alerts_email2).isEnabled());
    }

    @Test
    public void pushBoxUnregistersRegistersAndComesBackOnFailure() {
        AlertContextualSettingsActivity alerts = alertSettings(USER0, PWD0, 1);
        CheckBox box = alerts.findViewById(R.id.alert_push_cb);
        // The token is kept so the test can check that registering again reuses it.
        String token = HomeSysSettings.getRegistrationId(app);
        assertTrue(box.isChecked());

        // Unchecking unregisters: the cloud drops the token while the screen stays open.
        box.performClick();
        waitUntil("unregistered", () -> cloud.pushTokens(USER0).isEmpty() && !alerts.isFinishing());
        waitUntil("box answered", () -> Boolean.FALSE.equals(HomeSysSettings.isRegisteredForPush(app)));
        assertFalse(box.isChecked());

        box.performClick();
        // Checking the box again registers the same token, not a new one.
        waitUntil("registered again", () -> Set.of(token).equals(cloud.pushTokens(USER0)));
        waitUntil("box answered", () -> Boolean.TRUE.equals(HomeSysSettings.isRegisteredForPush(app)));
        assertTrue(box.isChecked());

        // With the sessions forgotten the next request fails: the box flips at once, returns to
        // checked when the failure comes back, and the token and isPushWanted are unchanged.
        cloud.forgetSessions();
        box.performClick();
        assertFalse(box.isChecked());
        waitUntil("box put back", box::isChecked);
        assertEquals(Set.of(token), cloud.pushTokens(USER0));
        assertTrue(HomeSysSettings.isPushWanted(app));
    }
}

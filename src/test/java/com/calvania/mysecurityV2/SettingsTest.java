/*
 * Walks the settings menu from home. It checks each row's target screen, the row count for one-
 * and two-gateway users, the close and back animations, the About screen's version, web pages and
 * session cookie, the account screen's result codes, and the alert-address screen across a pause.
 * openSettings first takes the permission request home starts, so follow finds the settings screen
 * next. Screens opened without a tap are started with launch or Robolectric.buildActivity, using
 * the session that signIn left.
 */
package com.calvania.mysecurityV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.webkit.CookieManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvania.mysecurityV2.settings.HomeSysSettings;
import com.calvania.mysecurityV2.view.GatewayActivity;
import com.calvania.mysecurityV2.view.SettingsActivity;
import com.calvania.mysecurityV2.view.WebViewActivity;
import com.calvania.mysecurityV2.view.contextualsettings.AccountSettingsActivity;
import com.calvania.mysecurityV2.view.contextualsettings.AlertContextualSettingsActivity;
import com.calvania.mysecurityV2.view.contextualsettings.ApplicationSettingsActivity;
import com.calvania.mysecurityV2.view.contextualsettings.AutomationSettingsActivity;
import com.calvania.mysecurityV2.view.contextualsettings.SecuritySettingsActivity;
import com.calvania.mysecurityV2.view.contextualsettings.SystemSettingsActivity;
import com.calvania.mysecurityV2.view.contextualsettings.VideosSettingsActivity;

import org.codehaus.jackson.node.ArrayNode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The settings menu, About and the web pages. */
public class SettingsTest extends AppTestBase {

    /** Taps the home screen's settings button (after the permission request home starts first). */
    private SettingsActivity openSettings(HomeActivity home) {
        // Home starts a permission request first; taking it off the queue of started activities
        // lets follow find the settings screen next.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        tap(home.findViewById(R.id.home_btn_settings));
        return follow(home, SettingsActivity.class);
    }

    private static String title(Activity a) {
        // The title sits in a custom action bar view, not the standard title.
        return ((TextView) a.getActionBar().getCustomView().findViewById(R.id.action_bar_title)).getText().toString();
    }

    @Test
    public void everyRowOpensItsScreenWithTheGatewayRowForTwoGateways() {
        SettingsActivity settings = openSettings(signIn());
        ListView rows = settings.findViewById(R.id.listViewSettings);
        // The order of the settings rows; the last row, GatewayActivity, appears for this
        // two-gateway user.
        Class<?>[] screens = {AccountSettingsActivity.class, ApplicationSettingsActivity.class,
                AlertContextualSettingsActivity.class, SecuritySettingsActivity.class, SystemSettingsActivity.class,
                VideosSettingsActivity.class, AutomationSettingsActivity.class, GatewayActivity.class};
        assertEquals(screens.length, rows.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            shadowOf(rows).performItemClick(i);
            // asSubclass narrows Class<?> so follow accepts it; each row is clicked from the same
            // settings screen.
            follow(settings, screens[i].asSubclass(Activity.class));
        }
    }

    @Test
    public void oneGatewayHasNoSwitchRowAndCloseAndBackSlideAway() {
        SettingsActivity settings = openSettings(signIn(USER2, PWD2, false, null));
        ListView rows = settings.findViewById(R.id.listViewSettings);
        // With one gateway there are seven rows, and no row's text contains the titlegate string.
        assertEquals(7, rows.getAdapter().getCount());
        for (int i = 0; i < 7; i++) {
            assertTrue(!rows.getAdapter().getItem(i).toString().contains(settings.getString(R.string.titlegate)));
        }
        assertTrue(shadowOf(settings).clickMenuItem(R.id.action_close));
        assertTrue(settings.isFinishing());
        // The close action finishes with slide_bottom_out as its enter animation, and back, tried
        // on a fresh instance, uses slide_bottom_in as its exit animation.
        assertEquals(R.anim.slide_bottom_out, shadowOf(settings).getPendingTransitionEnterAnimationResourceId());
        SettingsActivity again = launch(SettingsActivity.class);
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertEquals(R.anim.slide_bottom_in, shadowOf(again).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheWebPages() {
        SettingsActivity settings = openSettings(signIn(USER2, PWD2, false, null));
        settings.findViewById(R.id.btnRight).performClick();
        AboutActivity about = follow(settings, AboutActivity.class);
        // The version line reads the app name followed by v2.0.
        assertEquals("MySecurity v2.0", ((TextView) about.findViewById(R.id.about_appNameVersion)).getText().toString());

        about.findViewById(R.id.about_licences).performClick();
        WebViewActivity page = follow(about, WebViewActivity.class);
        // The page URL is baseUri plus a fixed path, and both the loaded URL and the cookie are
        // checked against it.
        String url = HomeSysApplication.baseUri + "/mobile/about_licences";
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(about.getString(R.string.actionbar_webview_licences), title(page));
        // The web view's URL carries the stored LKS session value as a cookie.
        assertEquals("LKS=" + HomeSysSettings.getSessionCookieLKS(app), CookieManager.getInstance().getCookie(url));

        // The privacy row opens a second WebViewActivity from the same About screen.
        about.findViewById(R.id.about_sec_priv_layout).performClick();
        page = follow(about, WebViewActivity.class);
        assertEquals(HomeSysApplication.baseUri + "/mobile/about_privacy", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(about.getString(R.string.actionbar_webview_privacy), title(page));
    }

    @Test
    public void accountLeftUneditedKeepsAPasswordTypedWithoutRememberMe() {
        SettingsActivity settings = openSettings(signIn());
        shadowOf((ListView) settings.findViewById(R.id.listViewSettings)).performItemClick(0);
        AccountSettingsActivity account = follow(settings, AccountSettingsActivity.class);
        ((EditText) account.findViewById(R.id.editTextPwd)).setText(PWD0);
        // Leaving after typing the password returns result code 10 to settings.
        account.onBackPressed();
        assertEquals(10, shadowOf(account).getResultCode());
        // opened again, from the settings under a switched gateway's home, and left as it is
        AccountSettingsActivity again = launch(AccountSettingsActivity.class);
        again.onBackPressed();
        // Left unedited, the screen returns RESULT_CANCELED, and the password typed earlier
        // without remember-me is still the stored account password.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertEquals(PWD0, HomeSysSettings.getAccountPwd(app));
    }

    /** Opens the alert settings once the gateway's addresses are shown. */
    private ActivityController<AlertContextualSettingsActivity> alertSettings() {
        // setup runs create, start and resume; the helper then waits for the addresses to be
        // shown.
        ActivityController<AlertContextualSettingsActivity> c = Robolectric.buildActivity(AlertContextualSettingsActivity.class).setup();
        waitUntil("addresses shown", () -> c.get().findViewById(android.R.id.content).getVisibility() == View.VISIBLE);
        return c;
    }

    @Test
    public void alertAddressesSurviveAPauseAndAGatewayWithOneAddressTakesTheEdit() {
        ((ArrayNode) cloud.gateway(1).get("gateway_settings").get("alert_emails")).remove(1);
        // With the second address removed, the gateway has a single alert address.
        signIn();
        ActivityController<AlertContextualSettingsActivity> unedited = alertSettings();
        // Pausing and resuming reloads the addresses, and mDialog1 closing marks the end of the
        // reload.
        unedited.pause().resume();
        waitUntil("reloaded", () -> !unedited.get().mDialog1.isShowing());
        unedited.get().onBackPressed();
        // Nothing was changed, so back finishes at once without a save.
        assertTrue("left at once, nothing to send", unedited.get().isFinishing());

        ActivityController<AlertContextualSettingsActivity> edited = alertSettings();
        ((EditText) edited.get().findViewById(R.id.alerts_email1)).setText("home@example.com");
        // The typed address must survive the reload that resume starts, and it is what gets saved.
        edited.pause().resume();
        waitUntil("reloaded", () -> !edited.get().mDialog1.isShowing());
        edited.get().onBackPressed();
        // The screen closes only once the save answers, so finishing is polled.
        waitUntil("saved and closed", edited.get()::isFinishing);
        // The gateway's one address is now the edited one.
        assertEquals("home@example.com", cloud.gateway(1).get("gateway_settings").get("alert_emails").get(0).get("address").asText());
    }
}

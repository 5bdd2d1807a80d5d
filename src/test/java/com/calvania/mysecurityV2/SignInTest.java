/*
 * Drives the sign-in flow screen by screen under Robolectric against the test cloud the base class
 * holds, covering login, gateway choice, password reset, the demo video, session renewal, logout,
 * account change and crash restart. typeIn fills and submits the login form and returns its
 * controller, so a test can later pause and resume that same login screen. home follows to the
 * home screen and takes the permission request off the queue. returnTo hands a finished child's
 * result to its parent, so a chain of screens can be unwound by hand. Assertions read the widgets,
 * the values stored in HomeSysSettings, and the cloud's record of sessions and requests.
 */
package com.calvania.mysecurityV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvania.mysecurityV2.settings.HomeSysSettings;
import com.calvania.mysecurityV2.view.AlertActivity;
import com.calvania.mysecurityV2.view.DemoActivity;
import com.calvania.mysecurityV2.view.ForgotPasswordActivity;
import com.calvania.mysecurityV2.view.GatewayActivity;
import com.calvania.mysecurityV2.view.LoginActivity;
import com.calvania.mysecurityV2.view.SettingsActivity;
import com.calvania.mysecurityV2.view.contextualsettings.AccountSettingsActivity;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/** Sign in, gateways, password reset, demo, session expiry, logout, account change, crash. */
public class SignInTest extends AppTestBase {

    /** Opens the login screen, types the account and taps "sign in"; the controller stays to resume it. */
    private ActivityController<LoginActivity> typeIn(String login, String pwd, boolean remember) {
        // setup() takes the activity through create, start and resume, so the fields and the click
        // below act on a live screen.
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity a = c.get();
        // The content view turning visible is taken as the sign that init has been answered, so
        // the form is filled only on a ready screen.
        waitUntil("init answered", () -> a.findViewById(android.R.id.content).getVisibility() == View.VISIBLE);
        ((EditText) a.findViewById(R.id.editTextSignMail)).setText(login);
        ((EditText) a.findViewById(R.id.editTextSignPwd)).setText(pwd);
        ((CheckBox) a.findViewById(R.id.rememberme_cb)).setChecked(remember);
        // The click only starts the sign-in; its outcome, a next screen or a toast, comes later,
        // which is why callers follow or wait instead of asserting at once.
        a.findViewById(R.id.login_btnSignIn).performClick();
        // The controller is returned instead of the activity so tests such as remember-me and
        // logout can pause and resume this same login screen.
        return c;
    }

    /** Hands the child's result to the activity that started it. */
    private static void returnTo(Activity parent, Activity child) {
        // A child that has not finished has no final result, so only a finishing child may hand
        // one back.
        assertTrue(child.isFinishing());
        // The child's own starting intent is passed so the parent gets the request code it started
        // with, then the child's result code and data, as onActivityResult would on a device.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Follows to the home screen and takes away the permission request that it starts first. */
    private HomeActivity home(Activity from) {
        HomeActivity home = follow(from, HomeActivity.class);
        // The home screen's first start is the runtime permission request; reading it here removes
        // it, so later reads of started activities see only the screens the test opens.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        return home;
    }

    private static String text(Activity a, int id) {
        // Looking up from the decor view lets any id in the activity's window be read.
        return text(a.getWindow().getDecorView(), id);
    }

    @Test
    public void signInListsTheGatewaysAndOpensTheChosenOne() {
        LoginActivity login = typeIn(USER0, PWD0, false).get();
        GatewayActivity gateways = follow(login, GatewayActivity.class);
        ListView list = gateways.findViewById(R.id.listViewGateway);
        // The list fills from the cloud after the screen opens; USER0 has two gateways, so a count
        // of 2 marks the load as done.
        waitUntil("gateways listed", () -> list.getAdapter().getCount() == 2);
        View row = row(list, 1);
        // Row 1 is the second gateway, whose name and status text come from the cloud's data for
        // it.
        assertEquals("Holiday house", ((TextView) row.findViewById(R.id.item_gateway_name)).getText().toString());
        assertEquals("Minor fault", ((TextView) row.findViewById(R.id.item_gateway_status)).getText().toString());
        shadowOf(list).performItemClick(1);
        home(gateways);
        // Choosing row 1 stores gateway id 2, so in this data a row's position and its gateway id
        // differ by one.
        assertEquals(2, HomeSysSettings.getGatewayId(app));
        // The session cookie stored at sign-in must be one the cloud still holds.
        assertTrue(cloud.hasSession(HomeSysSettings.getSessionCookieLKS(app)));
        assertEquals("0", HomeSysSettings.getUserLevel(app));
        // The first six characters are "user0@", so the XMPP login is checked up to and including
        // the '@'.
        assertEquals("user0@", HomeSysSettings.getXmppLogin(app).substring(0, 6));
        // Only the port suffix is compared, so the check does not depend on the host part.
        assertTrue(HomeSysSettings.getXmppServer(app).endsWith(":" + cloud.getXmppPort()));
    }

    @Test
    public void oneGatewayGoesHomeAndNoneIsTold() {
        // USER2 is passed no gateway and lands on a single gateway, id 3, with no choice list
        // shown.
        signIn(USER2, PWD2, false, null);
        // Taking the request off the queue keeps it from being seen by the assertNull further
        // down.
        shadowOf(app).getNextStartedActivity(); // the home screen's permission request
        assertEquals(3, HomeSysSettings.getGatewayId(app));
        LoginActivity login = typeIn(NOGW, PWDNOGW, false).get();
        // The toast text must match exactly, trailing colon and space included.
        waitUntil("no gateway told", () -> "No gateways available: ".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing is started, so the user stays on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rememberMeSignsInOnTheNextStart() {
        // without remember-me the next start asks for the password again
        ActivityController<LoginActivity> first = typeIn(USER2, PWD2, false);
        // The first pass has remember-me off; pausing and resuming this login screen after home
        // refills the login but leaves the password empty.
        home(first.get());
        first.pause().resume();
        assertEquals(USER2, text(first.get(), R.id.editTextSignMail));
        assertEquals("", text(first.get(), R.id.editTextSignPwd));

        // The second pass turns remember-me on through a fresh login screen.
        ActivityController<LoginActivity> c = typeIn(USER2, PWD2, true);
        HomeActivity home = home(c.get());
        home.onBackPressed();
        returnTo(c.get(), home);
        // Once home's result comes back after Back, the login screen has finished as well.
        assertTrue(c.get().isFinishing());
        // Marks how many requests have been made so far, so the wait below looks only at requests
        // from the next start.
        int logins = cloud.requests().size();
        LoginActivity next = launch(LoginActivity.class);
        // The new login screen arrives with the remembered password already filled in.
        assertEquals(PWD2, text(next, R.id.editTextSignPwd));
        home(next);
        // A POST /login among the requests made after the mark shows the sign-in happened without
        // a tap.
        waitUntil("signed in by itself", () -> cloud.requests().subList(logins, cloud.requests().size()).contains("POST /login"));
    }

    @Test
    public void wrongPasswordShowsTheCloudTextAndClearsThePassword() {
        // remember is true, so the test shows that a refused password is cleared even when it
        // would have been remembered.
        LoginActivity login = typeIn(USER0, "nope", true).get();
        // The toast carries the refusal text the cloud sent.
        waitUntil("refused", () -> "Wrong login or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(login, R.id.editTextSignPwd));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    private ForgotPasswordActivity openReset() {
        // Each reset test starts from a fresh login screen and its forgot-password button.
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.login_btnForgotPwd).performClick();
        return follow(login, ForgotPasswordActivity.class);
    }

    @Test
    public void forgotPasswordSendsTheEmailAndShowsTheAnswer() {
        ForgotPasswordActivity reset = openReset();
        EditText email = reset.findViewById(R.id.resetPwd);
        Button send = reset.findViewById(R.id.btnResetPwd);
        // An address with nothing after the '@' keeps the send button disabled.
        email.setText("a@");
        assertFalse(send.isEnabled());
        email.setText(USER0);
        send.performClick();
        // The success text is built from the address that was sent.
        waitUntil("sent", () -> ("An email to reset your password has been sent to " + USER0).equals(ShadowToast.getTextOfLatestToast()));
        // The screen stays usable after a success, so a second, unknown address is sent from it
        // and gets a different toast.
        email.setText("nobody@example.com");
        send.performClick();
        waitUntil("unknown", () -> "Unknown email address".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void resetOfTextWithoutAtIsRefusedHere() {
        ForgotPasswordActivity reset = openReset();
        ((EditText) reset.findViewById(R.id.resetPwd)).setText("user0");
        reset.findViewById(R.id.btnResetPwd).performClick();
        // The refusal is read at once with no wait, because it is decided on the device.
        assertEquals("This is not an email", ShadowToast.getTextOfLatestToast());
        // No reset request reaches the cloud.
        assertFalse(cloud.requests().contains("POST /reset"));
    }

    @Test
    public void anEmptyResetAnswerLeavesTheScreenOpen() {
        // The returned counter is read below as how many times /reset has been answered.
        AtomicInteger answered = answerEmpty("/reset");
        ForgotPasswordActivity reset = openReset();
        ((EditText) reset.findViewById(R.id.resetPwd)).setText(USER0);
        reset.findViewById(R.id.btnResetPwd).performClick();
        // Waits for the answer and also for spiceManager to have no pending request, so the reply
        // has been handled before isFinishing is checked.
        waitUntil("reset answered", () -> answered.get() > 0 && HomeSysApplication.spiceManager.getPendingRequestCount() == 0);
        assertFalse(reset.isFinishing());
    }

    @Test
    public void demoPlaysTheCloudFilm() {
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.signin_button_demo).performClick();
        DemoActivity demo = follow(login, DemoActivity.class);
        android.widget.VideoView video = demo.findViewById(R.id.live_portrait_video_view);
        // VideoView has no public getter for its URI, so the private mUri field is read by
        // reflection.
        assertEquals(HomeSysApplication.baseUri + "/mobile/demo.mp4", ReflectionHelpers.getField(video, "mUri").toString());
        // No media player runs in the test, so the prepared callback is fired by hand; the screen
        // must then start playback.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        // a failed load is handled by the screen (no player dialog that ends in closing it); retry loads again
        assertTrue(shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        // Clearing mUri means the address below can only come from the retry setting it again.
        ReflectionHelpers.setField(video, "mUri", null);
        demo.findViewById(R.id.live_retry_play).performClick();
        assertEquals(HomeSysApplication.baseUri + "/mobile/demo.mp4", ReflectionHelpers.getField(video, "mUri").toString());
        // After the error and the retry the demo screen is still open.
        assertFalse(demo.isFinishing());
    }

    @Test
    public void expiredSessionSignsInAgainAndResendsTheRequest() {
        HomeActivity home = home(typeIn(USER2, PWD2, true).get());
        // Dropping the cloud's sessions makes home's next request meet an expired session.
        cloud.forgetSessions();
        tap(home.findViewById(R.id.home_btn_alerts));
        AlertActivity alerts = follow(home, AlertActivity.class);
        ListView list = alerts.findViewById(R.id.alerts_list);
        // The alert list still fills, which shows the failed request was sent again after a new
        // sign-in.
        waitUntil("alerts listed", () -> list.getAdapter().getCount() > 0);
        // The "Logged in" toast shows the new sign-in happened.
        assertEquals("Logged in", ShadowToast.getTextOfLatestToast());
        // The cookie stored by that sign-in is one the cloud knows.
        assertTrue(cloud.hasSession(HomeSysSettings.getSessionCookieLKS(app)));
    }

    private SettingsActivity openSettings(HomeActivity home) {
        // Settings is opened by tapping home's settings button.
        tap(home.findViewById(R.id.home_btn_settings));
        return follow(home, SettingsActivity.class);
    }

    @Test
    public void logoutEndsTheSessionAndBringsBackTheLoginScreen() {
        // Remember-me is on, so the test shows that logout also clears a stored password.
        ActivityController<LoginActivity> c = typeIn(USER2, PWD2, true);
        HomeActivity home = home(c.get());
        // Kept so the check after logout is on this exact session.
        String lks = HomeSysSettings.getSessionCookieLKS(app);
        SettingsActivity settings = openSettings(home);
        // btnLeft starts the logout; settings finishes itself once it is done.
        settings.findViewById(R.id.btnLeft).performClick();
        waitUntil("logged out", settings::isFinishing);
        // Results are passed up by hand, settings to home and then home to login, as the system
        // would do on each finish.
        returnTo(home, settings);
        returnTo(c.get(), home);
        // Resuming lets the login screen refill its fields from the settings left after logout.
        c.pause().resume();
        assertFalse(c.get().isFinishing());
        assertFalse(cloud.hasSession(lks));
        assertFalse(HomeSysSettings.isLoggedIn(app));
        assertEquals("", HomeSysSettings.getAccountPwd(app));
        // The login stays for the next sign-in while the password does not.
        assertEquals(USER2, text(c.get(), R.id.editTextSignMail));
        assertEquals("", text(c.get(), R.id.editTextSignPwd));
    }

    @Test
    public void changedAccountClosesSettingsAndHomeAndFillsTheLoginScreen() {
        ActivityController<LoginActivity> c = typeIn(USER2, PWD2, true);
        HomeActivity home = home(c.get());
        SettingsActivity settings = openSettings(home);
        // Row 0 of the settings list opens the account settings.
        shadowOf((ListView) settings.findViewById(R.id.listViewSettings)).performItemClick(0);
        AccountSettingsActivity account = follow(settings, AccountSettingsActivity.class);
        ((EditText) account.findViewById(R.id.editTextlogin)).setText(USER0);
        ((EditText) account.findViewById(R.id.editTextPwd)).setText(PWD0);
        // Back from the account screen keeps the typed account, and its result is passed up
        // through settings and home.
        account.onBackPressed();
        returnTo(settings, account);
        returnTo(home, settings);
        returnTo(c.get(), home);
        c.pause().resume();
        // On resume the login screen shows the new account and its password.
        assertEquals(USER0, text(c.get(), R.id.editTextSignMail));
        assertEquals(PWD0, text(c.get(), R.id.editTextSignPwd));
    }

    @Test
    public void crashRestartsAtTheLoginScreenWithTheReport() throws Exception {
        // The app may install its own default handler while running, so the one in place before is
        // kept and put back in finally, leaving later tests unaffected.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            LoginActivity login = launch(LoginActivity.class);
            // An exception thrown on a new thread goes to the default uncaught-exception handler.
            Thread crash = new Thread(() -> {
                throw new IllegalStateException("boom in a screen");
            });
            crash.start();
            // join returns only after the thread has ended, and the handler runs on that thread
            // before it ends.
            crash.join();
            LoginActivity restarted = follow(login, LoginActivity.class);
            // The restarted login screen gets the exception's text in its "error" extra.
            assertTrue(restarted.getIntent().getStringExtra("error").contains("IllegalStateException: boom in a screen"));
            assertEquals("App restart...", ShadowToast.getTextOfLatestToast());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}

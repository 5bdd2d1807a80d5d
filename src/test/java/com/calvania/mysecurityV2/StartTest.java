package com.calvania.mysecurityV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.calvania.mysecurityV2.view.LoginActivity;


import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start as a user sees it (the README's start command runs this): the launcher activity of the
 * manifest, the splash, then the login screen once the cloud has answered init. Writes a PNG of
 * each screen under target/screens.
 */
public class StartTest extends AppTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void splashHandsOverToLoginWithInitAnswered() throws Exception {
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = launch((Class<Activity>) Class.forName(main.getComponent().getClassName()), main);
        screenshot(splash, "splash");

        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        LoginActivity login = follow(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());
        waitUntil("init answered", () -> login.findViewById(android.R.id.content).getVisibility() == View.VISIBLE);

        assertEquals("GET /init", cloud.requests().get(0));
        assertNotNull((EditText) login.findViewById(R.id.editTextSignMail));
        assertNotNull((EditText) login.findViewById(R.id.editTextSignPwd));
        screenshot(login, "login");
    }
}

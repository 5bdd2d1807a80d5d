package com.calvania.mysecurityV2.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import com.calvania.mysecurityV2.R;
import com.calvania.mysecurityV2.utils.BackgroundUtils;

/**
 * Shows the splash layout for a fixed time and then hands over to LoginActivity.
 */
public class SplashScreen extends Activity {

    // Set the duration of the splashscreen
    private static int SPLASH_TIME_OUT = 3000;

    @Override
    public void onConfigurationChanged(Configuration conf) {
        super.onConfigurationChanged(conf);
        BackgroundUtils.displayBackground(getApplicationContext(), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        BackgroundUtils.displayBackground(getApplicationContext(), this);

        // A Handler created here posts to the main thread, so the runnable can start an activity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Left with back before the delay ends: the login screen is not opened.
                if (isFinishing()) {
                    return;
                }
                // This method will be executed once the timer is over
                // Start the Authentication activity here
                Intent i = new Intent(SplashScreen.this, LoginActivity.class);
                startActivity(i);
                // Don't forget to finish this Splash Activity so the user can't return to it!
                finish();
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}

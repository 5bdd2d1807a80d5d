package com.calvania.mysecurityV2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * Base of every screen but the splash: the shared progress dialog, the screen size, the crash
 * handler for LoginActivity to install, and the current-activity link the XMPP receiver reads.
 */
public class HomeSysBaseActivity extends Activity {

	protected ProgressDialog mDialog1;
	protected Thread.UncaughtExceptionHandler saveUncaughtExceptionHandler;
	protected int screenWidth;
	protected int screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDialog1 = new ProgressDialog(this);
		mDialog1.setIndeterminate(true);
		mDialog1.setCancelable(false);
		saveUncaughtExceptionHandler = new ExceptionHandler(this);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}

	@Override
	protected void onResume() {
		super.onResume();
		HomeSysApplication.getInstance().setCurrentActivity(this);
	}
}

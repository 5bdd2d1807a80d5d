/*
 * Sign-in screen that first contacts the server, then either signs in with stored credentials or
 * waits for the user. onCreate sends an asynchronous init request through the shared spice
 * manager. Its listener stores the server base URI and, when remember-me is set with a non-blank
 * login and password and the Play services check passes, calls performLoginRequest with the stored
 * values. onResume refills the form from HomeSysSettings, and the buttons start sign-in, password
 * recovery or the demo. finish sends a logout request and resets stored preferences before
 * closing.
 */
package com.calvania.mysecurityV2.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.R;
import com.calvania.mysecurityV2.datav2.response.InitResponse;
import com.calvania.mysecurityV2.rest.InitGETRequest;
import com.calvania.mysecurityV2.rest.LogoutGETRequest;
import com.calvania.mysecurityV2.settings.HomeSysSettings;
import com.calvania.mysecurityV2.utils.ActionBarUtils;
import com.calvania.mysecurityV2.utils.BackgroundUtils;
import com.calvania.mysecurityV2.utils.Utils;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringUtils;

public class LoginActivity extends HomeSysAbstractActivity {

	/**
	 * Static so clearPassword can reach it without an instance; it holds the field of whichever
	 * instance last ran initViews.
	 */
	private static EditText pwdET;
	private EditText loginET;
	private Button loginBtn;
	private Button forgotBtn;
	private ImageButton demoBtn;
	private CheckBox rememberMeCb;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		BackgroundUtils.displayBackground(getApplicationContext(), this);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window feature, action bar and background are set up before super.onCreate;
		// requestFeature in particular must come before content is set.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		
		ActionBarUtils.setActionBar(this, R.layout.action_bar_login, R.string.signin);

		BackgroundUtils.displayBackground(getApplicationContext(), this);

		// TAG is an inherited static field, so this assignment sets the name used by every log
		// call through TAG, including the static methods below.
		TAG = LoginActivity.class.getSimpleName();
		super.onCreate(savedInstanceState);
		
		// Installs the superclass's saveUncaughtExceptionHandler for all threads that have no
		// handler of their own.
		Thread.setDefaultUncaughtExceptionHandler(this.saveUncaughtExceptionHandler);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// When an "error" extra is present, a long toast is shown and its text is logged as a
			// warning; a missing bundle or extra does nothing.
			String errorLog = bundle.getString("error");
			if (errorLog != null) {
				Toast.makeText(HomeSysApplication.getInstance().getApplicationContext(), "App restart...", Toast.LENGTH_LONG).show();
				Utils.debugger.logWarning(TAG, "crash result=" + errorLog);	
			}
		}
		
		Utils.debugger.logInfo(TAG, "onCreate");
		
		// The request runs asynchronously and its listener is called back on the main thread, so
		// initViews below completes before the listener fires.
		performInitRequest();

		initViews();
		
	}

	@Override
	protected void onPause() {

		super.onPause();
		// Closes the progress dialog when the screen leaves the foreground.
		mDialog1.dismiss();
	}

	private void initViews() {
		// Initialisation
		loginET = (EditText) findViewById(R.id.editTextSignMail);
		pwdET = (EditText) findViewById(R.id.editTextSignPwd);

		// Default typeface first, then a password transformation that masks the typed characters.
		pwdET.setTypeface(Typeface.DEFAULT);

		pwdET.setTransformationMethod(new PasswordTransformationMethod());


		loginBtn = (Button) findViewById(R.id.login_btnSignIn);
		forgotBtn = (Button) findViewById(R.id.login_btnForgotPwd);
		demoBtn = (ImageButton) findViewById(R.id.signin_button_demo);
		rememberMeCb = (CheckBox) findViewById(R.id.rememberme_cb);

		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sends whatever the fields hold, plus the remember-me state and the current
				// noAnim flag; blank input is passed on unchecked.
				performLoginRequest(loginET.getText().toString(), pwdET.getText()
						.toString(), rememberMeCb.isChecked(), LoginActivity.this.noAnim, true);
			}
		});

		forgotBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LoginActivity.this,
						ForgotPasswordActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		demoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LoginActivity.this,
						DemoActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

	}

	@Override
	protected void onResume() {
		
		Utils.debugger.logInfo(TAG, "onResume");
		
		super.onResume();
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// The result is ignored here; the init listener checks again before any automatic login.
		checkPlayServices();

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The form is refilled from settings on every resume: the login always, the password only
		// when remember-me is on, otherwise it is cleared.
		boolean rememberMe = HomeSysSettings.getRememberMe(this);
		rememberMeCb.setChecked(rememberMe);

		String accountLogin = HomeSysSettings.getAccountLogin(this);
		loginET.setText(accountLogin);
		if (!rememberMe) {
			pwdET.setText("");
		} else {
			String pwd = HomeSysSettings.getAccountPwd(this);
			pwdET.setText(pwd);
			// With remember-me on, content is made visible here rather than waiting for the init
			// request to finish.
			View contentView = findViewById(android.R.id.content);
			contentView.setVisibility(View.VISIBLE);
		}

	}

	private void performInitRequest() {
		// Shows both the title-bar spinner and the progress dialog before the request is sent.
		setProgressBarIndeterminateVisibility(true);
		mDialog1.show();
		InitGETRequest initRequest = new InitGETRequest();

		HomeSysApplication.spiceManager.execute(initRequest,
				new InitRequestListener());
	}

	private class InitRequestListener implements RequestListener<InitResponse> {
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// On failure the app keeps using the base URI stored earlier in settings and shows the
			// error.
			mDialog1.dismiss();
			View contentView = findViewById(android.R.id.content);
			contentView.setVisibility(View.VISIBLE);
			HomeSysApplication.baseUri = HomeSysSettings
					.getBaseUri(LoginActivity.this);
			displayErrorToaster(spiceException);
		}

		@Override
		public void onRequestSuccess(InitResponse initResponse) {
			View contentView = findViewById(android.R.id.content);
			contentView.setVisibility(View.VISIBLE);
			
			// Success saves the bundled server_uri as the base URI in settings;
			// HomeSysApplication.baseUri is not assigned on this path.
			String baseUri = getResources().getString(R.string.server_uri);
			HomeSysSettings.setBaseUri(LoginActivity.this, baseUri);

			// check if have to loginpage or not
			boolean rememberMe = HomeSysSettings.getRememberMe(LoginActivity.this);
			String userName = HomeSysSettings
					.getAccountLogin(LoginActivity.this);
			String password = HomeSysSettings.getAccountPwd(LoginActivity.this);

			// Without Play services no automatic login is tried, even with stored credentials.
			if (!checkPlayServices()) {
				Utils.debugger.logError(TAG, "Inaccessible services");
				Toast.makeText(LoginActivity.this, 
						"Inaccessible services",
						Toast.LENGTH_SHORT).show();
				mDialog1.dismiss();
				return;
			}

			// isBlank treats null, empty and whitespace-only strings as blank; a stored password
			// of three spaces dismisses the dialog and leaves the form waiting.
			if (rememberMe && !StringUtils.isBlank(userName)
					&& !StringUtils.isBlank(password)) {
				// Set before the call, so this automatic login and any later button login from
				// this instance pass true for noAnim.
				LoginActivity.this.noAnim = true;
				performLoginRequest(userName, password, rememberMe, LoginActivity.this.noAnim, true);
			} else
				mDialog1.dismiss();
		}
	}

	public static void trustSelfSignedSSL() {
		try {
			final String TLS = "TLS";
			// Builds a TLS context with the default key managers, trust managers and random source
			// (the three nulls) and makes it the process-wide default; any failure is only logged.
			SSLContext ctx = SSLContext.getInstance(TLS);
			ctx.init(null, null, null);
			
			SSLContext.setDefault(ctx);
		} catch (Exception e) {
			Utils.debugger.logError(TAG, e.getMessage(), e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Utils.debugger.logInfo(TAG, "onActivityResult requestCode="+requestCode+" resultCode="+resultCode);
		View contentView = findViewById(android.R.id.content);
		contentView.setVisibility(View.VISIBLE);
		// Only requestCode 3 together with resultCode 3 closes this screen, which also runs the
		// logout in finish; any result first makes content visible.
		if (requestCode == 3
				&& resultCode == 3) {
			finish();
		}
	}

	@Override
	public void finish() {
		Utils.debugger.logInfo(TAG, "finish()");
		// Sent with no listener, so the logout's outcome is not observed.
		LogoutGETRequest logoutRequest = new LogoutGETRequest();
		HomeSysApplication.spiceManager.execute(logoutRequest, null);
		// close session

		HomeSysSettings.resetSharedPreferences(this, false);

		super.finish();
	}

	@Override
	protected void performRequest(boolean useCache, Object... params) {

	}

	public static void clearPassword() {
		// Relies on initViews having run in some instance; before that pwdET is null.
		pwdET.setText("");

	}

	@Override
	protected int getContentViewId() {
		return R.layout.login;
	}
}

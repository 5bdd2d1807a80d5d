/*
 * Lets the user ask for a password reset by email. On creation the field is prefilled with the
 * stored account login, and the reset button is enabled only while the text has at least three
 * characters; this is checked again after every edit. A click checks the text for an "@" and, if
 * one is found, wraps it in a Reset of type "EMAIL" and hands it to performRequest. performRequest
 * posts a ResetPOSTRequest through the application's shared spice manager and reports the outcome
 * in a toast.
 */
package com.calvania.mysecurityV2.view;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.R;
import com.calvania.mysecurityV2.datav2.reset.Reset;
import com.calvania.mysecurityV2.datav2.response.GenericResponse;
import com.calvania.mysecurityV2.rest.ResetPOSTRequest;
import com.calvania.mysecurityV2.settings.HomeSysSettings;
import com.calvania.mysecurityV2.utils.ActionBarUtils;
import com.calvania.mysecurityV2.utils.BackgroundUtils;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.SpiceRequest;

public class ForgotPasswordActivity extends HomeSysAbstractActivity {

	private EditText resetPwd;
	private Button resetBtn;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		BackgroundUtils.displayBackground(getApplicationContext(), this);	
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, so this call runs
		// ahead of everything super.onCreate does.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);

		// The content is made visible at once, because this screen waits on no load before it is
		// shown.
		findViewById(android.R.id.content).setVisibility(View.VISIBLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		ActionBarUtils.setActionBar(this, R.layout.action_bar, R.string.resetPwd);		
		BackgroundUtils.displayBackground(getApplicationContext(), this);
		resetBtn = (Button) findViewById(R.id.btnResetPwd);
		resetPwd = (EditText) findViewById(R.id.resetPwd);

		// Prefilling with the stored login means the user usually only has to press the button.
		String email = HomeSysSettings.getAccountLogin(this);
		resetPwd.setText(email);

		// Makes the button's first state match the prefilled text, before the user types anything.
		testActivationAllowed(email);

		resetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final String email = resetPwd.getText().toString();
				// Only the presence of "@" is checked, so "a@b" is sent while "abc" is rejected
				// here even though the button is enabled.
				if (!email.contains("@")) {
					Toast.makeText(ForgotPasswordActivity.this, "This is not an email", Toast.LENGTH_LONG).show();
				}else {
					// The type "EMAIL" tells the reset request to use the email channel.
					Reset aReset = new Reset(email, "EMAIL");
					// The Reset must be the first vararg because performRequest reads it back from
					// objects[0].
					performRequest(false, aReset);
				}
			}
		});

		resetPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before,
					final int count) {
				// Runs on every edit, so deleting down to two characters disables the button
				// again.
				testActivationAllowed(s.toString());
			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count,
					final int after) {
			}

			@Override
			public void afterTextChanged(final Editable s) {
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		// mDialog1 is inherited and is closed when the screen leaves the foreground.
		mDialog1.dismiss();
	}

	@Override
	protected void onResume() {
		// The portrait_only resource flag locks the orientation before the base onResume runs.
		if (this.getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

	/**
	 * The threshold is three characters: "ab" disables the button and "a@b" enables it.
	 */
	private void testActivationAllowed(final String email) {

		if (email.length() >= 3) {
			resetBtn.setEnabled(true);
		} else {
			resetBtn.setEnabled(false);
		}

	}

	@Override
	protected void performRequest(boolean cache, Object... objects) {
		// Callers must pass a Reset as the first argument, or this cast fails.
		Reset aReset = (Reset) objects[0];
		final ResetPOSTRequest aRequest = new ResetPOSTRequest(aReset);
		aRequest.setPriority(SpiceRequest.PRIORITY_NORMAL);
		HomeSysApplication.spiceManager.execute(aRequest, new RequestListener <GenericResponse>() {
			@Override
			public void onRequestFailure(final SpiceException spiceException) {
				// Transport or server failures go to the shared error toaster.
				displayErrorToaster(spiceException);
			}

			@Override
			public void onRequestSuccess(final GenericResponse result) {
				// An empty answer has no text to show.
				if (result == null) {
					return;
				}
				Integer errorId = result.getErrorId();

				// Whatever errorId holds, the toast shows the server's own description text.
				if(errorId!=null && errorId == 0) {
					Toast.makeText(ForgotPasswordActivity.this, result.getErrorDesc(),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(ForgotPasswordActivity.this, result.getErrorDesc(), Toast.LENGTH_LONG).show();
				}

			} 
		});
	}

	@Override
	protected int getContentViewId() {
		// Layout inflated for this screen, holding btnResetPwd and the resetPwd field.
		return R.layout.reset_password;
	}
}

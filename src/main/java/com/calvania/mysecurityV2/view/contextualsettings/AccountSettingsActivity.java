/*
 * Shows the stored account login and remember-me flag, plus the stored password only when
 * remember-me is on, and writes edits back when the user presses back. A change of login or
 * password resets the shared preferences, returns result code 10 and finishes. Otherwise back
 * behaves normally, with a slide animation. The remember-me flag is saved on back too, but
 * toggling it alone does not count as a change.
 */
package com.calvania.mysecurityV2.view.contextualsettings;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calvania.mysecurityV2.HomeSysBaseActivity;
import com.calvania.mysecurityV2.R;
import com.calvania.mysecurityV2.settings.HomeSysSettings;
import com.calvania.mysecurityV2.utils.ActionBarUtils;
import com.calvania.mysecurityV2.utils.BackgroundUtils;

public class AccountSettingsActivity extends HomeSysBaseActivity
{

	private EditText loginET, pwET;
	private boolean dataChanged = false;
	private CheckBox box;


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The background is drawn again for the new configuration, for example after a rotation.
		BackgroundUtils.displayBackground(getApplicationContext(), this);
	}
	

	@Override
	protected void onResume()
	{
		// The portrait_only resource decides, per device configuration, whether rotation is
		// locked; the lock is applied before the activity resumes.
		if(getResources().getBoolean(R.bool.portrait_only))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before content is set, so this call comes before
		// super.onCreate and setContentView.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		setContentView(R.layout.account);

		loginET = (EditText) findViewById(R.id.editTextlogin);
		pwET = (EditText) findViewById(R.id.editTextPwd);
		box = (CheckBox) findViewById(R.id.checksigned);
		box.setChecked(HomeSysSettings.getRememberMe(this));
		loginET.setText(HomeSysSettings.getAccountLogin(this));
		ActionBarUtils.setActionBar(this, R.layout.action_bar, R.string.actionbar_settings_account);
		if(HomeSysSettings.getRememberMe(this))pwET.setText(HomeSysSettings.getAccountPwd(this));

		BackgroundUtils.displayBackground(getApplicationContext(), this);
	}


	@Override
	public void onBackPressed()
	{
		// Unchecking remember-me also clears the stored password and the field. The password check
		// below then compares two empty strings and saves nothing.
		if(HomeSysSettings.getRememberMe(this) != box.isChecked()){
			HomeSysSettings.setRememberMe(this,!HomeSysSettings.getRememberMe(this));
			if(!box.isChecked())
			{
				HomeSysSettings.setAccountPwd(this,"");
				pwET.setText("");
			}
		}
		String loginStr = loginET.getText().toString();
		String oldLoginStr = HomeSysSettings.getAccountLogin(this);
		if (!oldLoginStr.equals(loginStr))
		{
			HomeSysSettings.setAccountLogin(this, loginStr);
			dataChanged = true;
		}
		String pwStr = pwET.getText().toString();
		String oldPwStr = HomeSysSettings.getAccountPwd(this);
		// Without remember-me the field opens empty, so left empty it is no edit.
		if (!oldPwStr.equals(pwStr) && (box.isChecked() || !pwStr.isEmpty()))
		{
			HomeSysSettings.setAccountPwd(this, pwStr);
			dataChanged = true;
		}
		// Result code 10 is set only on this path, which lets the caller tell a credential change
		// from a plain back.
		if(dataChanged)
		{
			HomeSysSettings.resetSharedPreferences(this, false);
			this.setResult(10, null);
			finish();
		}
		else
		{
			super.onBackPressed();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

}

/*
 * Keeps two local app preferences: vibrate on alerts, and whether live view uses the RTSP camera
 * streaming method. Both checkboxes are set from HomeSysSettings, and each change is written back
 * at once; no server request is made.
 */
package com.calvania.mysecurityV2.view.contextualsettings;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.calvania.mysecurityV2.HomeSysBaseActivity;
import com.calvania.mysecurityV2.R;
import com.calvania.mysecurityV2.datav2.devices.DEVICECOMMAND;
import com.calvania.mysecurityV2.settings.HomeSysSettings;
import com.calvania.mysecurityV2.utils.ActionBarUtils;
import com.calvania.mysecurityV2.utils.BackgroundUtils;

public class ApplicationSettingsActivity extends HomeSysBaseActivity {

	private CheckBox vibrateCB;
	private CheckBox liveCB;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		BackgroundUtils.displayBackground(getApplicationContext(), this);
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		ActionBarUtils.setActionBar(this, R.layout.action_bar, R.string.actionbar_settings_general);
		// Unlike the request-based settings screens, this activity sets its own layout here,
		// before findViews looks up the checkboxes.
		setContentView(R.layout.appli_pref);
		findViews();
		initViews();
	}

	@Override
	protected void onResume() {

		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

	private void findViews() {
		vibrateCB = (CheckBox) this.findViewById(R.id.checkvibrate);
		liveCB = (CheckBox) this.findViewById(R.id.checklive);

		BackgroundUtils.displayBackground(getApplicationContext(), this);
	}

	private void initViews() {
		vibrateCB.setChecked(HomeSysSettings.getVibrateOnAlerts(this));
		// Live is checked only when the stored streaming method equals DEVICECOMMAND.CAMERA_RTSP.
		liveCB.setChecked(HomeSysSettings.getStreamingMethod(this).equals(DEVICECOMMAND.CAMERA_RTSP));

		// Listeners are attached after the initial setChecked calls, so loading the stored values
		// does not write them back.
		vibrateCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				HomeSysSettings.setVibrateOnAlerts(ApplicationSettingsActivity.this, isChecked);
			}
		});

		liveCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The stored method is switched without reading isChecked, so the box stays in
				// step with storage only because its initial state came from that same setting.
				HomeSysSettings.switchStreamingMethod(ApplicationSettingsActivity.this);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Leaves with the slide-right transition.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}

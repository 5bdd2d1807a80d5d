/*
 * Lets the user turn the gateway's automation schedule on or off, and opens the schedule page in a
 * web view. On each resume the gateway is loaded, cache allowed, and the checkbox is set from the
 * loaded schedule value. A click sends an update with only the new schedule state. Its listener
 * then keeps or reverts the checkbox depending on the server reply, and dismisses the progress
 * dialog.
 */
package com.calvania.mysecurityV2.view.contextualsettings;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.R;
import com.calvania.mysecurityV2.datav2.gateway.Gateway;
import com.calvania.mysecurityV2.datav2.gateway.GatewaySettings;
import com.calvania.mysecurityV2.datav2.gateway.GatewaySettingsData;
import com.calvania.mysecurityV2.datav2.response.GenericResponse;
import com.calvania.mysecurityV2.rest.GatewayGETRequest;
import com.calvania.mysecurityV2.rest.GatewayUPDATERequest;
import com.calvania.mysecurityV2.settings.HomeSysSettings;
import com.calvania.mysecurityV2.utils.ActionBarUtils;
import com.calvania.mysecurityV2.utils.BackgroundUtils;
import com.calvania.mysecurityV2.view.HomeSysAbstractRequestActivity;
import com.calvania.mysecurityV2.view.WebViewActivity;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class AutomationSettingsActivity extends HomeSysAbstractRequestActivity<GatewayGETRequest, Gateway> {

	/**
	 * Level string from settings; "1" or "2" blocks both the checkbox and the schedule link.
	 */
	private String userLevel;
	private CheckBox enableAutomationScheduleCheckbox;
	private TextView automationScheduleTextView;

	public AutomationSettingsActivity() {
		super(GatewayGETRequest.class);
	}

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
		gatewayId = HomeSysSettings.getGatewayId(this);
		userLevel = HomeSysSettings.getUserLevel(this);
		ActionBarUtils.setActionBar(this, R.layout.action_bar, R.string.actionbar_settings_automation);
		enableAutomationScheduleCheckbox = (CheckBox) this.findViewById(R.id.automation_settings_checkbox);
		automationScheduleTextView = (TextView) this.findViewById(R.id.automation_schedule);
		BackgroundUtils.displayBackground(getApplicationContext(), this);

		// enable or disable the automation schedule
		enableAutomationScheduleCheckbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click has already toggled the box, so isChecked is the state the user is
				// asking for.
				performScheduleUpdateRequest(enableAutomationScheduleCheckbox.isChecked());
			}
		});

		// open the automation schedule page
		automationScheduleTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openWebView();
			}
		});

		manageUserLevelDisplay();
	}

	@Override
	protected void onResume() {

		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
		// Each resume reloads the gateway, so the checkbox shows the stored schedule state.
		performRequestFromOutside(true);
	}

	@Override
	protected void performRequestFromOutside(boolean lookInCache) {
		performRequest(lookInCache, gatewayId);
	}

	private void manageUserLevelDisplay() {

		if (userLevel.equals("0")) {
		}
		if (userLevel.equals("1") || userLevel.equals("2")) {
			automationScheduleTextView.setClickable(false);
			enableAutomationScheduleCheckbox.setEnabled(false);
		}
	}

	/*
	 * Starts the webview activity
	 */
	private void openWebView() {
		Intent intent = new Intent(this, WebViewActivity.class);
		// Example: gatewayId 12 gives baseUri followed by "/mobile/automation_sched/12".
		intent.putExtra("webViewURL", String.format(HomeSysApplication.baseUri + "/mobile/automation_sched/%s", gatewayId));
		// The title is passed as a string resource id, not as text.
		intent.putExtra("acBarTitle", R.string.actionbar_webview_autSched);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/*
	 * Perform UPDATE request on the gateway automation schedule state (activated/deactivated)
	 */
	private void performScheduleUpdateRequest(boolean newState) {

		setProgressBarIndeterminateVisibility(true);
		// mDialog1 is dismissed by AutomationUPDATERequestListener on both failure and success.
		mDialog1.show();

		GatewaySettingsData gatewaySettingsData = new GatewaySettingsData();
		GatewaySettings newGatewaySettings = new GatewaySettings();
		// The schedule is sent as 1 for on and 0 for off, and it is the only field set on the new
		// settings.
		newGatewaySettings.setAutomationSchedule(newState ? 1 : 0);
		gatewaySettingsData.setGatewaySettings(newGatewaySettings);

		GatewayUPDATERequest gatewaySettingsUPDATERequest = new GatewayUPDATERequest(gatewayId, gatewaySettingsData);
		HomeSysApplication.spiceManager.execute(gatewaySettingsUPDATERequest, new AutomationUPDATERequestListener(newState));
	}

	@Override
	protected void onRequestSuccess(Gateway result, Object... requestCacheKey) {

		GatewaySettings gatewaySettings = result.getGatewaySettings();

		if (gatewaySettings != null) {
			int automationSchedule = gatewaySettings.getAutomationSchedule();
			// Only a value of 1 counts as enabled; any other value unchecks the box.
			enableAutomationScheduleCheckbox.setChecked(automationSchedule == 1);
		}

	}

	@Override
	protected int getContentViewId() {
		return R.layout.automation_settings;
	}

	/*
	 * Custom RequestListener which catches the UPDATE request results
	 */
	private class AutomationUPDATERequestListener implements RequestListener<GenericResponse> {

		/**
		 * The state that was requested; the listener keeps it only on a confirmed success.
		 */
		boolean	enableScheduleState;

		AutomationUPDATERequestListener(boolean enableScheduleState) {
			this.enableScheduleState = enableScheduleState;
		}

		@Override
		public void onRequestFailure(SpiceException e) {
			mDialog1.dismiss();
			displayErrorToaster(e);
			// A failed request reverts the toggle made by the click.
			enableAutomationScheduleCheckbox.setChecked(!enableScheduleState);
		}

		@Override
		public void onRequestSuccess(final GenericResponse genericResponse) {

			// Defaults to reverting. Example: the user checks the box (true); a null response or a
			// non-zero errorId leaves it unchecked, and only errorId 0 keeps it checked.
			boolean newState = !enableScheduleState;

			if (genericResponse != null) {

				int errorId = genericResponse.getErrorId();

				if (errorId != 0) {
					Toast.makeText(AutomationSettingsActivity.this, genericResponse.getErrorDesc(), Toast.LENGTH_LONG).show();

				} else {
					newState = enableScheduleState;
				}
			}

			enableAutomationScheduleCheckbox.setChecked(newState);
			mDialog1.dismiss();
		}
	}

}

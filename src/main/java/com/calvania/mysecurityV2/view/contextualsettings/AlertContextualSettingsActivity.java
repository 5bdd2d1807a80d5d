/*
 * Shows and edits the two alert email addresses of the current gateway, and turns push
 * notifications on or off for this device. On each resume the base class's GET request loads the
 * gateway, cache allowed, and onRequestSuccess fills the fields unless the user has unsent edits.
 * Edits made after a load set dataChanged. Back then sends an update with both addresses instead
 * of leaving, and the activity leaves only when that update ends: on failure or an error response,
 * or after the cached gateway has been patched. Each click on the push checkbox sends a register
 * or unregister request when a device token is stored, and the reply sets the checkbox and the
 * stored push flags.
 */
package com.calvania.mysecurityV2.view.contextualsettings;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.R;
import com.calvania.mysecurityV2.datav2.gateway.AlertEmail;
import com.calvania.mysecurityV2.datav2.gateway.Gateway;
import com.calvania.mysecurityV2.datav2.gateway.GatewaySettings;
import com.calvania.mysecurityV2.datav2.gateway.GatewaySettingsData;
import com.calvania.mysecurityV2.datav2.gcm.PushData;
import com.calvania.mysecurityV2.datav2.response.GenericResponse;
import com.calvania.mysecurityV2.pushgcm.GcmConfig;
import com.calvania.mysecurityV2.rest.GatewayGETRequest;
import com.calvania.mysecurityV2.rest.GatewayUPDATERequest;
import com.calvania.mysecurityV2.rest.PushPostRequest;
import com.calvania.mysecurityV2.settings.HomeSysSettings;
import com.calvania.mysecurityV2.utils.ActionBarUtils;
import com.calvania.mysecurityV2.utils.BackgroundUtils;
import com.calvania.mysecurityV2.utils.Utils;
import com.calvania.mysecurityV2.view.HomeSysAbstractRequestActivity;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.Arrays;
import java.util.List;

public class AlertContextualSettingsActivity extends HomeSysAbstractRequestActivity<GatewayGETRequest, Gateway> {

	private static final String	TAG	= AlertContextualSettingsActivity.class.getSimpleName();

	/**
	 * Level string read from settings in onCreate; "1" or "2" disables both email fields in
	 * manageUserLevelDisplay.
	 */
	private String userLevel;
	private EditText email1, email2;
	private CheckBox pushNotifCb;
	/**
	 * dataLoaded is false until a load has filled the fields, so the text watchers ignore
	 * programmatic setText; nothing here sets dataChanged back to false, and it decides whether
	 * back sends an update.
	 */
	private boolean dataChanged = false, dataLoaded = false;
	/**
	 * Settings from the last successful load; updateInfoAlert edits its alert email list, and
	 * updateGatewayCache writes it into the cached gateway.
	 */
	private GatewaySettings gatewaySettings;

	public AlertContextualSettingsActivity() {
		super(GatewayGETRequest.class);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		BackgroundUtils.displayBackground(getApplicationContext(), this);
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call comes before
		// super.onCreate.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		ActionBarUtils.setActionBar(this, R.layout.action_bar, R.string.actionbar_settings_alertsSettings);

		// The inherited gatewayId keys the GET request, the update request and the cache entry.
		gatewayId = HomeSysSettings.getGatewayId(this);
		userLevel = HomeSysSettings.getUserLevel(this);

		email1 = (EditText) this.findViewById(R.id.alerts_email1);
		email2 = (EditText) this.findViewById(R.id.alerts_email2);
		pushNotifCb = (CheckBox) this.findViewById(R.id.alert_push_cb);

		BackgroundUtils.displayBackground(getApplicationContext(), this);

		// check if the application is already registered for push
		Boolean pushActivated = HomeSysSettings.isRegisteredForPush(this);
		Utils.debugger.logDebug(TAG, "pushActivated=" + pushActivated);

		// A null stored flag leaves the checkbox in its layout default state.
		if (pushActivated != null) {
			pushNotifCb.setChecked(pushActivated);
		}

		// register or unregister for push depending on the checkbox state
		pushNotifCb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String deviceToken = HomeSysSettings.getRegistrationId(AlertContextualSettingsActivity.this);
				Utils.debugger.logDebug(TAG, "deviceToken=" + deviceToken);

				// Without a stored registration id the click sends nothing, and the checkbox
				// simply keeps its toggled state.
				if (!TextUtils.isEmpty(deviceToken)) {
					PushData pushData = new PushData();
					pushData.setDeviceToken(deviceToken);
					pushData.setDeviceType(GcmConfig.DEVICE_TYPE);

					boolean registering;

					// By the time onClick runs, the click has already toggled the box, so checked
					// here means the user asked to register.
					if (pushNotifCb.isChecked()) {
						Utils.debugger.logDebug(TAG, "checked : PushPostRequest delete=0");
						registering = true;
					} else {
						Utils.debugger.logDebug(TAG, "not checked : PushPostRequest delete=1");
						registering = false;
						// Only an unregister sets a remove value; a register request leaves it
						// unset.
						pushData.setRemoveValue("1");
					}

					PushPostRequest pushPostRequest = new PushPostRequest(pushData);
					performUpdatePushRequest(pushPostRequest, registering);
				}
			}
		});

		// mark data as changed when the user edits the first address after loading
		email1.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				if (dataLoaded) {
					dataChanged = true;
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		// mark data as changed when the user edits the second address after loading
		email2.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				if (dataLoaded) {
					dataChanged = true;
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		// Runs after the fields are found, because it disables them.
		manageUserLevelDisplay();
	}

	@Override
	protected void performRequestFromOutside(boolean lookInCache) {
		performRequest(lookInCache, gatewayId);
	}

	@Override
	protected void onResume() {

		// The orientation lock is requested before super.onResume so the screen resumes in
		// portrait.
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
		// Each resume reloads, allowing the cached gateway; onRequestSuccess keeps any edits that
		// have not been sent yet.
		performRequestFromOutside(true);
	}

	/**
	 * Loaded settings with fewer than two alert emails get empty ones added, so both fields are
	 * sent. It edits the loaded AlertEmail objects in place, so gatewaySettings already has the new
	 * addresses when updateGatewayCache writes it to the cache.
	 */
	private void updateInfoAlert() {

		// A fresh settings object, so the update request carries the two alert emails and no other
		// loaded setting is set on it.
		GatewaySettings gs = new GatewaySettings();
		while (gatewaySettings.getAlertEmails().size() < 2) gatewaySettings.getAlertEmails().add(new AlertEmail());
		// email 1
		AlertEmail alertEmail1 = gatewaySettings.getAlertEmails().get(0);
		// Example: with one loaded email, the list is padded to two; index 0 takes field 1's text
		// and the new AlertEmail at index 1 takes field 2's text.
		alertEmail1.setAddress(email1.getText().toString());

		// email 2
		AlertEmail alertEmail2 = gatewaySettings.getAlertEmails().get(1);
		alertEmail2.setAddress(email2.getText().toString());

		gs.setAlertEmails(Arrays.asList(alertEmail1, alertEmail2));
		GatewaySettingsData gsw = new GatewaySettingsData();
		gsw.setGatewaySettings(gs);
		// quit is true, so the update listener leaves the activity once the request, and on
		// success the cache step, has finished.
		performUpdateGatewayRequest(gsw, true);
	}

	private void manageUserLevelDisplay() {

		if (userLevel.equals("0")) {
		}
		// Levels "1" and "2" get read-only address fields.
		if (userLevel.equals("1") || userLevel.equals("2")) {
			email1.setEnabled(false);
			email2.setEnabled(false);
		}
	}

	private void performUpdatePushRequest(SpringAndroidSpiceRequest<GenericResponse> request, boolean registering) {

		// mDialog1 shown here is dismissed by PushUpdateRequestListener on both its failure and
		// success paths.
		setProgressBarIndeterminateVisibility(true);
		mDialog1.show();
		HomeSysApplication.spiceManager.execute(request, new PushUpdateRequestListener(registering));
	}

	private void updateSettingsViewDisplay() {

		// With a single stored email, only field 1 is set and field 2 keeps its current text.
		if (gatewaySettings != null) {
			List<AlertEmail> alertEmails = gatewaySettings.getAlertEmails();

			if (alertEmails != null && !alertEmails.isEmpty()) {

				// email 1
				AlertEmail alertEmail1 = alertEmails.get(0);
				email1.setText(alertEmail1.getAddress());

				if (alertEmails.size() > 1) {
					// email 2
					AlertEmail alertEmail2 = alertEmails.get(1);
					email2.setText(alertEmail2.getAddress());
				}
			}
		}
	}

	private void performUpdateGatewayRequest(GatewaySettingsData gatewaySettingsData, boolean quit) {

		GatewayUPDATERequest greq = new GatewayUPDATERequest(gatewayId, gatewaySettingsData);
		HomeSysApplication.spiceManager.execute(greq, new GatewayUpdateRequestListener(quit));
	}

	private void updatePhone1(int phoneNumber) {

	}

	private void updatePhone2(int phoneNumber) {

	}

	@Override
	protected int getContentViewId() {
		return R.layout.alerts_contextual_settings;
	}

	@Override
	protected void onRequestSuccess(Gateway result, Object... requestCacheKey) {

		// dataLoaded is false while the fields are filled, so these setText calls do not mark the
		// data as changed. A reload, as on resume, leaves edits not yet sent in the fields.
		gatewaySettings = result.getGatewaySettings();
		if (!dataChanged) {
			dataLoaded = false;
			// update main view UI
			updateSettingsViewDisplay();
		}
		dataLoaded = true;
	}

	/**
	 * Handles the result of the email update; with quit true, every path ends in leaving, either
	 * directly or after updateGatewayCache.
	 */
	private class GatewayUpdateRequestListener implements RequestListener<GenericResponse> {

		private boolean	quit;

		public GatewayUpdateRequestListener(boolean quit) {
			this.quit = quit;
		}

		@Override
		public void onRequestFailure(SpiceException e) {
			displayErrorToaster(e);

			if (quit) {
				// Calls the superclass method, not this class's onBackPressed, which would send
				// the update again because dataChanged stays true.
				AlertContextualSettingsActivity.super.onBackPressed();
			}
		}

		@Override
		public void onRequestSuccess(final GenericResponse response) {

			if (response == null) {

				if (quit) {
					AlertContextualSettingsActivity.super.onBackPressed();
				}
				return;
			}

			// An errorId of 0 means the gateway accepted the change; any other value shows its
			// description and skips the cache update.
			int errorCode = response.getErrorId();

			if (errorCode != 0) {
				Toast.makeText(AlertContextualSettingsActivity.this, response.getErrorDesc(), Toast.LENGTH_LONG).show();

				if (quit) {
					AlertContextualSettingsActivity.super.onBackPressed();
				}
			} else {

				// update cache
				updateGatewayCache(gatewayId, quit);
			}
		}
	}

	/*
	 * Custom RequestListener for the push update requests
	 */
	private class PushUpdateRequestListener implements RequestListener<GenericResponse> {

		/**
		 * The direction that was requested; on failure, null or an error code, the checkbox and
		 * the push-wanted flag go back to the opposite state.
		 */
		private boolean	registering;

		public PushUpdateRequestListener(boolean registering) {
			this.registering = registering;
		}

		@Override
		public void onRequestFailure(SpiceException e) {
			mDialog1.dismiss();
			Utils.debugger.logDebug(TAG, "PushUpdateRequestListener : onRequestFailure registering=" + registering);

			// Example: a failed register unchecks the box and stores push wanted as false; the
			// registered flag is not touched on any failure path.
			if (registering) {
				pushNotifCb.setChecked(false);
				HomeSysSettings.setPushWanted(AlertContextualSettingsActivity.this, false);
			} else {
				pushNotifCb.setChecked(true);
				HomeSysSettings.setPushWanted(AlertContextualSettingsActivity.this, true);
			}

			displayErrorToaster(e);
		}

		@Override
		public void onRequestSuccess(final GenericResponse response) {
			Utils.debugger.logDebug(TAG, "PushUpdateRequestListener : onRequestSuccess registering=" + registering);

			mDialog1.dismiss();

			if (response == null) {

				// if error occured, reset push wanted state
				if (registering) {
					pushNotifCb.setChecked(false);
					HomeSysSettings.setPushWanted(AlertContextualSettingsActivity.this, false);
				} else {
					pushNotifCb.setChecked(true);
					HomeSysSettings.setPushWanted(AlertContextualSettingsActivity.this, true);
				}
				return;
			}

			int errorCode = response.getErrorId();
			String errorDesc = response.getErrorDesc();
			Utils.debugger.logDebug(TAG, "registering : " + registering + " errorCode : " + errorCode + " getErrorDesc : " + errorDesc);

			if (errorCode != 0) {

				// if error occured, reset push wanted state
				Utils.debugger.logDebug(TAG, "errorCode != 0");

				if (registering) {
					pushNotifCb.setChecked(false);
					HomeSysSettings.setPushWanted(AlertContextualSettingsActivity.this, false);
				} else {
					pushNotifCb.setChecked(true);
					HomeSysSettings.setPushWanted(AlertContextualSettingsActivity.this, true);
				}

				Toast.makeText(AlertContextualSettingsActivity.this, response.getErrorDesc(), Toast.LENGTH_LONG).show();
			} else {

				// An empty description on success is replaced by a default message chosen by
				// direction.
				if (errorDesc.equals("")) {
					if (registering) {
						errorDesc = "Device is registered for push";
					} else {
						errorDesc = "Device is unregistered";
					}
				}

				Toast.makeText(AlertContextualSettingsActivity.this, errorDesc, Toast.LENGTH_LONG).show();

				// Only this success path changes the stored registered flag.
				if (registering) {
					pushNotifCb.setChecked(true);
					HomeSysSettings.setRegisteredForPush(AlertContextualSettingsActivity.this, true);
					HomeSysSettings.setPushWanted(AlertContextualSettingsActivity.this, true);
				} else {
					pushNotifCb.setChecked(false);
					HomeSysSettings.setRegisteredForPush(AlertContextualSettingsActivity.this, false);
					HomeSysSettings.setPushWanted(AlertContextualSettingsActivity.this, false);
				}
			}
		}
	}

	/*
	 * Try to update the HomeSysApplication GATEWAY cache if successful
	 */
	private void updateGatewayCache(Integer gatewayId, final boolean quit) {

		// Key is "gateway-" plus the id, e.g. "gateway-12"; ALWAYS_RETURNED returns the cached
		// entry whatever its age.
		HomeSysApplication.spiceManager.getFromCache(Gateway.class, "gateway-" + String.valueOf(gatewayId), DurationInMillis.ALWAYS_RETURNED,
				new RequestListener<Gateway>() {

					@Override
					public void onRequestFailure(SpiceException e) {
						Utils.debugger.logError(TAG, e.getMessage(), e);
						// Even when the cached gateway cannot be read, the view is refreshed and
						// the activity still leaves when quit is set.
						updateSettingsViewDisplay();
						mDialog1.dismiss();

						if (quit) {
							AlertContextualSettingsActivity.super.onBackPressed();
						}
					}

					@Override
					public void onRequestSuccess(final Gateway gatewayToUpdate) {

						// update cache
						gatewayToUpdate.setGatewaySettings(gatewaySettings);
						// Stores the gateway with the edited settings, so a later load from cache
						// shows the new addresses.
						HomeSysApplication.spiceManager.putInCache("gateway-" + String.valueOf(gatewayId), gatewayToUpdate);
						updateSettingsViewDisplay();
						mDialog1.dismiss();

						if (quit) {
							AlertContextualSettingsActivity.super.onBackPressed();
						}
					}
				});
	}

	@Override
	public void onBackPressed() {

		// With unsent edits, back starts the update instead, and GatewayUpdateRequestListener
		// leaves when it ends.
		if (dataChanged) {
			updateInfoAlert();
		} else {
			super.onBackPressed();
		}

	}
}

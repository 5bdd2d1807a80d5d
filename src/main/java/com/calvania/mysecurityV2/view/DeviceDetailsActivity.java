/*
 * Shows one gateway device's icons, status text and settings. The user can rename it, change its
 * sensitivity, toggle its detection options, test it in a web view or remove it. The device is
 * fetched by performRequest with the gateway and device ids, and onRequestSuccess fills the views
 * and then attaches the change listeners. Checkbox toggles are sent at once, while name and
 * sensitivity edits only set a flag and are sent when Back is pressed, with the screen closing
 * after the server answers. A successful update writes the edited device into the RoboSpice cache
 * and a successful delete removes it, while users at level 1 or 2 get read-only controls and no
 * remove button.
 */
package com.calvania.mysecurityV2.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.R;
import com.calvania.mysecurityV2.datav2.devices.Battery;
import com.calvania.mysecurityV2.datav2.devices.Device;
import com.calvania.mysecurityV2.datav2.devices.DeviceSettings;
import com.calvania.mysecurityV2.datav2.devices.DeviceSettingsData;
import com.calvania.mysecurityV2.datav2.devices.Signal;
import com.calvania.mysecurityV2.datav2.response.GenericResponse;
import com.calvania.mysecurityV2.rest.DeviceDELETERequest;
import com.calvania.mysecurityV2.rest.DeviceGETRequest;
import com.calvania.mysecurityV2.rest.DeviceUPDATERequest;
import com.calvania.mysecurityV2.settings.HomeSysSettings;
import com.calvania.mysecurityV2.utils.ActionBarUtils;
import com.calvania.mysecurityV2.utils.BackgroundUtils;
import com.calvania.mysecurityV2.utils.Utils;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.concurrent.ExecutionException;

public class DeviceDetailsActivity extends HomeSysAbstractRequestActivity<DeviceGETRequest, Device> {

    private static final String TAG = DeviceDetailsActivity.class.getSimpleName();
    private ImageView deviceIcon;
    private ImageView batteryIcon;
    private ImageView signalIcon;
    private TextView deviceDetails;
    private RadioGroup sensitivityLevel;
    private CheckBox pirDetectorCB;
    private CheckBox continuousRecordingCB;
    private CheckBox petImmuneCB;
    private Button removeBtn;
    private Button testBtn;
    private EditText deviceName;
    private TextView deviceNameTV;
    /**
     * Level string from settings: "1" and "2" make the screen read-only, and any other value
     * leaves it editable.
     */
    private String userLevel;
    /**
     * Last loaded device; edits are copied onto it so it can be written to the cache after a
     * successful update, and the listeners read its id for the cache key.
     */
    Device currentDevice;
    /**
     * True once a load has filled the fields; until then, text and radio changes made while
     * filling do not count as edits.
     */
    private boolean dataLoaded;
    /**
     * Set by name or sensitivity edits after loading; makes Back send an update instead of
     * leaving.
     */
    private boolean dataChanged;
    private int deviceId;
    /**
     * Index i holds the button for sensitivity level i + 1.
     */
    private RadioButton[] levels;
    private RelativeLayout continuousRecording;
    private RelativeLayout pirDetector;
    private RelativeLayout petImmune;
    private TextView sensitivityLabel;

    int sensitivityLevelSelected;

    public DeviceDetailsActivity() {
        super(DeviceGETRequest.class);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Redraws the background to fit the new configuration.
        BackgroundUtils.displayBackground(getApplicationContext(), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Set configuration related to the look of the page
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        ActionBarUtils.setActionBar(this, R.layout.action_bar, R.string.device);
        BackgroundUtils.displayBackground(getApplicationContext(), this);
        Utils.debugger.logDebug(TAG, "onCreate");
        // gatewayId is a base-class field that the load, update, delete and test-page URL all use.
        gatewayId = HomeSysSettings.getGatewayId(this);
        userLevel = HomeSysSettings.getUserLevel(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The caller must supply an int extra named deviceId; a missing key reads as 0.
        deviceId = getIntent().getExtras().getInt("deviceId");

        deviceIcon = (ImageView) findViewById(R.id.imageDeviceUp);
        batteryIcon = (ImageView) findViewById(R.id.imageDeviceLeft);
        signalIcon = (ImageView) findViewById(R.id.imageDeviceRight);
        deviceDetails = (TextView) findViewById(R.id.txtDeviceInfos);
        deviceName = (EditText) findViewById(R.id.videos_settings_camera_name_edit);

        removeBtn = (Button) findViewById(R.id.btnLeft);
        removeBtn.setText(R.string.remove);

        testBtn = (Button) findViewById(R.id.btnRight);
        testBtn.setText(R.string.test);

        deviceNameTV = (TextView) findViewById(R.id.videos_settings_camera_name);
        deviceNameTV.setText("Name");

        removeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRemoveConfirmationPopUp();
            }
        });

        testBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWebView();
            }
        });

        continuousRecording = (RelativeLayout) findViewById(R.id.videos_settings_continuous_recording);
        pirDetector = (RelativeLayout) findViewById(R.id.videos_settings_pir_detector);
        petImmune = (RelativeLayout) findViewById(R.id.videos_settings_pet_immune);

        // The optional sections stay hidden until a loaded device carries the matching setting.
        continuousRecording.setVisibility(View.GONE);
        pirDetector.setVisibility(View.GONE);
        petImmune.setVisibility(View.GONE);

        continuousRecordingCB = (CheckBox) findViewById(R.id.videos_settings_continuous_recording_cb);
        pirDetectorCB = (CheckBox) findViewById(R.id.videos_settings_pir_detector_cb);
        petImmuneCB = (CheckBox) findViewById(R.id.videos_settings_pet_immune_cb);
        sensitivityLabel = (TextView) findViewById(R.id.pirsensitiv);
        // The sensitivity label and group likewise stay hidden until the device reports a level
        // from 1 to 5, and the group's visibility later decides whether an update sends a
        // sensitivity.
        sensitivityLabel.setVisibility(View.GONE);
        sensitivityLevel = (RadioGroup) findViewById(R.id.videos_settings_sensitivity_level_radiogroup);
        sensitivityLevel.setVisibility(View.GONE);

        // Filled in level order so onRequestSuccess can check levels[sensitivity - 1].
        levels = new RadioButton[5];
        levels[0] = (RadioButton) findViewById(R.id.level1);
        levels[1] = (RadioButton) findViewById(R.id.level2);
        levels[2] = (RadioButton) findViewById(R.id.level3);
        levels[3] = (RadioButton) findViewById(R.id.level4);
        levels[4] = (RadioButton) findViewById(R.id.level5);

        // Applies the user-level restrictions before the data arrives; they are applied again
        // after each load.
        manageUserLevelDisplay();

        // Loads the device, allowing a cached copy.
        performRequestFromOutside(true);

        // Any name change after the fields are filled marks the screen as edited; the value is
        // only sent on Back.
        deviceName.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
                if (dataLoaded)
                    dataChanged = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

        });
    }

    @Override
    protected void onResume() {
        // Locks portrait when the resource flag is set, before super.onResume runs.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
        // Reloads the device, cache allowed, each time the screen comes back to the front.
        performRequestFromOutside(true);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Hides the progress dialog so it is not left showing while the screen is paused.
        mDialog1.dismiss();
    }

    @Override
    protected void performRequestFromOutside(boolean useCache) {
        // Requests this screen's device under the current gateway, passing useCache through
        // unchanged.
        performRequest(useCache, gatewayId, deviceId);
    }

    @Override
    public final void onBackPressed() {
        // With unsent edits, Back sends the name and sensitivity, and the update listener leaves
        // the screen after the answer, so this press does not close it directly.
        if (dataChanged) {
            performDeviceUpdateRequest(deviceName.getText().toString(), getSelectedSensitivity(), true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Method to update a device setting driven by a checkbox
     *
     * @param checkboxId 0 for pir detector / 1 for continuous recording / 2 for pet immune
     * @param set        checkbox state
     */
    private void performDeviceUpdateCBRequest(Integer checkboxId, boolean set) {

        // The listeners dismiss this progress dialog when the server answers.
        setProgressBarIndeterminateVisibility(true);
        mDialog1.show();
        DeviceSettingsData deviceSettingsData = new DeviceSettingsData();
        // Only the toggled field is set in the payload, so the other settings are left out of the
        // update.
        DeviceSettings deviceSettings = new DeviceSettings();


        // Each case writes the value both to the request and to currentDevice, so the copy cached
        // after success matches what was sent.
        switch (checkboxId) {
            case 0: //pir detector
                Integer enableDetection = (set) ? 1 : 0;
                deviceSettings.setEnableDetection(enableDetection);
                currentDevice.getDeviceSettings().setEnableDetection(enableDetection);
                break;
            case 1: //continuous recording
                Integer contrecording = (set) ? 1 : 0;
                deviceSettings.setContinuousRecording(contrecording);
                currentDevice.getDeviceSettings().setContinuousRecording(contrecording);
                break;
            case 2: //pet immune
                // Pet immune maps onto the detection mode: checked sends 2, unchecked sends 1.
                Integer detectionMode = (set) ? 2 : 1;
                deviceSettings.setDetectionMode(detectionMode);
                currentDevice.getDeviceSettings().setDetectionMode(detectionMode);
                break;
            default:
                Utils.debugger.logError(TAG, "Bad checkbox number");
        }

        deviceSettingsData.setDeviceSettings(deviceSettings);

        DeviceUPDATERequest deviceUPDATERequest = new DeviceUPDATERequest(gatewayId, deviceId, deviceSettingsData);
        // goBack false keeps the screen open after success; a failure still leaves it, because the
        // listener's failure path always goes back.
        HomeSysApplication.spiceManager.execute(deviceUPDATERequest, new DeviceUPDATERequestListener(false));

    }

    private void performDeviceUpdateRequest(String deviceName, int sensitivityLvl, boolean goBack) {
        setProgressBarIndeterminateVisibility(true);
        mDialog1.show();
        DeviceSettingsData deviceSettingsData = new DeviceSettingsData();
        DeviceSettings deviceSettings = new DeviceSettings();

        // The name is always sent, even when only the sensitivity changed.
        deviceSettings.setName(deviceName);
        currentDevice.getDeviceSettings().setName(deviceName);

        // The group is only visible when the loaded device reported a level from 1 to 5, so its
        // visibility decides whether a level is sent; otherwise null goes to both the request and
        // currentDevice.
        if (sensitivityLevel.getVisibility() == View.VISIBLE) {
            Utils.debugger.logDebug(TAG, "new sensitivity : " + sensitivityLvl);
            deviceSettings.setSensitivity(sensitivityLvl);
            currentDevice.getDeviceSettings().setSensitivity(sensitivityLvl);
        } else {
            deviceSettings.setSensitivity(null);
            Utils.debugger.logDebug(TAG, "invisible");
            currentDevice.getDeviceSettings().setSensitivity(null);
        }


        deviceSettingsData.setDeviceSettings(deviceSettings);

        DeviceUPDATERequest deviceUPDATERequest = new DeviceUPDATERequest(gatewayId, deviceId, deviceSettingsData);
        // With goBack true, as from onBackPressed, the listener leaves the screen once the server
        // answers.
        HomeSysApplication.spiceManager.execute(deviceUPDATERequest, new DeviceUPDATERequestListener(goBack));
    }

    private final void performDeleteRequest() {
        setProgressBarIndeterminateVisibility(true);
        mDialog1.show();
        DeviceDELETERequest deviceDELETERequest = new DeviceDELETERequest(gatewayId, deviceId);
        // ALWAYS_EXPIRED treats any cached result as stale, so the delete is always executed.
        HomeSysApplication.spiceManager.execute(deviceDELETERequest, deviceDELETERequest.createCacheKey(), DurationInMillis.ALWAYS_EXPIRED, new
                DeviceDeleteRequestListener());
    }

    private void openWebView() {
        Intent intent = new Intent(DeviceDetailsActivity.this, WebViewActivity.class);
        // Example: gateway g1 and device 7 give baseUri followed by /mobile/test_device/g1/7.
        intent.putExtra("webViewURL", HomeSysApplication.baseUri + String.format("/mobile/test_device/%s/%s", gatewayId, deviceId));
        // The title is passed as a string resource id, an int, not as text.
        intent.putExtra("acBarTitle", R.string.actionbar_webview_deviceTest);
        startActivity(intent);
        // A slide-in animation replaces the default transition into the test screen.
        DeviceDetailsActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void manageUserLevelDisplay() {
        if (userLevel.equals("0")) {
        }
        // Levels 1 and 2 are read-only: the name field, the checkboxes, the group and each radio
        // button are disabled, and removal is hidden.
        if (userLevel.equals("1") || userLevel.equals("2")) {
            deviceName.setEnabled(false);
            pirDetectorCB.setEnabled(false);
            continuousRecordingCB.setEnabled(false);
            petImmuneCB.setEnabled(false);
            sensitivityLevel.setEnabled(false);

            // Disabling the RadioGroup does not disable its buttons, so each RadioButton child is
            // disabled in turn.
            int childCount = sensitivityLevel.getChildCount();
            for (int cpt = 0; cpt < childCount; cpt++) {
                Object o = sensitivityLevel.getChildAt(cpt);
                if (o instanceof RadioButton) {
                    ((RadioButton) o).setEnabled(false);
                }
            }
            removeBtn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRequestSuccess(Device device, Object... extras) {


        this.currentDevice = device;
        deviceIcon.setImageResource(device.getPictoResId());
        //set the battery icon according to the device battery level
        batteryIcon.setVisibility(View.VISIBLE);
        // A battery level of -1, -2 or 255 hides the icon, and any other value picks an icon from
        // Battery; the icon is made visible first so a later load can bring it back after hiding
        // it.
        int batteryLevel = device.getBattery().getLevel();
        if (batteryLevel == -1) {
            batteryIcon.setVisibility(View.INVISIBLE);
        } else if (batteryLevel == -2 || batteryLevel == 255) {
            batteryIcon.setVisibility(View.INVISIBLE);
        } else {
            batteryIcon.setImageResource(Battery.getBatteryIconResId(batteryLevel));
        }

        //set the signal icon according to the device signal level
        signalIcon.setVisibility(View.VISIBLE);
        // The same values hide the signal icon as the battery icon, but the signal icon resource
        // is set for every level, hidden or not.
        int signalLevel = device.getSignal().getLevel();
        if (signalLevel == -1) {
            signalIcon.setVisibility(View.INVISIBLE);
        } else if (signalLevel == -2 || signalLevel == 255) {
            signalIcon.setVisibility(View.INVISIBLE);
        }
        signalIcon.setImageResource(Signal.getSignalIconResId(signalLevel));

        deviceDetails.setText(device.getDeviceStatusLongDesc());

        // Without settings, nothing below is refilled and dataLoaded keeps its earlier value.
        DeviceSettings deviceSettings = device.getDeviceSettings();
        if (deviceSettings != null) {
            // Refilling the fields on a later load is not an edit.
            dataLoaded = false;
            deviceName.setText(deviceSettings.getName());

            Integer sensitivity = deviceSettings.getSensitivity();
            // Only values 1 to 5 show the group; for example 4 checks levels[3]. Other values
            // leave the group's visibility as it was.
            if (sensitivity != null && (sensitivity == 1 || sensitivity == 2 || sensitivity == 3 || sensitivity == 4 || sensitivity == 5)) {
                sensitivityLabel.setVisibility(View.VISIBLE);
                sensitivityLevel.setVisibility(View.VISIBLE);
                levels[sensitivity - 1].setChecked(true);
            }
            Integer enableDetection = deviceSettings.getEnableDetection();
            // Both null and -1 hide the PIR row; 1 checks the box, 0 clears it, and any other
            // value leaves it as it was.
            if (enableDetection == null || enableDetection == -1) {
                pirDetector.setVisibility(View.GONE);
            } else {
                pirDetector.setVisibility(View.VISIBLE);
                if (enableDetection == 1) {
                    pirDetectorCB.setChecked(true);
                }
                if (enableDetection == 0) {
                    pirDetectorCB.setChecked(false);
                }
            }
            Integer contrecording = deviceSettings.getContinuousRecording();
            // Only null hides this row; 1 checks the box and 0 clears it.
            if (contrecording == null) {
                continuousRecording.setVisibility(View.GONE);
            } else {
                continuousRecording.setVisibility(View.VISIBLE);
                if (contrecording == 1) {
                    continuousRecordingCB.setChecked(true);
                }
                if (contrecording == 0) {
                    continuousRecordingCB.setChecked(false);
                }
            }

            // Detection mode 2 checks pet immune, 1 clears it, and null hides the row.
            Integer detectionMode = deviceSettings.getDetectionMode();
            if (detectionMode == null) {
                petImmune.setVisibility(View.GONE);
            } else {
                petImmune.setVisibility(View.VISIBLE);
                if (detectionMode == 2) {
                    petImmuneCB.setChecked(true);
                }
                if (detectionMode == 1) {
                    petImmuneCB.setChecked(false);
                }
            }
            // From here on, name and sensitivity changes count as user edits.
            dataLoaded = true;
        }


        // The checkbox listeners are attached after the fields are filled, so on the first load
        // the setChecked calls above send no update; each later toggle sends its one field at
        // once.
        pirDetectorCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                performDeviceUpdateCBRequest(0, isChecked);
            }
        });

        continuousRecordingCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                performDeviceUpdateCBRequest(1, isChecked);
            }
        });

        petImmuneCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                performDeviceUpdateCBRequest(2, isChecked);
            }
        });

        // Sensitivity changes, like name edits, are only flagged and are sent on Back.
        sensitivityLevel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (dataLoaded) {
                    dataChanged = true;
                }
            }
        });

        // Applies the user-level restrictions again after the views are refilled.
        manageUserLevelDisplay();
    }

    public void showRemoveConfirmationPopUp() {
        // Asks for confirmation; No only closes the dialog.
        new AlertDialog.Builder(DeviceDetailsActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage("Do you really want to remove this device ?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener()

                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pending edits of a removed device are not sent. The delete's listener
                        // goes back once the delete ends.
                        dataChanged = false;
                        performDeleteRequest();
                    }

                }

                )
                .setNegativeButton("No", null).

                        show();
    }


    //We get the RadioGroup by Id and get the selected RadioButton's index
    private int getSelectedSensitivity() {
        int radioButtonID = sensitivityLevel.getCheckedRadioButtonId();
        View radioButton = sensitivityLevel.findViewById(radioButtonID);
        // Example: if the group's third child is checked, indexOfChild gives 2 and the level is 3,
        // which holds only while the buttons sit in level order as the group's children.
        return 1 + sensitivityLevel.indexOfChild(radioButton);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.device_details;
    }


    /**
     * RoboSpice Callback
     */
    private class DeviceUPDATERequestListener implements RequestListener<GenericResponse> {

        /**
         * True when the update came from Back and the screen should close after the server
         * answers.
         */
        private boolean goBack;

        public DeviceUPDATERequestListener(boolean goback) {
            goBack = goback;
        }


        @Override
        public void onRequestFailure(SpiceException spiceException) {
            mDialog1.dismiss();
            displayErrorToaster(spiceException);
            // Any failure, even of a checkbox update, shows the error and leaves the screen; the
            // superclass onBackPressed is called so the override does not resend the edits.
            DeviceDetailsActivity.super.onBackPressed();
        }

        @Override
        public void onRequestSuccess(GenericResponse response) {
            mDialog1.dismiss();
            Utils.debugger.logDebug(TAG, "DeviceUPDATERequestListener.onRequestSuccess");
            // A null response or a nonzero errorId leaves the cache untouched, and a nonzero
            // errorId also shows its description as a toast.
            if (response != null) {
                if (response.getErrorId() != 0) {
                    Toast.makeText(DeviceDetailsActivity.this, response.getErrorDesc(), Toast.LENGTH_LONG).show();
                } else {
                    Utils.debugger.logDebug(TAG, "DeviceUPDATERequestListener.onRequestSuccess currentDevice id=" + currentDevice.getDeviceId()
                            + " name=" + currentDevice.getDeviceSettings().getName() + " sensitivity=" + currentDevice.getDeviceSettings().getSensitivity());
                    // Stores the locally edited device under device-<gatewayId>-<deviceId>, so a
                    // later load that allows the cache can show the edited values.
                    HomeSysApplication.spiceManager.putInCache("device-" + gatewayId + "-" + currentDevice.getDeviceId(), currentDevice);


                }
            }
            // Reached after a server error as well as after success, so Back still leaves the
            // screen after an error toast.
            if (goBack) {
                DeviceDetailsActivity.super.onBackPressed();
            }
        }
    }

    /**
     * RoboSpice Callback Remove
     */
    private class DeviceDeleteRequestListener implements RequestListener<GenericResponse> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A failed delete shows the error and keeps the screen open.
            mDialog1.dismiss();
            displayErrorToaster(spiceException);
        }

        @Override
        public void onRequestSuccess(GenericResponse response) {
            Utils.debugger.logDebug(TAG, "DeviceDeleteRequestListener.onRequestSuccess");
            if (response != null) {
                // A null errorId skips both the toast and the cache removal, but the screen is
                // still left below.
                if (response.getErrorId() == null) {
                } else if (response.getErrorId() != 0) {
                    Toast.makeText(DeviceDetailsActivity.this, response.getErrorDesc(), Toast.LENGTH_LONG).show();
                } else {
                    Utils.debugger.logDebug(TAG, "DeviceDeleteRequestListener.onRequestSuccess currentDevice id=" + currentDevice.getDeviceId()
                            + " name=" + currentDevice.getDeviceSettings().getName() + " sensitivity=" + currentDevice.getDeviceSettings().getSensitivity());
                    mDialog1.dismiss();
                    try {
                        // get() waits for the cache removal to finish, so it is done before the
                        // screen is left.
                        HomeSysApplication.spiceManager.removeDataFromCache(Device.class, "device-" + gatewayId + "-" + currentDevice.getDeviceId()).get();

                    } catch (InterruptedException | ExecutionException e) {
                        Utils.debugger.logWarning(TAG, e.getMessage());
                    }
                }
            }
            // Dismissed here as well, because the null-response and error paths skip the dismiss
            // above.
            mDialog1.dismiss();
            // The confirmation dropped pending name or sensitivity changes, so this goes straight
            // back.
            onBackPressed();
        }
    }
}

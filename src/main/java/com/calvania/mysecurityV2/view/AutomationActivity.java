/*
 * Builds the automation screen from two loads. Standalone scenes come straight through
 * spiceManager and are drawn as plain name labels. The gateway's devices come through the base
 * request class; each device is cached under its own key and, when its type is one of the four
 * automation types, drawn as a row of command controls. Tapping a button or releasing a level bar
 * sends one device command, and once the gateway accepts it the devices are fetched again and
 * every row is rebuilt. gatewayId is read from settings before super.onCreate, and every request
 * here uses it.
 */
package com.calvania.mysecurityV2.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.R;
import com.calvania.mysecurityV2.datav2.devices.DEVICECOMMAND;
import com.calvania.mysecurityV2.datav2.devices.Device;
import com.calvania.mysecurityV2.datav2.devices.DeviceCmdParameters;
import com.calvania.mysecurityV2.datav2.devices.Devices;
import com.calvania.mysecurityV2.datav2.response.GenericResponse;
import com.calvania.mysecurityV2.datav2.scenes.Scene;
import com.calvania.mysecurityV2.datav2.scenes.Scenes;
import com.calvania.mysecurityV2.rest.DeviceCMDRequest;
import com.calvania.mysecurityV2.rest.DevicesGETRequest;
import com.calvania.mysecurityV2.rest.ScenesGETRequest;
import com.calvania.mysecurityV2.settings.HomeSysSettings;
import com.calvania.mysecurityV2.utils.ActionBarUtils;
import com.calvania.mysecurityV2.utils.BackgroundUtils;
import com.calvania.mysecurityV2.utils.Utils;
import com.calvania.mysecurityV2.view.contextualsettings.AutomationSettingsActivity;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Arrays;
import java.util.List;

/**
 * Lists the gateway's standalone scenes and its automation devices (plug, dimmer, bulb, shutter)
 * with their state picto and a control per command: a button, or a bar for the dimmer's level.
 */
public class AutomationActivity extends HomeSysAbstractRequestActivity<DevicesGETRequest, Devices> {

    private static final String TAG = AutomationActivity.class.getSimpleName();
    /**
     * Device type strings that get a row. Devices of any other type are still cached but are not
     * shown.
     */
    private static final List<String> AUTOMATION_TYPES = Arrays.asList(
            Device.DEVICE_TYPE_ENUM.ON_OFF_PLUG.getValue(), Device.DEVICE_TYPE_ENUM.DIMMER_SWITCH.getValue(),
            Device.DEVICE_TYPE_ENUM.LED_BULB.getValue(), Device.DEVICE_TYPE_ENUM.SHUTTER_SWITCH.getValue());

    /**
     * scenesLayout is cleared and refilled on each scenes answer, and devicesLayout on each
     * devices answer.
     */
    private LinearLayout scenesLayout;
    private LinearLayout devicesLayout;

    public AutomationActivity() {
        super(DevicesGETRequest.class);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BackgroundUtils.displayBackground(getApplicationContext(), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        // Set before super.onCreate so it is ready before any request here. Unlike on the list
        // screens, it is not read again on resume.
        gatewayId = HomeSysSettings.getGatewayId(this);
        super.onCreate(savedInstanceState);
        ActionBarUtils.setActionBar(this, R.layout.action_bar_home, R.string.automation_title);
        BackgroundUtils.displayBackground(getApplicationContext(), this);
        scenesLayout = (LinearLayout) findViewById(R.id.automation_scenes);
        devicesLayout = (LinearLayout) findViewById(R.id.automation_devices);
        // The scenes were preloaded after sign-in: the first read takes them from the cache.
        performScenesRequest(true);
    }

    @Override
    protected void onResume() {
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
        // Devices come from the network on every resume. Scenes are read only at creation and on
        // outside refreshes.
        performRequest(false, gatewayId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mDialog1.dismiss();
    }

    // Called on the XMPP scene and device refreshes: the device states change on the gateway, so
    // both lists are read from the network.
    @Override
    protected void performRequestFromOutside(boolean fromCache) {
        performScenesRequest(false);
        performRequest(false, gatewayId);
    }

    private void performScenesRequest(boolean fromCache) {
        ScenesGETRequest request = new ScenesGETRequest(gatewayId, ScenesGETRequest.TYPE.STANDALONE);
        // With fromCache, cached scenes under a day old are used. Otherwise ALWAYS_EXPIRED sends
        // the call to the network, as after an XMPP scene refresh.
        HomeSysApplication.spiceManager.getFromCacheAndLoadFromNetworkIfExpired(request, request.createCacheKey(),
                fromCache ? DurationInMillis.ONE_DAY : DurationInMillis.ALWAYS_EXPIRED, new RequestListener<Scenes>() {
                    @Override
                    public void onRequestFailure(SpiceException e) {
                        // Only logged: a failed scenes load leaves the previous labels and the
                        // no-scene notice as they were.
                        Utils.debugger.logError(TAG, e.getMessage(), e);
                    }

                    @Override
                    public void onRequestSuccess(Scenes scenes) {
                        // A null answer also leaves the current labels untouched.
                        if (scenes == null) {
                            return;
                        }
                        scenesLayout.removeAllViews();
                        for (Scene scene : scenes.getScenes()) {
                            TextView name = new TextView(AutomationActivity.this);
                            name.setText(scene.getSceneName());
                            scenesLayout.addView(name);
                        }
                        // The notice is shown for an empty scene list and hidden otherwise.
                        findViewById(R.id.automation_no_scene).setVisibility(scenes.getScenes().isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }

    @Override
    protected void onRequestSuccess(Devices devices, Object... objects) {
        // Every row is rebuilt from scratch on each load, so bars and pictos take the freshly read
        // states.
        devicesLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (Device device : devices.getDevices()) {
            // Cached one by one, so the XMPP device states can be merged into them.
            HomeSysApplication.spiceManager.putInCache(Device.class, "device-" + gatewayId + "-" + device.getDeviceId(), device);
            if (AUTOMATION_TYPES.contains(device.getDeviceType())) {
                devicesLayout.addView(createDeviceRow(inflater, device));
            }
        }
        // Counted after filtering, so a gateway that has only non-automation devices still shows
        // the no-device notice.
        findViewById(R.id.automation_no_device).setVisibility(devicesLayout.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private View createDeviceRow(LayoutInflater inflater, final Device device) {
        // Inflated against devicesLayout for its layout params but not attached; the caller adds
        // it.
        View row = inflater.inflate(R.layout.item_automation_device, devicesLayout, false);
        ((ImageView) row.findViewById(R.id.automation_device_picto)).setImageResource(device.getPictoResId());
        // Without settings, the name view keeps the layout's default text.
        if (device.getDeviceSettings() != null) {
            ((TextView) row.findViewById(R.id.automation_device_name)).setText(device.getDeviceSettings().getName());
        }
        ViewGroup commands = (ViewGroup) row.findViewById(R.id.automation_device_commands);
        // One control per command string. The level command gets a bar, any other recognised
        // command gets a button labelled with the raw string, and a string that fromString maps to
        // null gets nothing.
        for (String commandName : device.getDeviceCommands()) {
            final DEVICECOMMAND command = DEVICECOMMAND.fromString(commandName);
            if (command == DEVICECOMMAND.DIMMER_SWITCH_LEVEL) {
                SeekBar level = new SeekBar(this);
                // Levels run from 0 to 100. A device with no state or no level starts the bar at
                // 0.
                level.setMax(100);
                if (device.getDeviceState() != null && device.getDeviceState().getLevel() != null) {
                    level.setProgress(device.getDeviceState().getLevel());
                }
                level.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    // Only the release sends a command, so dragging from 20 to 80 sends one
                    // request carrying "80", not one per step.
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        performCommandRequest(device, command, String.valueOf(seekBar.getProgress()));
                    }
                });
                // Zero width with weight 1 lets the bar take the row's remaining space.
                commands.addView(level, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            } else if (command != null) {
                Button button = new Button(this);
                button.setText(commandName);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performCommandRequest(device, command, null);
                    }
                });
                commands.addView(button);
            }
        }
        return row;
    }

    /**
     * Sends one command; a value goes in param1. Once the gateway accepts it the devices are
     * reloaded, so the pictos show the new states.
     */
    private void performCommandRequest(Device device, DEVICECOMMAND command, String value) {
        // Parameters stay null for button commands; a level of 80 becomes param1 "80".
        DeviceCmdParameters parameters = null;
        if (value != null) {
            parameters = new DeviceCmdParameters();
            parameters.setParam1(value);
        }
        // Both listener paths dismiss it.
        showDialogSafe();
        DeviceCMDRequest request = new DeviceCMDRequest(gatewayId, device.getDeviceId(), command, parameters);
        HomeSysApplication.spiceManager.execute(request, new RequestListener<GenericResponse>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                mDialog1.dismiss();
                displayErrorToaster(e);
            }

            @Override
            public void onRequestSuccess(GenericResponse response) {
                mDialog1.dismiss();
                // A nonzero errorId shows errorDesc and skips the reload, so the controls stay as
                // the user set them.
                if (response != null && response.getErrorId() != 0) {
                    Toast.makeText(AutomationActivity.this, response.getErrorDesc(), Toast.LENGTH_LONG).show();
                    return;
                }
                performRequest(false, gatewayId);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.general_action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item opens the automation settings screen with the same slide-in animation
        // used elsewhere; other items go to the base class.
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, AutomationSettingsActivity.class));
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_automation;
    }
}

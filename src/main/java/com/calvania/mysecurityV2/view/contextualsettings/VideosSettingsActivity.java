/*
 * Lists the gateway's video devices for editing and sends the edits when the user presses back.
 * Each fetched device is cached under "device-<gatewayId>-<deviceId>", and only those whose
 * categories contain "video" are handed to CameraListAdapter. Edits are first only recorded
 * through the two-argument performDeviceUpdateRequest, which stores the device and its row holder.
 * On back, each recorded device has its values read from the holder's widgets and sent in its own
 * update request. A successful update recaches the device and leaves the screen.
 */
package com.calvania.mysecurityV2.view.contextualsettings;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.R;
import com.calvania.mysecurityV2.datav2.devices.Device;
import com.calvania.mysecurityV2.datav2.devices.DeviceSettings;
import com.calvania.mysecurityV2.datav2.devices.DeviceSettingsData;
import com.calvania.mysecurityV2.datav2.devices.Devices;
import com.calvania.mysecurityV2.datav2.response.GenericResponse;
import com.calvania.mysecurityV2.rest.DeviceUPDATERequest;
import com.calvania.mysecurityV2.rest.DevicesGETRequest;
import com.calvania.mysecurityV2.settings.HomeSysSettings;
import com.calvania.mysecurityV2.utils.ActionBarUtils;
import com.calvania.mysecurityV2.utils.BackgroundUtils;
import com.calvania.mysecurityV2.utils.Utils;
import com.calvania.mysecurityV2.view.HomeSysAbstractListActivity;
import com.calvania.mysecurityV2.view.adapters.CameraListAdapter;
import com.calvania.mysecurityV2.view.holders.CamerasSettingsHolder;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class VideosSettingsActivity extends HomeSysAbstractListActivity<DevicesGETRequest, Device, Devices> {

    private static final String TAG = VideosSettingsActivity.class.getSimpleName();
    /**
     * Matched against each device's categories in filterItems.
     */
    private static final String VIDEOS_FILTER = "video";
    private TextView noCameras;
    /**
     * Both maps are keyed by getDeviceId(). Any device in changedDevices needs an entry in holders,
     * because the update reads its widgets from there.
     */
    private Hashtable<Integer, Device> changedDevices = new Hashtable<Integer, Device>();
    private Hashtable<Integer, CamerasSettingsHolder> holders = new Hashtable<Integer, CamerasSettingsHolder>();

    public VideosSettingsActivity() {
        super(DevicesGETRequest.class);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BackgroundUtils.displayBackground(getApplicationContext(), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        ActionBarUtils.setActionBar(this, R.layout.action_bar, R.string.actionbar_settings_cameras);

        noCameras = (TextView) findViewById(R.id.nocameras);

        // Used both as the request parameter and inside the device cache keys.
        gatewayId = HomeSysSettings.getGatewayId(this);

        BackgroundUtils.displayBackground(getApplicationContext(), this);
    }

    @Override
    protected void onResume() {
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onResume();

        // Reloads devices on each resume and accepts a cached answer.
        performRequestFromOutside(true);
    }

    @Override
    protected void performRequestFromOutside(boolean fromCache) {
        performRequest(fromCache, gatewayId);
    }

    @Override
    protected BaseAdapter initListAdapter(List<Device> filteredCamerasResult) {
        return new CameraListAdapter(this, filteredCamerasResult);
    }

    @Override
    protected ListView initListView() {
        return (ListView) findViewById(R.id.videos_settings_list);
    }

    @Override
    protected List<Device> filterItems(List<Device> devices) {
        List<Device> filteredCameras = new ArrayList<Device>();

        for (Device device : devices) {
            // Every fetched device is cached, video or not, in the same key format the update
            // listener writes.
            HomeSysApplication.spiceManager.putInCache(Device.class, "device-" + String.valueOf(gatewayId) + "-" + String.valueOf(device.getDeviceId()), device);
            // Devices without "video" in their categories are cached but not listed.
            if (device.getDeviceCategories().contains(VIDEOS_FILTER)) {
                filteredCameras.add(device);
            }
        }

        return filteredCameras;
    }

    private int getSelectedSensitivity(CamerasSettingsHolder holder) {
        int radioButtonID = holder.pirLevelRG.getCheckedRadioButtonId();
        View radioButton = holder.pirLevelRG.findViewById(radioButtonID);
        // Sensitivity is the 1-based position of the checked child, so the third button gives
        // index 2 and a value of 3; with nothing checked the id is -1, no view is found,
        // indexOfChild returns -1, and the result is 0.
        return holder.pirLevelRG.indexOfChild(radioButton) + 1;
    }

    @Override
    public final void onBackPressed() {
        // Each recorded device gets its own request, and the screen closes from the listeners
        // rather than from here.
        if (changedDevices.size() > 0) {
            for (Integer deviceId : changedDevices.keySet()) {
                performDeviceUpdateRequest(changedDevices.get(deviceId));
            }
        }
        else {
            super.onBackPressed();
        }
    }

    public void performDeviceUpdateRequest(Device camera) {
        setProgressBarIndeterminateVisibility(true);
        mDialog1.show();
        DeviceSettingsData data = new DeviceSettingsData();
        DeviceSettings settings = new DeviceSettings();
        // Each value is read from the holder the adapter registered and written both into the
        // device object, which is later cached, and into the fresh settings sent to the server.
        String deviceEditName = holders.get(camera.getDeviceId()).cameraEditName.getText().toString();
        camera.getDeviceSettings().setName(deviceEditName);
        settings.setName(deviceEditName);
        int selectedSensitivity = getSelectedSensitivity(holders.get(camera.getDeviceId()));
        camera.getDeviceSettings().setSensitivity(selectedSensitivity);
        settings.setSensitivity(selectedSensitivity);
        // Detection mode is 2 when the pet box is checked and 1 otherwise; the other two boxes map
        // to 1 when checked and 0 when not.
        int detectionMode = 1;
        if (holders.get(camera.getDeviceId()).petCB.isChecked()) {
            detectionMode = 2;
        }
        camera.getDeviceSettings().setDetectionMode(detectionMode);
        settings.setDetectionMode(detectionMode);
        int enableDetection = 0;
        if (holders.get(camera.getDeviceId()).pirCB.isChecked()) {
            enableDetection = 1;
        }
        camera.getDeviceSettings().setEnableDetection(enableDetection);
        settings.setEnableDetection(enableDetection);
        int continuousRecording = 0;
        if (holders.get(camera.getDeviceId()).continuousCB.isChecked()) {
            continuousRecording = 1;
        }
        camera.getDeviceSettings().setContinuousRecording(continuousRecording);
        settings.setContinuousRecording(continuousRecording);
        // Stores the edited object again under its device id so the listener can find and cache
        // it.
        changedDevices.put(camera.getDeviceId(), camera);
        data.setDeviceSettings(settings);
        // The request and its listener use getId(), not getDeviceId(). The listener updates the
        // cache only when that id is also a key of changedDevices.
        DeviceUPDATERequest request = new DeviceUPDATERequest(gatewayId, camera.getId(), data);
        HomeSysApplication.spiceManager.execute(request, new DeviceUPDATERequestListener(true, camera.getId()));
    }

    /**
     * Records a change without any network call; the holder is kept so the later send can read the
     * row's widgets, and a repeat call for the same device replaces both entries.
     */
    public void performDeviceUpdateRequest(Device camera, CamerasSettingsHolder holder) {
        holders.put(camera.getDeviceId(), holder);
        changedDevices.put(camera.getDeviceId(), camera);
    }

    @Override
    protected void onPostRequestSuccess(Devices result) {
        // filterItems runs again here and recaches every device; its result decides whether the
        // empty-list message shows.
        List<Device> filteredCamerasResult = filterItems(result.getDevices());
        if (filteredCamerasResult == null || filteredCamerasResult.isEmpty()) {
            noCameras.setVisibility(View.VISIBLE);
        }
        else {
            noCameras.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.videos_settings;
    }

    private class DeviceUPDATERequestListener implements RequestListener<GenericResponse> {
        private boolean goBack;
        private int deviceId;

        public DeviceUPDATERequestListener(boolean goBack, int deviceId) {
            this.goBack = goBack;
            this.deviceId = deviceId;
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            mDialog1.dismiss();
            displayErrorToaster(e);
            // A failure always leaves the screen, whatever goBack holds.
            VideosSettingsActivity.super.onBackPressed();
        }

        @Override
        public void onRequestSuccess(GenericResponse response) {
            mDialog1.dismiss();
            // A null response skips the cache update but still honours goBack.
            if (response != null) {
                if (response.getErrorId() != 0) {
                    Toast.makeText(VideosSettingsActivity.this, response.getErrorDesc(), Toast.LENGTH_LONG).show();
                }
                else {
                    Device currentDevice = null;
                    if (changedDevices.containsKey(deviceId)) {
                        currentDevice = changedDevices.get(deviceId);
                    }
                    if (currentDevice != null) {
                        Utils.debugger.logDebug(TAG, "DeviceUPDATERequestListener.onRequestSuccess currentDevice id=" + deviceId + " name=" + currentDevice.getDeviceSettings().getName() + " sensitivity=" + currentDevice.getDeviceSettings().getSensitivity());
                        // Uses the same key format as filterItems.
                        HomeSysApplication.spiceManager.putInCache("device-" + String.valueOf(gatewayId) + "-" + String.valueOf(deviceId), currentDevice);
                    }
                }
            }
            if (goBack) {
                VideosSettingsActivity.super.onBackPressed();
            }
        }
    }
}

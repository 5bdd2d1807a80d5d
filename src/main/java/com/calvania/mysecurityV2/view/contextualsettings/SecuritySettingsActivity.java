/*
 * Loads the gateway's devices over the network through the base list activity and keeps only those
 * whose settings carry both partial-arm modes. It shows them in an inline adapter with two boxes
 * per detector. onCreate reads the gateway id and user level, onResume starts the load, and
 * onPostRequestSuccess toggles the no-detector text. A box click sends both boxes' current states.
 * Only an accepted answer writes them into the detector's settings, and each answer then redraws
 * the list from those settings.
 */
package com.calvania.mysecurityV2.view.contextualsettings;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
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
import com.calvania.mysecurityV2.view.HomeSysAbstractListActivity;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the gateway's detectors (devices whose settings carry both partial modes) with a box per
 * partial mode. A click sends the detector's two modes with DeviceUPDATERequest; a refused or
 * failed change puts the box back. Levels "1" and "2" only see the boxes.
 */
public class SecuritySettingsActivity extends HomeSysAbstractListActivity<DevicesGETRequest, Device, Devices> {

    private TextView noDetector;
    private boolean readOnly;

    public SecuritySettingsActivity() {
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
        // Both the gateway id and the read-only flag are set before super.onCreate runs.
        gatewayId = HomeSysSettings.getGatewayId(this);
        String userLevel = HomeSysSettings.getUserLevel(this);
        // The levels are compared as strings; any other level may edit.
        readOnly = userLevel.equals("1") || userLevel.equals("2");
        super.onCreate(savedInstanceState);
        ActionBarUtils.setActionBar(this, R.layout.action_bar, R.string.security_settings_title);
        noDetector = (TextView) findViewById(R.id.security_settings_no_detector);
        BackgroundUtils.displayBackground(getApplicationContext(), this);
    }

    @Override
    protected void onResume() {
        // The orientation is locked before super.onResume when the portrait_only resource is true.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
        // The argument is ignored by the override below.
        performRequestFromOutside(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The progress dialog is dismissed when the screen leaves the foreground, so it does not
        // outlive it.
        mDialog1.dismiss();
    }

    // The cached device list does not follow the modes changed here, so it is always read from the
    // network.
    @Override
    protected void performRequestFromOutside(boolean fromCache) {
        // fromCache is ignored; every call asks the network.
        performRequest(false, gatewayId);
    }

    @Override
    protected List<Device> filterItems(List<Device> devices) {
        List<Device> detectors = new ArrayList<Device>();
        for (Device device : devices) {
            DeviceSettings settings = device.getDeviceSettings();
            // filterItems keeps the source order; an empty or fully filtered input gives an empty
            // list, which shows the no-detector text.
            if (settings != null && settings.getPartarm1Mode() != null && settings.getPartarm2Mode() != null) {
                detectors.add(device);
            }
        }
        return detectors;
    }

    @Override
    protected void onPostRequestSuccess(Devices devices) {
        // Runs after the request completes: an empty listItems shows the no-detector text,
        // otherwise it is hidden.
        noDetector.setVisibility(listItems.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected ListView initListView() {
        return (ListView) findViewById(R.id.security_settings_list);
    }

    @Override
    protected BaseAdapter initListAdapter(List<Device> detectors) {
        return new ArrayAdapter<Device>(this, 0, detectors) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                    v = LayoutInflater.from(SecuritySettingsActivity.this).inflate(R.layout.item_security_detector, parent, false);
                }
                final Device detector = getItem(position);
                final DeviceSettings settings = detector.getDeviceSettings();
                final CheckBox part1 = (CheckBox) v.findViewById(R.id.security_detector_partarm1);
                final CheckBox part2 = (CheckBox) v.findViewById(R.id.security_detector_partarm2);
                ((TextView) v.findViewById(R.id.security_detector_name)).setText(settings.getName());
                // filterItems kept only detectors with both modes set, so these comparisons never
                // unbox null; any value other than 1 shows unchecked.
                part1.setChecked(settings.getPartarm1Mode() == 1);
                part2.setChecked(settings.getPartarm2Mode() == 1);
                part1.setEnabled(!readOnly);
                part2.setEnabled(!readOnly);
                // A click listener rather than a checked-change listener, so the setChecked calls
                // made while binding send nothing.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View box) {
                        // Both boxes are always sent, e.g. ticking part 2 while part 1 is already
                        // on sends (1, 1).
                        performDeviceUpdateRequest(detector, part1.isChecked() ? 1 : 0, part2.isChecked() ? 1 : 0);
                    }
                };
                part1.setOnClickListener(listener);
                part2.setOnClickListener(listener);
                return v;
            }
        };
    }

    /**
     * The settings sent carry only the two modes.
     */
    private void performDeviceUpdateRequest(final Device detector, final int partarm1, final int partarm2) {
        showDialogSafe();
        DeviceSettings settings = new DeviceSettings();
        settings.setPartarm1Mode(partarm1);
        settings.setPartarm2Mode(partarm2);
        DeviceSettingsData data = new DeviceSettingsData();
        data.setDeviceSettings(settings);
        DeviceUPDATERequest request = new DeviceUPDATERequest(gatewayId, detector.getDeviceId(), data);
        HomeSysApplication.spiceManager.execute(request, new RequestListener<GenericResponse>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                // The detector's settings are left untouched, so the redraw puts the clicked box
                // back.
                mDialog1.dismiss();
                displayErrorToaster(e);
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestSuccess(GenericResponse response) {
                mDialog1.dismiss();
                // A null answer counts as accepted; only a non-zero error id is refused.
                if (response != null && response.getErrorId() != 0) {
                    Toast.makeText(SecuritySettingsActivity.this, response.getErrorDesc(), Toast.LENGTH_LONG).show();
                } else {
                    // Stored only once accepted, so the redraw that follows keeps the new ticks.
                    detector.getDeviceSettings().setPartarm1Mode(partarm1);
                    detector.getDeviceSettings().setPartarm2Mode(partarm2);
                }
                // Redraws the boxes from the detector's settings: unchanged ones go back.
                listAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_security_settings;
    }
}

/*
 * Builds one settings row per camera and keeps it in a map keyed by device id, so each camera's
 * views and listeners are created once and every later getView call hands back that same view.
 * Binding copies the camera's DeviceSettings into the holder's widgets. After that, any edit to
 * the name, the sensitivity or a box calls the activity's performDeviceUpdateRequest with the
 * camera and its holder. The map is never cleared, so rows live as long as the adapter.
 */
package com.calvania.mysecurityV2.view.adapters;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calvania.mysecurityV2.R;
import com.calvania.mysecurityV2.datav2.devices.Device;
import com.calvania.mysecurityV2.datav2.devices.DeviceSettings;
import com.calvania.mysecurityV2.view.contextualsettings.VideosSettingsActivity;
import com.calvania.mysecurityV2.view.holders.CamerasSettingsHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One row per camera: name, PIR sensitivity and the PIR, pet and continuous-recording boxes. Each
 * camera keeps its own row (no recycling), because the activity reads the edited values from the
 * row's holder when back is pressed. Every edit is reported with performDeviceUpdateRequest.
 */
public class CameraListAdapter extends ArrayAdapter<Device> {

	private VideosSettingsActivity activity;
	/**
	 * Keyed by device id rather than position, so a row stays with its camera if the list order
	 * changes; devices sharing an id would share one row.
	 */
	private Map<Integer, View> rows = new HashMap<Integer, View>();

	public CameraListAdapter(VideosSettingsActivity activity, List<Device> cameras) {
		super(activity, 0, cameras);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Device camera = getItem(position);
		// convertView is ignored on purpose: handing back the kept view preserves the holder's
		// edited values and avoids attaching a second set of listeners.
		View v = rows.get(camera.getDeviceId());
		if (v != null) {
			return v;
		}
		v = LayoutInflater.from(activity).inflate(R.layout.item_camera_settings, parent, false);
		rows.put(camera.getDeviceId(), v);
		final CamerasSettingsHolder holder = new CamerasSettingsHolder();
		holder.cameraEditName = (EditText) v.findViewById(R.id.item_camera_name);
		holder.pirLevelRG = (RadioGroup) v.findViewById(R.id.item_camera_pir_level);
		holder.pirCB = (CheckBox) v.findViewById(R.id.item_camera_pir);
		holder.petCB = (CheckBox) v.findViewById(R.id.item_camera_pet);
		holder.continuousCB = (CheckBox) v.findViewById(R.id.item_camera_continuous);

		DeviceSettings settings = camera.getDeviceSettings();
		if (settings != null) {
			holder.cameraEditName.setText(settings.getName());
			Integer sensitivity = settings.getSensitivity();
			// Sensitivity is 1-based against the radio children, e.g. 3 checks child 2; null,
			// values below 1 and values above the child count leave every button unchecked.
			if (sensitivity != null && sensitivity >= 1 && sensitivity <= holder.pirLevelRG.getChildCount()) {
				((RadioButton) holder.pirLevelRG.getChildAt(sensitivity - 1)).setChecked(true);
			}
			// Integer.valueOf(1).equals(...) is false for null, so a missing flag shows unchecked;
			// the pet box below is ticked only for detection mode 2.
			holder.pirCB.setChecked(Integer.valueOf(1).equals(settings.getEnableDetection()));
			holder.petCB.setChecked(Integer.valueOf(2).equals(settings.getDetectionMode()));
			holder.continuousCB.setChecked(Integer.valueOf(1).equals(settings.getContinuousRecording()));
		}

		// Listeners are set after the values, so binding reports nothing.
		holder.cameraEditName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Fires after every keystroke, so typing a five-letter name sends five update
				// requests.
				activity.performDeviceUpdateRequest(camera, holder);
			}
		});
		holder.pirLevelRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				activity.performDeviceUpdateRequest(camera, holder);
			}
		});
		// One listener serves all three boxes and ignores which box changed, because the activity
		// reads every value from the holder.
		CompoundButton.OnCheckedChangeListener boxListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				activity.performDeviceUpdateRequest(camera, holder);
			}
		};
		holder.pirCB.setOnCheckedChangeListener(boxListener);
		holder.petCB.setOnCheckedChangeListener(boxListener);
		holder.continuousCB.setOnCheckedChangeListener(boxListener);
		return v;
	}
}

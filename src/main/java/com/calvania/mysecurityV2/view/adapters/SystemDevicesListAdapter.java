/*
 * Builds one list row per device, inflating the row layout once and caching its child views in a
 * holder stored as the view's tag, so recycled rows skip the view lookups. Each row shows the
 * device icon, the name from the device settings, a status text, and battery and signal icons.
 * Those two icons are hidden for the levels -1, -2 and 255, and otherwise chosen from the level.
 */
package com.calvania.mysecurityV2.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvania.mysecurityV2.R;
import com.calvania.mysecurityV2.datav2.devices.Battery;
import com.calvania.mysecurityV2.datav2.devices.Device;
import com.calvania.mysecurityV2.datav2.devices.Signal;
import com.calvania.mysecurityV2.utils.Utils;

import java.util.List;

public class SystemDevicesListAdapter extends ArrayAdapter<Device> {


	private final static String TAG = SystemDevicesListAdapter.class.getSimpleName();

	/**
	 * The same list that is handed to the superclass, so getView reads items by the same positions
	 * the list view uses.
	 */
	private List<Device> devicesList;

	private Context ctxt;


	public SystemDevicesListAdapter(Context context, List<Device> devicesList) {
		super(context, 0, devicesList);
		this.devicesList = devicesList;
		ctxt = context;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Device device = devicesList.get(position);

		DeviceHolder dh;

		View v = convertView;
		// Only a freshly inflated row gets a new holder. A recycled convertView already carries
		// one in its tag, and the cast below relies on every row having come through this branch.
		if(v == null) {
			v = LayoutInflater.from(ctxt).inflate(R.layout.system_device_row, parent, false);
			dh = new DeviceHolder(v);
			v.setTag(dh);
		}
		else {
			dh = (DeviceHolder) v.getTag();
		}

		ImageView icon = dh.icon;
		TextView name = dh.name;
		TextView status = dh.status;
		ImageView battery = dh.batteryLevel;
		ImageView connexion = dh.signalLevel;
		if(device.getPictoResId() != -5){
			icon.setImageResource(device.getPictoResId());
			String nameText = "";
			// If fetching the name fails, the error is logged and the row shows an empty name; the
			// row is still built.
			try{
				nameText = device.getDeviceSettings().getName();
			}
			catch(Exception e){
				Utils.debugger.logError(TAG, e.getMessage(), e);
			}

			name.setText(nameText);

			int batteryLvl = device.getBattery().getLevel();
			if(batteryLvl == -1)
			{
				Utils.debugger.logWarning(TAG, "Unknown device battery level");
				// INVISIBLE rather than GONE keeps the icon's space, so rows stay aligned whether
				// or not a level is shown.
				battery.setVisibility(View.INVISIBLE);
			}
			else if(batteryLvl == -2 || batteryLvl == 255)
			{
				// no battery level to show for this device
				battery.setVisibility(View.INVISIBLE);
			}
			else
			{
				battery.setVisibility(View.VISIBLE);
				battery.setImageResource(Battery.getBatteryIconResId(batteryLvl));
			}

			int signalLvl = device.getSignal().getLevel();
			if(signalLvl == -1)
			{
				// Same handling as the battery icon: the space is kept but nothing is drawn.
				connexion.setVisibility(View.INVISIBLE);
			}
			else if(signalLvl == -2 || signalLvl == 255)
			{
				// no signal level to show for this device
				connexion.setVisibility(View.INVISIBLE);
			}
			else
			{
				connexion.setVisibility(View.VISIBLE);
				connexion.setImageResource(Signal.getSignalIconResId(signalLvl));
			}

			status.setText(device.getDeviceStatusDesc());
			Utils.debugger.logDebug(TAG, "Device name="+nameText+" batterie lvl ="+device.getBattery().getLevel()+" signalLevel="+device.getSignal().getLevel()+" desc="+device.getDeviceStatusDesc()+" longDesc="+device.getDeviceStatusLongDesc());
			return v;
		}
		else return null;

	}

	/**
	 * Holds the row's child views, looked up once for each inflated row and reused on every later
	 * bind.
	 */
	private class DeviceHolder {
		ImageView icon, batteryLevel, signalLevel;
		TextView name, status;


		public DeviceHolder(View v) {
			icon = (ImageView) v.findViewById(R.id.iconDevice);
			name = (TextView) v.findViewById(R.id.device_name);
			status = (TextView) v.findViewById(R.id.device_info);
			batteryLevel = (ImageView) v.findViewById(R.id.deviceBattery);
			signalLevel = (ImageView) v.findViewById(R.id.deviceConnec);
		}
	}
}

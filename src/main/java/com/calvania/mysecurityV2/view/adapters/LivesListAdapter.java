/*
 * Shows each camera's name and its cached snapshot, or a placeholder image when none is cached.
 * refreshSnapshots sends one DeviceSnapshotRequest per camera through the shared spice manager.
 * Each non-null bitmap that comes back is wrapped as a drawable, stored in the application-wide
 * static map and followed by notifyDataSetChanged, which makes getView pick it up. Because the map
 * is static, snapshots outlive this adapter and are shown at once the next time a list is built.
 */
package com.calvania.mysecurityV2.view.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.R;
import com.calvania.mysecurityV2.datav2.devices.Device;
import com.calvania.mysecurityV2.rest.DeviceSnapshotRequest;
import com.calvania.mysecurityV2.utils.Utils;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

/**
 * One row per camera: its name and its last snapshot. Snapshots are fetched through the session
 * by refreshSnapshots and kept in HomeSysApplication.drawables under "live-<gateway>-<device>".
 */
public class LivesListAdapter extends ArrayAdapter<Device> {

	private static final String TAG = LivesListAdapter.class.getSimpleName();
	private Integer gatewayId;

	public LivesListAdapter(Context context, List<Device> cameras, int listId, Integer gatewayId) {
		super(context, 0, cameras);
		this.gatewayId = gatewayId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(getContext()).inflate(R.layout.item_live, parent, false);
		}
		Device camera = getItem(position);
		// A camera without settings shows an empty name.
		String name = camera.getDeviceSettings() == null ? "" : camera.getDeviceSettings().getName();
		((TextView) v.findViewById(R.id.item_live_name)).setText(name);
		Drawable snapshot = HomeSysApplication.drawables.get(getKey(camera));
		ImageView image = (ImageView) v.findViewById(R.id.item_live_snapshot);
		if (snapshot != null) {
			image.setImageDrawable(snapshot);
		} else {
			image.setImageResource(R.drawable.empty_snapshot_list);
		}
		return v;
	}

	/**
	 * Asks a new snapshot of every camera; each answer replaces the cached one and redraws the list.
	 */
	public void refreshSnapshots() {
		for (int i = 0; i < getCount(); i++) {
			// The key is computed before sending and captured by the listener, so the answer is
			// stored under the camera that was asked for.
			final String key = getKey(getItem(i));
			DeviceSnapshotRequest request = new DeviceSnapshotRequest(gatewayId, getItem(i).getDeviceId());
			HomeSysApplication.spiceManager.execute(request, new RequestListener<Bitmap>() {
				@Override
				public void onRequestFailure(SpiceException e) {
					// A failure is only logged; the row keeps its previous snapshot or the
					// placeholder.
					Utils.debugger.logError(TAG, e.getMessage(), e);
				}

				@Override
				public void onRequestSuccess(Bitmap bitmap) {
					// A null bitmap is ignored and triggers no redraw.
					if (bitmap != null) {
						HomeSysApplication.drawables.put(key, new BitmapDrawable(getContext().getResources(), bitmap));
						notifyDataSetChanged();
					}
				}
			});
		}
	}

	private String getKey(Device camera) {
		// Gateway 1 and device 7 give "live-1-7", so cameras of different gateways never share an
		// entry.
		return "live-" + gatewayId + "-" + camera.getDeviceId();
	}
}

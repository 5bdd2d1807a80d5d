/*
 * Lists the gateway's devices whose categories contain "video" and keeps their snapshots fresh
 * while the screen is in front. On each resume it asks for devices for the gateway id read in
 * onCreate. filterItems trims the result and initListAdapter wraps it in a LivesListAdapter.
 * onPostRequestSuccess then refreshes snapshots, shows or hides the empty-list message and starts
 * a one-minute repost loop on the Handler created in onCreate, which onPause removes again.
 * Tapping a row opens LivePortraitActivity with the device id and any known name, zoom and
 * recording limits as extras.
 */
package com.calvania.mysecurityV2.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvania.mysecurityV2.R;
import com.calvania.mysecurityV2.datav2.devices.Device;
import com.calvania.mysecurityV2.datav2.devices.DeviceSettings;
import com.calvania.mysecurityV2.datav2.devices.DeviceState;
import com.calvania.mysecurityV2.datav2.devices.Devices;
import com.calvania.mysecurityV2.rest.DevicesGETRequest;
import com.calvania.mysecurityV2.settings.HomeSysSettings;
import com.calvania.mysecurityV2.utils.ActionBarUtils;
import com.calvania.mysecurityV2.utils.BackgroundUtils;
import com.calvania.mysecurityV2.utils.Utils;
import com.calvania.mysecurityV2.view.adapters.LivesListAdapter;
import com.calvania.mysecurityV2.view.contextualsettings.ApplicationSettingsActivity;

import java.util.ArrayList;
import java.util.List;

public class LiveActivity extends HomeSysAbstractListActivity<DevicesGETRequest, Device, Devices>{

	private static final String TAG = LiveActivity.class.getSimpleName();

	/**
	 * Value a device's categories must contain for the device to be listed; see filterItems.
	 */
	private static final String LIVE_FILTER = "video";

	// timers
	private Handler handler;
	/**
	 * The pending snapshot refresh, kept so it can be removed in onPause and before a new one is
	 * posted.
	 */
	private Runnable runnable;
	/**
	 * Message view made visible only when listItems is null or empty after a successful request.
	 */
	private TextView noLive ;

	public LiveActivity() {
		// Gives the superclass the request class it uses to load devices.
		super(DevicesGETRequest.class);
		System.out.println("timer created");
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		// Closes the progress dialog and stops the minute refresh; the loop starts again only
		// after the next successful request.
		mDialog1.dismiss();
		handler.removeCallbacks(runnable);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		BackgroundUtils.displayBackground(getApplicationContext(), this);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Window features must be requested before the window's content is set, so this comes
		// before super.onCreate, after which findViewById can find nolive.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		
		// Read once per creation and reused by every later request and by the list adapter.
		gatewayId = HomeSysSettings.getGatewayId(this);
		
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		ActionBarUtils.setActionBar(this, R.layout.action_bar_home, R.string.actionbar_live);

		BackgroundUtils.displayBackground(getApplicationContext(), this);
		noLive = (TextView) findViewById(R.id.nolive);

		// Created on the thread running onCreate, so posted refreshes run there and may update the
		// list adapter.
		handler = new Handler();

	}

	@Override
	protected void onResume() {

		// The portrait lock is applied before super.onResume, and only when the portrait_only
		// resource is true.
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		super.onResume();
		
		// Reloads devices on each return to the foreground, passing true as the refresh flag.
		performRequestFromOutside(true);

	}

	@Override
	protected void performRequestFromOutside(boolean refresh) {
		performRequest(refresh, gatewayId);
	}

	@Override
	protected BaseAdapter initListAdapter(List<Device> result) {
		return new LivesListAdapter(LiveActivity.this, result, R.id.lives_list,
				gatewayId);
	}

	@Override
	protected ListView initListView() {
		listView = (ListView) findViewById(R.id.lives_list);
		listView.setOnItemClickListener(itemClickListener);
		
		return listView;
	}

	@Override
	protected List<Device> filterItems(List<Device> list) {
		// Builds a new list instead of removing from the input: a device whose categories contain
		// "video" is kept, one with only "sensor" is dropped, and an empty input gives an empty
		// list.
		List<Device> resultList = new ArrayList<Device>();
		for (Device item : list) {
			if (item.getDeviceCategories().contains(LIVE_FILTER)) {
				resultList.add(item);
			}
		}
		return resultList;
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			Intent intent = new Intent(LiveActivity.this,
					LivePortraitActivity.class);
			// The clicked row's device is taken from listItems at the same position.
			Device selectedItem = listItems.get(position);
			Integer deviceId = selectedItem.getDeviceId();
			Utils.debugger.logDebug(TAG,  "device id: " + deviceId );
			// deviceId is always sent; the name and both recording limits are added only when
			// non-null, and the zoom values only when a state exists, so the receiving screen must
			// cope with any of them missing.
			intent.putExtra("deviceId", deviceId);
			
			DeviceSettings settings = selectedItem.getDeviceSettings();
			if (settings != null ) {
				Utils.debugger.logDebug(TAG, "settings available");
				String name = settings.getName();
				if (name != null) {
					intent.putExtra("cameraName", name);
				}
			}
			
			DeviceState deviceState = selectedItem.getDeviceState();
			if (deviceState != null) {
				intent.putExtra("zoomLevel", deviceState.getZoomLevel());
				intent.putExtra("zoomLevelMax", deviceState.getZoomLevelMax());
				Integer recordMaxLength = deviceState.getRecordMaxLength();
				if (recordMaxLength != null) {
					intent.putExtra("videoRecordMaxLength", recordMaxLength);
				}
				Integer voiceRecordMaxLength = deviceState.getVoiceRecordMaxLength();
				if (voiceRecordMaxLength != null) {
					intent.putExtra("audioRecordMaxLength", voiceRecordMaxLength);
				}
			}
			
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

	};

	@Override
	protected void onPostRequestSuccess(Devices response) {
		((LivesListAdapter) listAdapter).refreshSnapshots();

		// The check uses listItems, and null counts as empty.
		if (listItems == null || listItems.isEmpty()){
			noLive.setVisibility(View.VISIBLE);
		}else{
			noLive.setVisibility(View.GONE);
		}

		// Each success restarts the minute loop; startLiveCountDownTimer removes the previous one
		// first.
		startLiveCountDownTimer();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.general_action_bar, menu);
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Only the settings item is handled here; other items fall through to super.
		case R.id.action_settings:
			Intent i = new Intent(LiveActivity.this,
					ApplicationSettingsActivity.class);
			startActivity(i);
			this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// refreshes the snapshots every minute
	private void startLiveCountDownTimer() {
		// Removing the old runnable first keeps one loop at a time; without it each successful
		// request would add another refresh chain.
		handler.removeCallbacks(runnable);

		runnable = new Runnable() {

			@Override
			public void run() {
				Utils.debugger.logDebug(TAG, "refreshSnapshots()");
				
				((LivesListAdapter) listAdapter).refreshSnapshots();
				// Makes the list redraw with the refreshed snapshots.
				listAdapter.notifyDataSetChanged();
				// Reposts itself, so one refresh runs every minute until onPause or the
				// next restart removes it.
				handler.postDelayed(this, DateUtils.MINUTE_IN_MILLIS);
			}

		};
		// The first timed refresh comes one minute (60000 ms) after the request succeeds, since
		// onPostRequestSuccess has just refreshed.
		handler.postDelayed(runnable, DateUtils.MINUTE_IN_MILLIS);
	}


	@Override
	protected int getContentViewId() {
		return R.layout.lives;
	}
}

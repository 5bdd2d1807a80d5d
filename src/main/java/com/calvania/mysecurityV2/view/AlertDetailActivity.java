/*
 * Shows one alert of the gateway in alertGatewayId. Each resume fetches it through the base
 * request class, and onRequestSuccess fills the text, time and video list, then sends a mark-read
 * update when the alert is new. Mark-read and delete go straight to the shared spiceManager. On
 * success both drop the cached gateway entry, and a successful delete also leaves the screen
 * through onBackPressed. The adapter is built on the activity's own videos list, so any change to
 * that list must be followed by notifyDataSetChanged.
 */
package com.calvania.mysecurityV2.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.R;
import com.calvania.mysecurityV2.datav2.alerts.Alert;
import com.calvania.mysecurityV2.datav2.gateway.Gateway;
import com.calvania.mysecurityV2.datav2.response.GenericResponse;
import com.calvania.mysecurityV2.datav2.videos.Video;
import com.calvania.mysecurityV2.rest.AlertDeleteRequest;
import com.calvania.mysecurityV2.rest.AlertGETRequest;
import com.calvania.mysecurityV2.rest.AlertUPDATERequest;
import com.calvania.mysecurityV2.settings.HomeSysSettings;
import com.calvania.mysecurityV2.utils.ActionBarUtils;
import com.calvania.mysecurityV2.utils.BackgroundUtils;
import com.calvania.mysecurityV2.view.adapters.VideosListAdapter;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

/**
 * One alert, from the list or from a push (extras alertId and gatewayId, the gateway falling back
 * to the stored one). A new alert is marked read; its videos play on a tap; delete removes it.
 */
public class AlertDetailActivity extends HomeSysAbstractRequestActivity<AlertGETRequest, Alert> {

	/**
	 * Passed unchanged as the alert key in the get, update and delete requests. It is null when
	 * the intent lacks the extra.
	 */
	private String alertId;
	// Kept apart from the shared static gatewayId: a push may name another gateway.
	private int alertGatewayId;
	private TextView alertText, alertTime;
	/**
	 * Handed to the adapter at creation and refilled in place after each load. The click handler
	 * indexes it by row position.
	 */
	private final List<Video> videos = new ArrayList<Video>();
	private VideosListAdapter videosAdapter;

	public AlertDetailActivity() {
		super(AlertGETRequest.class);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		BackgroundUtils.displayBackground(getApplicationContext(), this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		ActionBarUtils.setActionBar(this, R.layout.action_bar, R.string.actionbar_alert_detail);
		BackgroundUtils.displayBackground(getApplicationContext(), this);

		alertId = getIntent().getStringExtra("alertId");
		// The stored gateway is the default when the extra is missing. The extra must be an int,
		// as the list screen puts it.
		alertGatewayId = getIntent().getIntExtra("gatewayId", HomeSysSettings.getGatewayId(this));

		alertText = (TextView) findViewById(R.id.alert_detail_text);
		alertTime = (TextView) findViewById(R.id.alert_detail_time);

		videosAdapter = new VideosListAdapter(this, videos, R.layout.alert_videos_item);
		videosAdapter.setWhite(true);
		ListView videosList = (ListView) findViewById(R.id.alert_detail_videos);
		videosList.setAdapter(videosAdapter);
		videosList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(AlertDetailActivity.this, VideoActivity.class);
				i.putExtra("url", videos.get(position).getVideoURI().getAddress());
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		findViewById(R.id.alert_detail_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performDeleteRequest();
			}
		});
	}

	@Override
	protected void onResume() {
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
		// Reloads on every resume, so the alert is fetched again after returning from a video.
		performRequestFromOutside(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mDialog1.dismiss();
	}

	@Override
	protected void performRequestFromOutside(boolean useCache) {
		performRequest(false, alertGatewayId, alertId);
	}

	@Override
	protected void onRequestSuccess(Alert alert, Object... objects) {
		alertText.setText(alert.getAlertDesc());
		alertTime.setText(alert.getAlertTimeString());
		// Cleared first so that a reload replaces the videos instead of appending to them. A null
		// video list leaves it empty.
		videos.clear();
		if (alert.getVideos() != null) {
			videos.addAll(alert.getVideos());
		}
		videosAdapter.notifyDataSetChanged();
		// Only an explicit true sends the update; a null isNew is treated as already read.
		if (Boolean.TRUE.equals(alert.getIsNew())) {
			performMarkReadRequest();
		}
	}

	private void performMarkReadRequest() {
		AlertUPDATERequest request = new AlertUPDATERequest(alertGatewayId, alertId, false);
		HomeSysApplication.spiceManager.execute(request, new RequestListener<GenericResponse>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {
				// A failed mark-read only shows an error; the alert stays on screen.
				displayErrorToaster(spiceException);
			}

			@Override
			public void onRequestSuccess(GenericResponse response) {
				// The home badge reads the cached gateway: drop it so its new-alerts count reloads.
				HomeSysApplication.spiceManager.removeDataFromCache(Gateway.class, "gateway-" + alertGatewayId);
			}
		});
	}

	private void performDeleteRequest() {
		// Shown until either listener answers, and both paths dismiss it first.
		mDialog1.show();
		AlertDeleteRequest request = new AlertDeleteRequest(alertGatewayId, alertId);
		HomeSysApplication.spiceManager.execute(request, new RequestListener<GenericResponse>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {
				mDialog1.dismiss();
				displayErrorToaster(spiceException);
			}

			@Override
			public void onRequestSuccess(GenericResponse response) {
				mDialog1.dismiss();
				// A reply can arrive without a transport error and still carry one. A non-null,
				// nonzero errorId shows errorDesc and keeps the screen open. A null response, a
				// null errorId or errorId 0 all count as success.
				if (response != null && response.getErrorId() != null && response.getErrorId() != 0) {
					Toast.makeText(AlertDetailActivity.this, response.getErrorDesc(), Toast.LENGTH_LONG).show();
					return;
				}
				// The key is "gateway-" plus the id, for example "gateway-12" for gateway 12.
				// After dropping it the screen closes, and the list's onResume reloads the alerts.
				HomeSysApplication.spiceManager.removeDataFromCache(Gateway.class, "gateway-" + alertGatewayId);
				onBackPressed();
			}
		});
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_alert_detail;
	}
}

/*
 * Lists the user's gateways and, once one is picked, loads it and opens the home screen. The list
 * base class builds a GatewaysGETRequest from the class passed to its constructor, and onCreate
 * starts the first load with the cache allowed. Tapping a row stores the chosen id in settings and
 * fetches that gateway from the network. On success it calls preloadDataInCache for that id,
 * starts HomeActivity and finishes itself. When the screen is opened from login through the
 * "fromLogin" extra, the action bar's back button is hidden.
 */
package com.calvania.mysecurityV2.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.calvania.mysecurityV2.HomeActivity;
import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.R;
import com.calvania.mysecurityV2.datav2.gateway.Gateway;
import com.calvania.mysecurityV2.datav2.gateway.Gateways;
import com.calvania.mysecurityV2.rest.GatewayGETRequest;
import com.calvania.mysecurityV2.rest.GatewaysGETRequest;
import com.calvania.mysecurityV2.settings.HomeSysSettings;
import com.calvania.mysecurityV2.utils.ActionBarUtils;
import com.calvania.mysecurityV2.utils.BackgroundUtils;
import com.calvania.mysecurityV2.view.adapters.ListGatewayAdapter;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

public class GatewayActivity extends HomeSysAbstractListActivity <GatewaysGETRequest, Gateway, Gateways>{

	public GatewayActivity() {
		// The request class is handed up so the base activity can construct it by reflection for
		// each load.
		super(GatewaysGETRequest.class);

	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		BackgroundUtils.displayBackground(getApplicationContext(), this);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		RelativeLayout rl = ActionBarUtils.setActionBar(this, R.layout.action_bar, R.string.actionbar_settings_gateway);
		BackgroundUtils.displayBackground(getApplicationContext(), this);

		Bundle bundle = getIntent().getExtras();
		// Defaults to false when there are no extras or the key is missing.
		boolean isFirstTimeLogin = false;
		if (bundle != null) {
			isFirstTimeLogin = bundle.getBoolean("fromLogin", false);
		}
		if (isFirstTimeLogin) {
			// Coming straight from login there is no earlier screen to return to, so the back
			// button is removed.
			ImageButton back = (ImageButton) rl.findViewById(R.id.action_bar_back_btn);
			back.setVisibility(View.GONE);
		}

		// true lets the base activity return a cached gateway list under one day old instead of
		// calling the network.
		performRequest(true);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the inherited progress dialog when the screen is paused.
		mDialog1.dismiss();
	}

	@Override
	protected void onResume() {
		// The portrait lock is applied before the base onResume, as on the other screens.
		if (this.getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

	@Override
	protected ArrayAdapter<Gateway> initListAdapter(List<Gateway> listItems){
		return new ListGatewayAdapter(this, listItems);
	}

	@Override
	protected ListView initListView() {
		listView = (ListView) findViewById(R.id.listViewGateway);
		// Dividers are removed and given zero height, so rows sit flush.
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View container, final int position, final long id) {
				// The row's Gateway comes straight from the list view's adapter at the tapped
				// position.
				final Gateway gateway = (Gateway) listView.getItemAtPosition(position);
				// If a gateway was already chosen and the tapped one differs, every pending
				// request on the shared manager is cancelled, so work for the old gateway is
				// dropped.
				if (gatewayId != null && gatewayId != gateway.getGatewayId()) {
					HomeSysApplication.spiceManager.cancelAllRequests();
				}
				gatewayId = gateway.getGatewayId();
				// The choice is saved in settings before the fetch, so it is kept even if the
				// request fails.
				HomeSysSettings.setGatewayId(GatewayActivity.this, gatewayId);

				performGatewayRequest();

			}

		});

		return listView;
	}

	private void performGatewayRequest() {
		GatewayGETRequest request = new GatewayGETRequest(gatewayId);
		// ALWAYS_EXPIRED treats any cached copy as expired, so the gateway always comes from the
		// network and the result is stored under its cache key.
		HomeSysApplication.spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ALWAYS_EXPIRED, new RequestListener<Gateway>() {

			@Override
			public void onRequestFailure(SpiceException spiceException) {
				// On failure the dialog is closed and the error toasted, and the user stays on the
				// list to pick again.
				mDialog1.dismiss();
				displayErrorToaster(spiceException);
			}

			@Override
			public void onRequestSuccess(Gateway result) {
				// The content is shown before the null check, so a null result still leaves the
				// list visible with the dialog closed.
				findViewById(android.R.id.content).setVisibility(View.VISIBLE);
				if(result == null) {
					mDialog1.dismiss();
					return;
				}

				// Called with the chosen id before the home screen is started.
				preloadDataInCache(gatewayId);

				Intent it = new Intent(GatewayActivity.this, HomeActivity.class);

				startActivity(it);
				// finish removes this screen from the back stack, and the transition override
				// after it applies the push-left animation to the switch.
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	@Override
	protected int getContentViewId() {
		// Layout containing listViewGateway.
		return R.layout.gateways;
	}

}

/*
 * Lists the alerts of the stored gateway on a list screen whose request, loading dialog and list
 * state come from the shared list base class. Each resume reads the current gateway id from
 * settings and reloads. An inline ArrayAdapter builds the rows, and a tap passes that alert's id
 * and the gateway id on to the detail screen.
 */
package com.calvania.mysecurityV2.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvania.mysecurityV2.R;
import com.calvania.mysecurityV2.datav2.alerts.Alert;
import com.calvania.mysecurityV2.datav2.alerts.Alerts;
import com.calvania.mysecurityV2.rest.AlertsGETRequest;
import com.calvania.mysecurityV2.settings.HomeSysSettings;
import com.calvania.mysecurityV2.utils.ActionBarUtils;
import com.calvania.mysecurityV2.utils.BackgroundUtils;

import java.util.List;

/**
 * The gateway's alerts: text and time, new ones in bold. A tap opens the alert's details.
 */
public class AlertActivity extends HomeSysAbstractListActivity<AlertsGETRequest, Alert, Alerts> {

	/**
	 * Gives the base class the request type it uses to load the Alerts list.
	 */
	public AlertActivity() {
		super(AlertsGETRequest.class);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		BackgroundUtils.displayBackground(getApplicationContext(), this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this comes before
		// super.onCreate.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		ActionBarUtils.setActionBar(this, R.layout.action_bar_home, R.string.actionbar_alerts);
		BackgroundUtils.displayBackground(getApplicationContext(), this);
		listView.setEmptyView(findViewById(R.id.alerts_empty));
	}

	@Override
	protected void onResume() {
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
		gatewayId = HomeSysSettings.getGatewayId(this);
		// From the network: the detail screen may have just read or deleted an alert.
		performRequestFromOutside(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mDialog1.dismiss();
	}

	@Override
	protected void performRequestFromOutside(boolean useCache) {
		performRequest(false, gatewayId);
	}

	@Override
	protected ListView initListView() {
		ListView list = (ListView) findViewById(R.id.alerts_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(AlertActivity.this, AlertDetailActivity.class);
				// position indexes listItems directly. gatewayId is cast to int because the detail
				// screen reads it with getIntExtra; a long extra would not be found there, and
				// that screen would fall back to the stored gateway.
				i.putExtra("alertId", listItems.get(position).getAlertId());
				i.putExtra("gatewayId", (int) gatewayId);
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		return list;
	}

	@Override
	protected BaseAdapter initListAdapter(List<Alert> alerts) {
		return new ArrayAdapter<Alert>(this, R.layout.activity_alert_row, alerts) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row when the ListView offers one; otherwise it inflates a new
				// row without attaching it to the parent.
				View row = convertView != null ? convertView
						: LayoutInflater.from(getContext()).inflate(R.layout.activity_alert_row, parent, false);
				Alert alert = getItem(position);
				TextView text = (TextView) row.findViewById(R.id.alert_row_text);
				text.setText(alert.getAlertDesc());
				// getIsNew may be null, and only an explicit true gives bold. Both styles are set
				// each time because a recycled row keeps the typeface of the alert it last showed.
				text.setTypeface(null, Boolean.TRUE.equals(alert.getIsNew()) ? Typeface.BOLD : Typeface.NORMAL);
				((TextView) row.findViewById(R.id.alert_row_time)).setText(alert.getAlertTimeString());
				return row;
			}
		};
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_alert;
	}
}

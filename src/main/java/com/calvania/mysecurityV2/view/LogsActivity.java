/*
 * Shows up to 50 log entries for the current gateway and reloads each time the screen resumes.
 * onResume reads the gateway id from settings and passes it to performRequest through
 * performRequestFromOutside. filterItems caps the list, initListAdapter wraps it in a
 * LogListAdapter and onPostRequestSuccess toggles the no-logs message. The action bar back button
 * acts like the system back key, and the settings menu item is hidden.
 */
package com.calvania.mysecurityV2.view;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvania.mysecurityV2.R;
import com.calvania.mysecurityV2.datav2.logs.Log;
import com.calvania.mysecurityV2.datav2.logs.Logs;
import com.calvania.mysecurityV2.rest.LogsGETRequest;
import com.calvania.mysecurityV2.settings.HomeSysSettings;
import com.calvania.mysecurityV2.utils.ActionBarUtils;
import com.calvania.mysecurityV2.utils.BackgroundUtils;
import com.calvania.mysecurityV2.view.adapters.LogListAdapter;

import java.util.List;

public class LogsActivity extends HomeSysAbstractListActivity<LogsGETRequest, Log, Logs> implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Made visible only when the server reports zero logs.
	 */
	private TextView noLogs ;

	public LogsActivity() {
		super(LogsGETRequest.class);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		BackgroundUtils.displayBackground(getApplicationContext(), this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

		// requestFeature must come before the content is set, hence before super.onCreate; views
		// are looked up after it.
		super.onCreate(savedInstanceState);
		
		ActionBarUtils.setActionBar(this, R.layout.action_bar_home, R.string.actionbar_logs);

		noLogs = (TextView) findViewById(R.id.nolog);

		ImageView backBtn = (ImageView) findViewById(R.id.action_bar_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Delegates to onBackPressed so the header button and the back key behave the
				// same.
				LogsActivity.this.onBackPressed();
				
			}
		});
		BackgroundUtils.displayBackground(getApplicationContext(), this);


	}


	@Override
	protected void onPause() {

		super.onPause();
		// Closes the progress dialog when the screen leaves the foreground.
		mDialog1.dismiss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume, so a gateway id changed in settings takes effect on return.
		gatewayId = HomeSysSettings.getGatewayId(this);
		performRequestFromOutside(true);
	}

	@Override
	protected void performRequestFromOutside(boolean useCache) {
		// The useCache flag is passed through unchanged as performRequest's first argument.
		performRequest(useCache, gatewayId);
	}

	@Override
	protected BaseAdapter initListAdapter(List<Log> listItems) {
		return new LogListAdapter(LogsActivity.this, listItems, R.id.logs_list);
	}

	@Override
	protected ListView initListView() {
		return (ListView) findViewById(R.id.logs_list);
	}

	// shows at most the first 50 logs
	@Override
	protected List<Log> filterItems(List<Log> list) {
		if(list.size() > 50){
			// subList returns a view backed by the input list; with 73 logs, indices 0 to 49 are
			// kept, and 50 or fewer are returned as they are.
			return list.subList(0, 50);
		}
		return list;
	}

	@Override
	protected void onPostRequestSuccess(Logs response) {
		// Uses the server's total count, not the size of the capped list, to decide on the
		// message.
		Integer countLogs = response.getLogCount();

		if (countLogs == 0){
			noLogs.setVisibility(View.VISIBLE);
		}else{
			noLogs.setVisibility(View.GONE);
		}


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.general_action_bar, menu);

		MenuItem settingsItem = menu.findItem(R.id.action_settings);
		// The shared menu is reused with its settings item hidden, so this screen offers no
		// settings entry.
		settingsItem.setVisible(false);

		return super.onCreateOptionsMenu(menu);

	}


	@Override
	protected int getContentViewId() {
		return R.layout.logs;
	}
}

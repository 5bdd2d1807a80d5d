/*
 * Lists the stored gateway's videos through a base list class, with a VideosListAdapter that also
 * holds the check-box state. deleteMode changes what taps and the menu item do. When it is off, a
 * tap plays the video. When it is on, taps are ignored and the menu item deletes what the adapter
 * reports as checked. Deletes run in parallel and pendingDeletes counts the answers, so the list
 * reloads only after the last one.
 */
package com.calvania.mysecurityV2.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.R;
import com.calvania.mysecurityV2.datav2.response.GenericResponse;
import com.calvania.mysecurityV2.datav2.videos.Video;
import com.calvania.mysecurityV2.datav2.videos.Videos;
import com.calvania.mysecurityV2.rest.VideoDELETERequest;
import com.calvania.mysecurityV2.rest.VideosGETRequest;
import com.calvania.mysecurityV2.settings.HomeSysSettings;
import com.calvania.mysecurityV2.utils.ActionBarUtils;
import com.calvania.mysecurityV2.utils.BackgroundUtils;
import com.calvania.mysecurityV2.view.adapters.VideosListAdapter;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The gateway's recorded videos. A tap plays one; the menu's delete mode shows check boxes, and a
 * second press deletes the checked videos and reloads the list.
 */
public class VideosActivity extends HomeSysAbstractListActivity<VideosGETRequest, Video, Videos> {

	private boolean deleteMode = false;
	/**
	 * Answers still awaited from the current batch of deletes. It is set to the batch size before
	 * any request starts.
	 */
	private int pendingDeletes = 0;

	public VideosActivity() {
		super(VideosGETRequest.class);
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
		ActionBarUtils.setActionBar(this, R.layout.action_bar_home, R.string.actionbar_videos);
		BackgroundUtils.displayBackground(getApplicationContext(), this);
		listView.setEmptyView(findViewById(R.id.videos_empty));
	}

	@Override
	protected void onResume() {
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
		// Read on every resume, so a gateway switch made elsewhere applies on return.
		gatewayId = HomeSysSettings.getGatewayId(this);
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
		ListView list = (ListView) findViewById(R.id.videos_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In delete mode a tap does not open the player.
				if (deleteMode) {
					return;
				}
				Intent i = new Intent(VideosActivity.this, VideoActivity.class);
				i.putExtra("url", listItems.get(position).getVideoURI().getAddress());
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		return list;
	}

	@Override
	protected BaseAdapter initListAdapter(List<Video> videos) {
		return new VideosListAdapter(this, videos, R.layout.alert_videos_item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_videos, menu);
		// invalidateOptionsMenu in setDeleteMode runs this again, so the title switches between
		// delete and delete-checked.
		menu.findItem(R.id.action_videos_delete).setTitle(deleteMode ? R.string.videos_delete_checked : R.string.videos_delete);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_videos_delete) {
			if (deleteMode) {
				// The checked ids are copied before setDeleteMode clears the adapter's set, so the
				// requests keep them.
				performDeleteRequests(new ArrayList<String>(((VideosListAdapter) listAdapter).getToDelete()));
			}
			// A first press enters delete mode; a second press sends the deletes and leaves it.
			setDeleteMode(!deleteMode);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back first leaves delete mode and drops the selection; only a second back leaves the
		// screen.
		if (deleteMode) {
			setDeleteMode(false);
		} else {
			super.onBackPressed();
		}
	}

	private void setDeleteMode(boolean on) {
		deleteMode = on;
		VideosListAdapter adapter = (VideosListAdapter) listAdapter;
		// Entering or leaving the mode always starts from an empty selection.
		adapter.getToDelete().clear();
		adapter.showCheckBox(on);
		invalidateOptionsMenu();
	}

	/**
	 * One DELETE per checked video; the list reloads once the last one has answered.
	 */
	private void performDeleteRequests(List<String> videoIds) {
		// With nothing checked there is no dialog, no request and no reload.
		if (videoIds.isEmpty()) {
			return;
		}
		showDialogSafe();
		pendingDeletes = videoIds.size();
		for (String videoId : videoIds) {
			VideoDELETERequest request = new VideoDELETERequest(gatewayId, videoId);
			HomeSysApplication.spiceManager.execute(request, new RequestListener<GenericResponse>() {
				@Override
				public void onRequestFailure(SpiceException spiceException) {
					// A failed delete still counts as answered, so one failure shows an error but
					// does not block the reload.
					displayErrorToaster(spiceException);
					onDeleteAnswered();
				}

				@Override
				public void onRequestSuccess(GenericResponse response) {
					onDeleteAnswered();
				}
			});
		}
	}

	private void onDeleteAnswered() {
		// Only the answer that brings the count to zero reloads. With three deletes the count goes
		// 3, 2, 1, 0, and only the third answer triggers the reload.
		if (--pendingDeletes == 0) {
			performRequestFromOutside(true);
		}
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_videos;
	}
}

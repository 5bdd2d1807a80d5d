/*
 * Fills a video list with VideoView rows and manages two pieces of shared state: an
 * application-wide map from video id to thumbnail drawable, and a list of ids checked for
 * deletion. getView reuses the row and shows the cached thumbnail, or starts a one-time network
 * request whose success stores the bitmap and redraws the list. showCheckBox switches every row
 * between browse and select mode. Checked ids collect in toDelete, which the activity reads
 * through getToDelete.
 */
package com.calvania.mysecurityV2.view.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.R;
import com.calvania.mysecurityV2.datav2.videos.Video;
import com.calvania.mysecurityV2.service.HomesysBitmapRequest;
import com.calvania.mysecurityV2.settings.HomeSysSettings;
import com.calvania.mysecurityV2.utils.Utils;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Le checkbox apparait pour selectionner les videos a supprimer ;
 * les ID a supprimer sont stockes dans une Arraylist recuperee par l'activite
 */
public class VideosListAdapter extends ArrayAdapter<Video>
{


	/**
	 * The row most recently built by getView; it is overwritten on each call and only used within
	 * that call.
	 */
	private VideoView view;

	private boolean deleteContext = false;
	private boolean isWhite = false;
	/**
	 * Ids stay here across scrolling and across mode switches; showCheckBox does not clear them.
	 */
	private ArrayList<String> toDelete = new ArrayList<String>();
	private Context context;


	public VideosListAdapter(Context context, List<Video> videosList, int layoutId) {
		super(context, layoutId, videosList);
		this.context = context;
	}


	public void setWhite(boolean b){
		// Nothing is redrawn here; the new background applies as rows are next built.
		isWhite = b;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Video item = getItem(position);
		final String videoId = getItem(position).getId();

		if (convertView != null) view = (VideoView) convertView;
		else view = new VideoView(context);

		view.update(item);
		if (HomeSysApplication.drawablesVideos.containsKey(videoId) && (HomeSysApplication.drawablesVideos.get(videoId) != null)){

			view.snapshot.setImageDrawable(HomeSysApplication.drawablesVideos.get(videoId));

		}
		else {
			// A key mapped to null means a request was already started, so only a missing key
			// starts one. Putting null right after the request stops later redraws from issuing
			// the same request again.
			if (!HomeSysApplication.drawablesVideos.containsKey(videoId)) {
				performDrawablesRequest(item);
				HomeSysApplication.drawablesVideos.put(item.getId(), null);
			}
			// Requested, still loading or failed: a recycled row must not keep another video's
			// thumbnail.
			view.snapshot.setImageDrawable(context.getResources().getDrawable(R.drawable.empty_snapshot_list));
		}

		if(isWhite) view.setBackgroundColor(context.getResources().getColor(R.color.alert_videos_bg));
		else view.setBackgroundColor(Color.TRANSPARENT);

		view.setCheckboxVisible(deleteContext);
		// The listener is replaced before setChecked below. On a recycled row, the check change
		// therefore updates this video's id, not the id of the video the row showed before.
		view.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

		    @Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		        if(isChecked){
		        	// setChecked below fires this too when a recycled row takes a checked video.
		        	if(!toDelete.contains(videoId)) toDelete.add(videoId);

		        }else{
		        	toDelete.remove(videoId);
		        }
		    }
		});
		view.checkBox.setChecked(toDelete.contains(videoId));

		return view;

	}


	public void showCheckBox(boolean b){
		if (b){
			deleteContext = true;
		}
		else {
			deleteContext = false;
		}
		// Redraws all visible rows so each one picks up the new checkbox visibility.
		notifyDataSetChanged(); 
	}


	public ArrayList<String> getToDelete() {
		// Returns the adapter's own list, so any change the caller makes to it changes the
		// selection.
		return toDelete;
	}


	private void performDrawablesRequest(final Video video) {
		// The name built from the gateway id and the video id serves both as the disk file for the
		// bitmap and as the cache key below, which keeps one gateway's thumbnails apart from
		// another's.
		File cacheFile = new File(context.getCacheDir(), "THUMB_IMAGE_TEMP_VIDEO_"+HomeSysSettings.getGatewayId(context)+"_"+video.getId());

		HomesysBitmapRequest request = new HomesysBitmapRequest(video.getSnapshotURI().getAddress(), cacheFile);
		request.setPriority(SpiceRequest.PRIORITY_NORMAL);

		// A cached bitmap younger than one day is returned without a network call; an older one is
		// fetched again.
		HomeSysApplication.spiceManager.getFromCacheAndLoadFromNetworkIfExpired(request,"THUMB_IMAGE_TEMP_VIDEO_"+HomeSysSettings.getGatewayId(context)+"_"+video.getId(),DurationInMillis.ONE_DAY, new RequestListener<Bitmap>() {
			@Override
			public void onRequestFailure(SpiceException exception) {
				Utils.debugger.logError("VideosListAdapter", exception.getMessage(), exception);
			}

			@Override
			public void onRequestSuccess(Bitmap result) {
				// Replacing the null placeholder and notifying makes getView take its first branch
				// and show the thumbnail.
				HomeSysApplication.drawablesVideos.put(video.getId(), new BitmapDrawable(context.getResources(), result));
				notifyDataSetChanged();
			}
		});
	}
}

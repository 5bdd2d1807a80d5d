/*
 * A compound row view that inflates the video item layout into itself and exposes its child views
 * as package-visible fields, which the list adapter in this package reads and sets directly. A row
 * shows either the selection checkbox or the arrow, never both. update fills the texts from a
 * Video.
 */
package com.calvania.mysecurityV2.view.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvania.mysecurityV2.R;
import com.calvania.mysecurityV2.datav2.videos.Video;

public class VideoView extends RelativeLayout {

	ImageView snapshot;
	TextView name;
	TextView duration;
	TextView date;
	CheckBox checkBox;
	ImageView fleche;


	public VideoView(Context context) {
		super(context);
		inflateView(context);
	}


	private void inflateView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with this as root attaches the layout's children to this RelativeLayout, so
		// the findViewById calls below find them.
		inflater.inflate(R.layout.alert_videos_item, this);

		snapshot = (ImageView) findViewById(R.id.video_snapshot);
		fleche = (ImageView) findViewById(R.id.fleche);
		name = (TextView) findViewById(R.id.video_name);
		duration = (TextView) findViewById(R.id.video_duration);
		date = (TextView) findViewById(R.id.video_date);
		checkBox = (CheckBox) findViewById(R.id.checkbox_video);
		// The view starts in browse mode, with the arrow shown and the checkbox gone.
		checkBox.setVisibility(View.GONE);
		fleche.setVisibility(View.VISIBLE);
	}


	/**
	 * Passing true switches to select mode; the checkbox and the arrow always swap visibility
	 * together.
	 */
	public void setCheckboxVisible(boolean b){
		if (!b){
			checkBox.setVisibility(View.GONE);
			fleche.setVisibility(View.VISIBLE);
		}
		else{
			checkBox.setVisibility(View.VISIBLE);
			fleche.setVisibility(View.GONE);
		}
	}


	/**
	 * Met a jour les textviews de la view
	 */
	public void update(Video video) {
		String dateText = video.getVideoRecordTimeString();
		String durationText = getContext().getString(R.string.video_duration)+" "+video.getVideoLengthString();
		date.setText(dateText);
		duration.setText(durationText);
		name.setText(video.getVideoTitle());
		// The typeface is set in both branches so that a recycled row which showed a new video
		// does not keep a bold name for an older one.
		if(video.getIsNew()) name.setTypeface(null, Typeface.BOLD);
		else name.setTypeface(null, Typeface.NORMAL);

	}
}

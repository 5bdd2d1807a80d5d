/*
 * Plays the server's /mobile/demo.mp4 video full screen through the Vitamio player. onCreate sets
 * up the window, checks the Vitamio libraries, wires the views and then loads the URL. Preparing
 * the video starts playback and reaching its end leaves the screen. An error shows a retry button
 * that loads the same URL again. Playback stops whenever the activity stops.
 */
package com.calvania.mysecurityV2.view;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.HomeSysBaseActivity;
import com.calvania.mysecurityV2.R;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class DemoActivity extends HomeSysBaseActivity implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
	private VideoView liveVideoView;
	private ImageButton liveRetryBtn;
	private View liveLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so the no-title and fullscreen
		// flags come ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_portrait);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// If the Vitamio libraries are not ready, the method returns here and leaves the views and
		// player unset.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		initViews();
		initVideoView();
		initVideoPlayer(HomeSysApplication.baseUri+"/mobile/demo.mp4");
	}

	private void initViews() {
		liveVideoView = (VideoView) findViewById(R.id.live_portrait_video_view);
		liveLoading = findViewById(R.id.buffering_indicator);
		liveRetryBtn = (ImageButton) findViewById(R.id.live_retry_play);
		// Reaching the end of the video closes the screen as if Back were pressed.
		liveVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				onBackPressed();
			}
		});
		liveRetryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initVideoPlayer(HomeSysApplication.baseUri+"/mobile/demo.mp4");
			}
		});
	}

	private void initVideoView() {
		liveVideoView.setMediaBufferingIndicator(liveLoading);
		liveVideoView.setMediaController(new MediaController(this));
		liveVideoView.setKeepScreenOn(true);
		liveVideoView.setOnPreparedListener(this);
		liveVideoView.setOnErrorListener(this);
		// 64 * 1024 sets the player's buffer to 65536 bytes.
		liveVideoView.setBufferSize(64 * 1024);
		liveVideoView.requestFocus();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Shows the retry button, which reloads the same demo URL. The error is handled here, so
		// the player shows no dialog of its own, which would end in completion and close the screen.
		liveRetryBtn.setVisibility(View.VISIBLE);
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Playback begins only once the source is prepared, so setVideoURI alone does not play
		// anything.
		liveVideoView.start();
	}

	private void initVideoPlayer(String url) {
		Uri videoUrl = Uri.parse(url);

		liveVideoView.setVideoURI(videoUrl);
		liveVideoView.requestFocus();
	}

	@Override
	protected void onStop() {
		super.onStop();
		liveVideoView.stopPlayback();
	}
}

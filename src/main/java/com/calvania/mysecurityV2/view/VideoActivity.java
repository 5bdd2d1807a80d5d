/*
 * Plays a video stream full screen with the Vitamio player. The stream URL comes from the "url"
 * intent extra. The stream is opened with a Cookie header taken from the shared HTTP client's
 * cookie store for the stream's host. Playback starts once the player reports it is prepared.
 * Pause suspends and resume resumes the stream, stop ends playback, and performRequest restarts
 * everything by recreating the activity.
 */
package com.calvania.mysecurityV2.view;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.calvania.mysecurityV2.R;
import com.calvania.mysecurityV2.service.HomesysSpiceService;
import com.calvania.mysecurityV2.utils.Utils;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;

public class VideoActivity extends HomeSysAbstractActivity {
	protected static final int DIALOG1_KEY = 0;
	private String videoUrl;
	private VideoView mVideoView;
	private View mBufferingIndicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before super.onCreate adds content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        videoUrl = getIntent().getExtras().getString("url");

		Utils.debugger.logDebug("debug","in video activity");

        // When the check fails, the method returns before mVideoView is assigned, which is why the
        // lifecycle methods test it for null.
        if (!LibsChecker.checkVitamioLibs(this))
            return;

        mVideoView = (VideoView) findViewById(R.id.videoView);
        mBufferingIndicator = findViewById(R.id.buffering_indicator);
        Uri video = Uri.parse(videoUrl);
        // The header map is null when no cookie matches the host, and the stream is then opened
        // without a cookie.
        mVideoView.setVideoURI(video,getCookieHeader(video));
        MediaController mediaController = 	new MediaController(this);
		
		mVideoView.setMediaController(mediaController);
		
		mVideoView.setMediaBufferingIndicator(mBufferingIndicator);
		
		// Buffer size in bytes: 64 KB
		mVideoView.setBufferSize(64 * 1024);
		
		// Playback starts only once the stream is prepared, not right after the URI is set.
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				mVideoView.start();

			}
		});
		mVideoView.requestFocus();
		
		
	}

    // Builds the Cookie header for the stream from the session cookie matching the video host
    private Map<String, String> getCookieHeader(Uri uri) {

        String host = uri.getHost();
        List<Cookie> listCookies = HomesysSpiceService.getHttpClient().getCookieStore().getCookies();
        // Only the first cookie whose domain equals the host, ignoring case, is sent. A cookie set
        // for a parent domain does not match. A cookie named sid with value abc gives
        // "Cookie:sid=abc\r\n" under the "headers" key.
        for (Cookie c : listCookies) {
            if (c.getDomain().equalsIgnoreCase(host)) {
                Map<String, String> cookieHeader = new HashMap<String, String>();
                cookieHeader.put("headers", "Cookie:"+c.getName()+"="+c.getValue()+"\r\n");
                return cookieHeader;
            }
        }
        return null;
    }

	@Override
	public void onResume() {
		super.onResume();
		if(mVideoView != null){
			// Resumes the stream suspended in onPause.
			mVideoView.resume();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		mDialog1.dismiss();
		if(mVideoView != null) {
			// Suspends rather than stops, so onResume can continue the stream.
			mVideoView.suspend();
		}
	}
	@Override
	protected void onStop()
	{
		super.onStop();
		if (mVideoView != null) {
			// Stopping playback here means a later restart goes through onResume's resume call.
			mVideoView.stopPlayback();
		}
	}
	

	
	 /**
	  * Finishes with the reverse slide animation, the opposite of the push-left used to open
	  * screens.
	  */
	 public void onBackPressed() {
		 finish();
		 overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	    }

	@Override
	protected int getContentViewId() {
		return R.layout.video;
	}

	@Override
	protected void performRequest(boolean useCache, Object... parms) {
		// Playback is stopped, then recreate runs onCreate again, re-reading the URL and cookie
		// header.
		mVideoView.stopPlayback();
		recreate();

	}
}

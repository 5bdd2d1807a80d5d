// Stand-in for the Vitamio player (io.vov.vitamio), not served by any registry here: Vitamio's
// VideoView API on top of Android's VideoView. The buffering indicator shows from setVideoURI until
// the video is prepared or fails.
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

import java.util.HashMap;
import java.util.Map;

public class VideoView extends android.widget.VideoView {

	private View bufferingIndicator;
	private MediaPlayer.OnPreparedListener onPreparedListener;
	private MediaPlayer.OnErrorListener onErrorListener;

	public VideoView(Context context) {
		this(context, null);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				showBuffering(false);
				if (onPreparedListener != null) {
					onPreparedListener.onPrepared(new MediaPlayer(mp));
				}
			}
		});
		super.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
				showBuffering(false);
				return onErrorListener != null && onErrorListener.onError(new MediaPlayer(mp), what, extra);
			}
		});
	}

	@Override
	public void setVideoURI(Uri uri) {
		setVideoURI(uri, null);
	}

	/**
	 * Vitamio takes the extra request headers as one "headers" entry of "Name:value\r\n" lines;
	 * they are handed on to Android's player as a map of names to values.
	 */
	@Override
	public void setVideoURI(Uri uri, Map<String, String> headers) {
		Map<String, String> androidHeaders = null;
		if (headers != null && headers.get("headers") != null) {
			androidHeaders = new HashMap<String, String>();
			for (String line : headers.get("headers").split("\r\n")) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					androidHeaders.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
				}
			}
		}
		showBuffering(true);
		super.setVideoURI(uri, androidHeaders);
	}

	public void setMediaBufferingIndicator(View view) {
		bufferingIndicator = view;
	}

	/**
	 * Android's player picks its own buffer size.
	 */
	public void setBufferSize(int size) {
	}

	/**
	 * Android's VideoView fits the video in its bounds itself; the view is laid out again.
	 */
	public void setVideoLayout(int layout, float aspectRatio) {
		requestLayout();
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		onErrorListener = listener;
	}

	public void setOnCompletionListener(final MediaPlayer.OnCompletionListener listener) {
		super.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				listener.onCompletion(new MediaPlayer(mp));
			}
		});
	}

	private void showBuffering(boolean show) {
		if (bufferingIndicator != null) {
			bufferingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}
}

// Stand-in for the Vitamio player (io.vov.vitamio), not served by any registry here: the player
// the listeners receive, wrapping Android's MediaPlayer.
package io.vov.vitamio;

public class MediaPlayer {

	final android.media.MediaPlayer player;

	public MediaPlayer(android.media.MediaPlayer player) {
		this.player = player;
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}
}

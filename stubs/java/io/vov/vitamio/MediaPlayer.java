// Stand-in for the Vitamio SDK (not served): only the members the app calls.
package io.vov.vitamio;

/**
 * Vitamio's player as handed to listeners; the stand-in wraps the platform player.
 */
public class MediaPlayer {
	private final android.media.MediaPlayer mPlayer;

	public MediaPlayer(android.media.MediaPlayer player) {
		mPlayer = player;
	}

	/** Plays at the given speed (1.0 = normal). */
	public void setPlaybackSpeed(float speed) {
		if (android.os.Build.VERSION.SDK_INT >= 23)
			mPlayer.setPlaybackParams(mPlayer.getPlaybackParams().setSpeed(speed));
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}
}

package com.ixrorex.shouxiner.interactiveclass.module;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;

import com.ixrorex.shouxiner.interactiveclass.model.message.PauseMessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.PlayMessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.SeekMessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.StopMessageEvent;

import io.vov.vitamio.utils.Log;

import org.greenrobot.eventbus.EventBus;

/**
 * The player behind AudioPlayBackView. It takes no room on screen and plays mSrc through a
 * MediaPlayer. An action with fromSelf true came from this module's own controls, so it is also
 * posted to the other modules (filter ~type, sender type); actions from the bus are not reposted.
 */
public class AudioPlayBackSurfaceView extends View {

	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;

	/**
	 * Position to go to once the player is prepared; -1 means none.
	 */
	public long mRestorePos = -1;

	private ModuleCore mModuleCore;
	private String mSrc;
	private int mBuffer;
	private AudioPlayBackView mPlayBackView;

	private MediaPlayer mMediaPlayer = null;
	private int mCurrentState = STATE_IDLE;
	private int mTargetState = STATE_IDLE;
	private int mCurrentBufferPercentage;
	private long mSeekWhenPrepared;

	public AudioPlayBackSurfaceView(Context context) {
		super(context);
	}

	public AudioPlayBackSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Audio only: nothing to draw.
		setMeasuredDimension(0, 0);
	}

	public void setModuleInfo(ModuleCore moduleCore, String src, int buffer, AudioPlayBackView view) {
		mModuleCore = moduleCore;
		mSrc = src;
		mBuffer = buffer;
		mPlayBackView = view;
	}

	/**
	 * Opens mSrc and starts playing as soon as it is prepared.
	 */
	public void initAudio() {
		release(false);
		if (mSrc == null || mSrc.length() == 0)
			return;

		mTargetState = STATE_PLAYING;
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnPreparedListener(mPreparedListener);
			mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
			mMediaPlayer.setOnCompletionListener(mCompletionListener);
			mMediaPlayer.setOnErrorListener(mErrorListener);
			mCurrentBufferPercentage = 0;
			mMediaPlayer.setDataSource(mSrc);
			mMediaPlayer.prepareAsync();
			mCurrentState = STATE_PREPARING;
		} catch (Exception e) {
			Log.e("Unable to open content: " + mSrc, e);
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
		}
	}

	private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			mCurrentState = STATE_PREPARED;

			boolean restored = mRestorePos > 0;
			if (restored) {
				mSeekWhenPrepared = mRestorePos;
				mRestorePos = -1;
			}
			if (mSeekWhenPrepared > 0) {
				long pos = mSeekWhenPrepared;
				mSeekWhenPrepared = 0;
				mp.seekTo((int) pos);
				// The other modules follow the restored position as well.
				if (restored)
					postEvent(new SeekMessageEvent(~mModuleCore.mType, mModuleCore.mType, 0, pos));
			}
			if (mTargetState == STATE_PLAYING) {
				mp.start();
				mCurrentState = STATE_PLAYING;
			}
		}
	};

	private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			mCurrentBufferPercentage = percent;
		}
	};

	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			mCurrentState = STATE_PLAYBACK_COMPLETED;
			mTargetState = STATE_PLAYBACK_COMPLETED;
		}
	};

	private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.e("audio playback error: " + what + "," + extra);
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			return true;
		}
	};

	private boolean isInPlaybackState() {
		return mMediaPlayer != null && mCurrentState != STATE_ERROR
				&& mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING;
	}

	private void postEvent(Object event) {
		if (mModuleCore != null)
			EventBus.getDefault().post(event);
	}

	public void start(boolean fromSelf) {
		if (mMediaPlayer == null && mCurrentState != STATE_ERROR) {
			// stop() released the player: open the source again.
			initAudio();
		} else if (isInPlaybackState()) {
			mMediaPlayer.start();
			mCurrentState = STATE_PLAYING;
		}
		mTargetState = STATE_PLAYING;

		if (fromSelf)
			postEvent(new PlayMessageEvent(~mModuleCore.mType, mModuleCore.mType, getCurrentPosition()));
	}

	public void pause(boolean fromSelf) {
		if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mCurrentState = STATE_PAUSED;
		}
		mTargetState = STATE_PAUSED;

		if (fromSelf)
			postEvent(new PauseMessageEvent(~mModuleCore.mType, mModuleCore.mType, getCurrentPosition()));
	}

	public void seekTo(long pos, boolean fromSelf) {
		if (isInPlaybackState()) {
			mMediaPlayer.seekTo((int) pos);
			mSeekWhenPrepared = 0;
		} else {
			mSeekWhenPrepared = pos;
		}

		if (fromSelf)
			postEvent(new SeekMessageEvent(~mModuleCore.mType, mModuleCore.mType, 0, pos));
	}

	public void stop(boolean fromSelf) {
		release(true);

		if (fromSelf)
			postEvent(new StopMessageEvent(~mModuleCore.mType, mModuleCore.mType, 0));
	}

	public long getDuration() {
		if (isInPlaybackState())
			return mMediaPlayer.getDuration();
		return -1;
	}

	public long getCurrentPosition() {
		if (isInPlaybackState())
			return mMediaPlayer.getCurrentPosition();
		return 0;
	}

	public int getBufferPercentage() {
		if (mMediaPlayer != null)
			return mCurrentBufferPercentage;
		return 0;
	}

	public boolean isPlaying() {
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}

	/**
	 * Frees the player; with cleartargetstate the wish to play is dropped as well.
	 */
	public void release(boolean cleartargetstate) {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mCurrentState = STATE_IDLE;
			if (cleartargetstate)
				mTargetState = STATE_IDLE;
		}
	}
}

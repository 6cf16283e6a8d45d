/*
 * Plays local audio files through one MediaPlayer per request, wrapped in Task objects, and
 * reports state to one bound listener. play releases the current task, queues a new one and
 * prepares it on a background thread. onPrepared starts only the last queued task; every other
 * task is released and removed. While playing, a Timer reports position and duration every 500 ms.
 * The isCancel flag is shared by all tasks: stop and Task.release set it, and play clears it so
 * that a fresh prepare is not skipped. play and stop hold mPlayLock, but the MediaPlayer callbacks
 * run without it.
 */
package com.lanratix.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 播放管理器<br>
 * <br>
 * 1.实现播放,停止,进度控制(通过TimerTask来定时获取MediaPlayer进度)<br>
 * 2.支持回调UI控制,如Preparing, Playing, Stoped等<br>
 * <br>
 */
public class PlayerUtil {

	private static final String TAG = "PlayerUtil";

	private static final PlayerUtil sPlayer = new PlayerUtil();
	private Lock mPlayLock = new ReentrantLock();

	private PlayerUtil() {
	}

	public static PlayerUtil getInstance() {
		return sPlayer;
	}

	/** UI控制接口 */
	private IPlayerListener mListener;

	/**
	 * 绑定UI控制接口
	 */
	public void bindListener(IPlayerListener listener) {
		// Ignores null and the listener already bound. When replacing a listener, the old one gets
		// STOPED before the new one gets PREPARING.
		if (listener != null && listener != mListener) {
			if (mListener != null) {
				_onChange(IPlayerListener.PLAYER_STATE_STOPED, 0, 0);
			}
			mListener = listener;
			_onChange(IPlayerListener.PLAYER_STATE_PREPARING, 0, 0);
		}
	}

	/**
	 * 解绑UI接口
	 */
	public void unbindListener(IPlayerListener listener) {
		// If the given listener is the bound one, it receives STOPED twice, once directly and once
		// through _onChange, before it is cleared.
		if (listener != null) {
			listener.onChange(IPlayerListener.PLAYER_STATE_STOPED, 0, 0);
		}
		if (listener == mListener) {
			_onChange(IPlayerListener.PLAYER_STATE_STOPED, 0, 0);
			mListener = null;
		}
	}

	/**
	 * 是否正在播放某个URL
	 * 
	 * @param url
	 *            url
	 */
	public boolean isPlayingUrl(String url) {
		// Parsed as (url != null && mCurrentTask != null) ? equals : false, so it is false
		// whenever nothing is current.
		return url != null && mCurrentTask != null ? url
				.equals(mCurrentTask.mUrl) : false;
	}

	/**
	 * Holds every task created by play until it is removed; onPrepared treats the last element as
	 * the only task allowed to start.
	 */
	private final LinkedList<Task> mQueue = new LinkedList<Task>();
	private Task mCurrentTask;

	/**
	 * 播放
	 * 
	 * @param url
	 *            播放地址
	 */
	public void play(final String url) {
		try {
			mPlayLock.lock();
			// Task.release below sets isCancel to true again, which is why it is cleared a second
			// time after the release.
			if (isCancel)
				isCancel = false;
			_onChange(IPlayerListener.PLAYER_STATE_PREPARING, 0, 0);

			/*
			 * 取消上一次的进度定时器
			 */
			cancelTimer();

			if (mCurrentTask != null) {
				try {
					mCurrentTask.release();
				} catch (IllegalStateException e) {

				}
				mCurrentTask = null;
			}
			// Without this reset, the new task's prepare thread would see isCancel set by the
			// release above and skip setDataSource.
			isCancel = false;

			Task task = new Task();

			task.mPlayer = new MediaPlayer();
			task.mPlayer.setOnPreparedListener(mPreparedListener);
			task.mPlayer.setOnErrorListener(mErrorListener);
			task.mPlayer.setOnCompletionListener(mCompletionListener);

			task.mUrl = url;

			mCurrentTask = task;
			mQueue.add(task);

			// Preparation runs asynchronously. The clearQueue call that follows drops tasks whose
			// player was already released, such as the one released above, while the new task
			// stays queued because its player is non-null.
			task.startPrepare();

			clearQueue();

		} finally {

			mPlayLock.unlock();
		}
	}

	/** 清理队列 */
	private void clearQueue() {
		if (mQueue.size() > 0) {
			ArrayList<Task> tmp = new ArrayList<Task>();
			for (Task t : mQueue) {
				if (t.mPlayer == null) {
					tmp.add(t);
				}
			}
			if (tmp.size() > 0) {
				mQueue.removeAll(tmp);
			}
		}
	}

	private void _onChange(int status, long current, long totle) {
		if (mListener != null) {
			mListener.onChange(status, current, totle);
		}
	}

	/**
	 * State codes passed to onChange, together with the current position and total duration in
	 * milliseconds; the non-playing states send 0, 0.
	 */
	public interface IPlayerListener {
		int PLAYER_STATE_PREPARING = 0x00;
		int PLAYER_STATE_PLAYING = 0x01;
		int PLAYER_STATE_PAUSED = 0x02;
		int PLAYER_STATE_STOPED = 0x03;
		int PLAYER_STATE_FINISHED = 0x04;

		void onChange(int state, long current, long totle);

		void onFinished();
	}

	private class Task {
		MediaPlayer mPlayer;
		String mUrl;

		/**
		 * mUrl is opened as a local file path. The data source is set from its file descriptor
		 * before the stream is closed, and prepare() runs synchronously on this thread, after
		 * which mPreparedListener fires. A failure reports STOPED only if this task is still
		 * current.
		 */
		public void startPrepare() {
			_onChange(IPlayerListener.PLAYER_STATE_PREPARING, 0, 0);
			new Thread() {
				public void run() {
					if (TextUtils.isEmpty(mUrl)) {
						_onChange(IPlayerListener.PLAYER_STATE_STOPED, 0, 0);
					} else {
						try {
							if (mPlayer != null && !isCancel) {
								FileInputStream fis = new FileInputStream(
										new File(mUrl));
								try {
									mPlayer.setDataSource(fis.getFD());
								} finally {
									fis.close();
								}
								mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
								mPlayer.prepare();
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (Task.this == mCurrentTask) {
								_onChange(IPlayerListener.PLAYER_STATE_STOPED, 0, 0);
							}
						}
					}
				}
			}.start();
		}

		/**
		 * Starts progress polling immediately and then every PROGRESS_INTERVAL ms; play and stop
		 * cancel the timer through cancelTimer.
		 */
		public void start() {
			isPlay = true;
			mPlayer.start();
			/**
			 * 进度更新
			 */
			mTimer = new Timer();
			mTimer.scheduleAtFixedRate(new UpdateProgressTask(mPlayer), 0,
					PROGRESS_INTERVAL);

		}

		/**
		 * Sets the shared isCancel flag, so any other task still waiting to prepare skips its data
		 * source too. After this call mPlayer is null, which marks the task for clearQueue.
		 */
		public void release() {
			if (mPlayer != null) {
				isCancel = true;
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}
		}
	}

	/** 缓存定时器，防止被竞争 */
	private Timer mTimer = null;

	private void cancelTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/** 更新进度 频率 */
	private static final int PROGRESS_INTERVAL = 500;
	/** 进度更新 */
	private final class UpdateProgressTask extends TimerTask {

		private MediaPlayer player;

		public UpdateProgressTask(MediaPlayer player) {
			this.player = player;
		}

		@Override
		public void run() {
			try {
				// Reports only while playing. Exceptions are swallowed, for example those from a
				// player that was released before the timer was cancelled.
				if (player.isPlaying()) {
					_onChange(IPlayerListener.PLAYER_STATE_PLAYING,
							player.getCurrentPosition(), player.getDuration());
				}
			} catch (Exception e) {
			}
		}
	}
	private boolean isCancel = false;
	private boolean isPlay = false;
	/**
	 * The current task reports STOPED and then FINISHED, and is released. Any other task is
	 * released and removed. onFinished is called in both cases.
	 */
	private OnCompletionListener mCompletionListener = new OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			Task task = findTaskByPlayer(mp);
			if (task == mCurrentTask) {
				_onChange(IPlayerListener.PLAYER_STATE_STOPED, 0, 0);
				_onChange(IPlayerListener.PLAYER_STATE_FINISHED, 0, 0);
				cancelTimer();

				// UI回调
				mCurrentTask.release();
				mCurrentTask = null;
			} else {
				// 异步Task
				task.release();
				mQueue.remove(task);
			}
			if (mListener != null) {
				mListener.onFinished();
			}
		}
	};
	private OnPreparedListener mPreparedListener = new OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			Task task = findTaskByPlayer(mp);
			Task last = mQueue.getLast();
			// Only the newest queued task may play. If stop() ran during preparation, isCancel
			// blocks start, but the task still becomes current.
			if (task == last) {

				// UI回调
				mCurrentTask = task;
				if (!isCancel)
					task.start();
			} else {
				// 异步Task
				task.release();
				mQueue.remove(task);
			}
		}
	};

	/**
	 * Returning true marks the error as handled, so MediaPlayer does not then call the completion
	 * listener.
	 */
	private OnErrorListener mErrorListener = new OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Task task = findTaskByPlayer(mp);
			if (task == mCurrentTask) {
				cancelTimer();
				_onChange(IPlayerListener.PLAYER_STATE_STOPED, 0, 0);
				mCurrentTask = null;
			}
			task.release();
			mQueue.remove(task);
			return true;
		}
	};

	/**
	 * Matches by reference and returns null when the player is not in the queue.
	 */
	private Task findTaskByPlayer(MediaPlayer player) {
		for (Task t : mQueue) {
			if (t.mPlayer == player) {
				return t;
			}
		}
		return null;
	}

	/**
	 * 停止播放
	 */
	public void stop() {
		try {
			mPlayLock.lock();
			// Setting isCancel keeps a task that is still preparing from starting when onPrepared
			// fires. The released task stays queued until the next clearQueue.
			isCancel = true;
			_onChange(IPlayerListener.PLAYER_STATE_STOPED, 0, 0);
			cancelTimer();

			if (mCurrentTask != null) {
				try {
					mCurrentTask.release();
				} catch (IllegalStateException e) {

				}
				mCurrentTask = null;
			}
		} finally {

			mPlayLock.unlock();
		}

	}
}

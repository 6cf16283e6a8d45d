/*
 * Audio playback control bar that wraps an AudioPlayBackSurfaceView found in its inflated layout
 * and passes every play, pause, seek, stop and query call to it. A Handler runs two
 * self-rescheduling loops: one refreshes the seek bar, time labels and play/pause icon about once
 * a second, and one posts a TimerMessageEvent with the current position every 100 ms. Construction
 * starts both loops. initModule then builds the ModuleCore, configures the surface view and
 * registers on the EventBus. From then on, Play, Pause, Seek and Stop events that pass
 * Filter.canProcess drive the player. destroyModule unregisters, cancels both loops and releases
 * the player.
 */
package com.ixrorex.shouxiner.interactiveclass.module;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.ActivityBase;
import com.ixrorex.shouxiner.interactiveclass.model.Metadata;
import com.ixrorex.shouxiner.interactiveclass.model.message.PauseMessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.PlayMessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.SeekMessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.StopMessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.TimerMessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.inner.HasPlayerEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.inner.RestorePositionEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.inner.ShowTitleBarEvent;
import com.ixrorex.shouxiner.util.ScreenUtil;
import com.ixrorex.shouxiner.util.UnitUtil;
import com.ixrorex.shouxiner.view.IcomoonTextView;

import io.vov.vitamio.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioPlayBackView extends RelativeLayout implements Module{

	public Activity mActivity;
	public ModuleCore mModuleCore = null;

	private View mRoot;
	private Context mContext;
	private IcomoonTextView mPauseButton;
	private SeekBar mProgress;
	private TextView mEndTime;
	private TextView mCurrentTime;
	private AudioManager mAM;
	private boolean mDragging;
	private static final int UPDATE_PROGRESS = 1;
	private static final int UPDATE_TIMER = 2;

	private boolean isClear = false;

	/**
	 * Both loops re-post their own message after handling it, so each keeps running until its
	 * messages are removed with removeMessages.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UPDATE_PROGRESS:

					long pos = setProgress();
					Log.e("ZC", "update progress: " + pos);
					msg = obtainMessage(UPDATE_PROGRESS);
					// The delay lands the next refresh on the next whole second of playback: at
					// position 2350 ms it waits 1000 - 350 = 650 ms. When setProgress returns 0
					// (while dragging or cleared), the delay is a full 1000 ms.
					sendMessageDelayed(msg, 1000 - (pos % 1000));
					updatePausePlay();
					break;
				case UPDATE_TIMER: {
					Log.e("ZC", "update pos: " + getCurrentPosition());
					// The first argument is the bitwise complement of the module type and the
					// second is the type itself. The position is re-read for each event, every 100
					// ms.
					TimerMessageEvent timerEvent = new TimerMessageEvent(~mModuleCore.mType,
							mModuleCore.mType, 0, getCurrentPosition());
					EventBus.getDefault().post(timerEvent);
					msg = obtainMessage(UPDATE_TIMER);
					sendMessageDelayed(msg, 100);
				}
				break;
			default:
				break;
			}
		}
	};

	public AudioPlayBackView(Context context) {
		super(context);
		mContext = context;
		mAM = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		initView();
	}

	public AudioPlayBackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mAM = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		initView();
	}

	private void initView() {
		mRoot = LayoutInflater.from(mContext).inflate(
				R.layout.view_audio_playback_controller, null);
		bindViews(mRoot);
		addView(mRoot);
		// When hosted by an Activity, the hardware volume keys adjust the music stream this player
		// uses.
		if (mContext instanceof Activity) {
			((Activity) mContext).setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
		// Both loops start before initModule has run.
		mHandler.sendEmptyMessage(UPDATE_PROGRESS);
		mHandler.sendEmptyMessage(UPDATE_TIMER);
	}

	private void bindViews(View convertView) {
		mPauseButton = (IcomoonTextView) convertView
				.findViewById(R.id.mediacontroller_play_pause);
		if (mPauseButton != null) {
			mPauseButton.requestFocus();
			mPauseButton.setOnClickListener(mPauseListener);
		}

		mProgress = (SeekBar) convertView
				.findViewById(R.id.mediacontroller_seekbar);
		if (mProgress != null) {
			if (mProgress instanceof SeekBar) {
				SeekBar seeker = mProgress;
				seeker.setOnSeekBarChangeListener(mSeekListener);
			}
			// With a maximum of 1000, bar progress is measured in thousandths of the duration;
			// setProgress and the seek listener both rely on this scale.
			mProgress.setMax(1000);
		}

		mEndTime = (TextView) convertView
				.findViewById(R.id.mediacontroller_time_total);
		mCurrentTime = (TextView) convertView
				.findViewById(R.id.mediacontroller_time_current);

		// The surface view sits inside the inflated controller layout, and every playback method
		// below delegates to it.
		mSurfaceView = (AudioPlayBackSurfaceView) convertView
				.findViewById(R.id.surface_view);
	}

	@Override
	public void initModule(ActivityBase activity, Metadata metadata) {
		mActivity = activity;
		initModule(metadata);
	}

	public int mDurationI;
	public String mSrc;
	public int mBuffer;
	public AudioPlayBackSurfaceView mSurfaceView;
	@Override
	public void initModule(Metadata metadata) {
		// The ModuleCore holds the type and the metadata's message filter; Filter.canProcess
		// checks each incoming bus event against it.
		mModuleCore = new ModuleCore(32768L, metadata.message_filter);
		mDurationI = metadata.duration;
		mSrc = metadata.src;
		mBuffer = metadata.buffer;
		setVisibility(VISIBLE);
		mSurfaceView.setModuleInfo(mModuleCore, mSrc, mBuffer, this);
		mSurfaceView.initAudio();
		// Registration happens only after the surface view has its source and audio set up, so
		// incoming bus events reach a configured player.
		EventBus.getDefault().register(this);
		EventBus.getDefault().post(new HasPlayerEvent());
	}

	@Override
	public void destroyModule() {
		// Unregistering first stops bus events from restarting playback while the loops are
		// cancelled and the player is released.
		EventBus.getDefault().unregister(this);
		mHandler.removeMessages(UPDATE_PROGRESS);
		mHandler.removeMessages(UPDATE_TIMER);
		release(true);
	}

	/**
	 * Returns the fixed 36 dp bar height, converted to pixels.
	 */
	public static int getViewHeight() {
		return (int) UnitUtil.dip2px(36);
	}

	private void updatePausePlay() {
		if (mRoot == null || mPauseButton == null)
			return;
		if (isPlaying())
			mPauseButton.setText(mContext.getString(R.string.player_pause));
		else
			mPauseButton.setText(mContext.getString(R.string.player_play));
	}

	private void doPauseResume() {
		if (isPlaying())
			pause(true);
		else{
			// Resuming resets isClear so setProgress shows the real position again.
			isClear = false;
			start(true);
		}
		updatePausePlay();
	}

	/**
	 * Returns 0 without touching the bar while the user drags, so the thumb is not pulled back.
	 * When isClear is set, the bar and label show position 0. Example: position 45000 with
	 * duration 180000 gives 1000*45000/180000 = 250. The buffer percentage (0 to 100) is
	 * multiplied by 10 to match the 0 to 1000 scale.
	 */
	private long setProgress() {
		if (mDragging)
			return 0L;
		long position = 0L;
		if (!isClear){
			position = getCurrentPosition();
		}
		long duration = getDuration();
		if (mProgress != null) {
			// getDuration returns -1 without a surface view, and 0 or less skips the primary bar
			// update.
			if (duration > 0) {
				// use long to avoid overflow
				long pos = 1000L * position / duration;
				io.vov.vitamio.utils.Log.e("position: " + position);
				io.vov.vitamio.utils.Log.e("bar position: " + pos);
				mProgress.setProgress((int) pos);
			}
			int percent = getBufferPercentage();
			mProgress.setSecondaryProgress(percent * 10);
		}

		if (mEndTime != null)
			mEndTime.setText(StringUtils.generateTime(duration));
		if (mCurrentTime != null)
			mCurrentTime.setText(StringUtils.generateTime(position));
		
		io.vov.vitamio.utils.Log.e("setProgress duration: " + duration);

		return position;
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (mPauseButton != null)
			mPauseButton.setEnabled(enabled);
		if (mProgress != null)
			mProgress.setEnabled(enabled);
		super.setEnabled(enabled);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void playVideo(PlayMessageEvent msg) {
		// Events are dropped before initModule creates the core or when the filter rejects them.
		// fromSelf false marks the action as coming from outside this view.
		if (mModuleCore == null || !Filter.canProcess(msg, mModuleCore))
			return;
		start(false);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void pauseVideo(PauseMessageEvent msg) {
		if (mModuleCore == null || !Filter.canProcess(msg, mModuleCore))
			return;
		pause(false);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void seekVideo(SeekMessageEvent msg) {
		if (mModuleCore == null || !Filter.canProcess(msg, mModuleCore))
			return;
		seekTo(msg.pos, false);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void stopVideo(StopMessageEvent msg) {
		if (mModuleCore == null || !Filter.canProcess(msg, mModuleCore))
			return;
		stop(false);

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRestorePos(RestorePositionEvent event){
		if(mSurfaceView != null){
			// Logs the previous restore position before it is replaced. The surface view reads
			// mRestorePos itself.
			io.vov.vitamio.utils.Log.e("onRestorePos: " + mSurfaceView.mRestorePos);
			mSurfaceView.mRestorePos = event.mPosition;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// A touch in the top fifth of the screen asks for the title bar. The event is still passed
		// to normal interception, and the screen height comes from mActivity set in initModule.
		if(event.getRawY() >= 0 && event.getRawY() < ScreenUtil.getScreenHeight(mActivity) / 5){
			ShowTitleBarEvent msg = new ShowTitleBarEvent();
			EventBus.getDefault().post(msg);
		}
		return super.onInterceptTouchEvent(event);
	}

	private android.view.View.OnClickListener mPauseListener = new View.OnClickListener() {
		public void onClick(View v) {
			doPauseResume();
		}
	};

	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStartTrackingTouch(SeekBar bar) {
			mDragging = true;
			// The refresh loop pauses and the music stream is muted while dragging, so the bar is
			// not overwritten and scrubbing stays silent.
			mHandler.removeMessages(UPDATE_PROGRESS);

			mAM.setStreamMute(AudioManager.STREAM_MUSIC, true);
		}

		public void onProgressChanged(SeekBar bar, int progress,
				boolean fromuser) {
			if (!fromuser) {
				// We're not interested in programmatically generated changes to
				// the progress bar's position.
				return;
			}
			long duration = getDuration();
			// Only the time label follows the thumb during a drag: duration 200000 ms at progress
			// 300 shows 60000 ms. The actual seek waits for release.
			long newposition = (duration * progress) / 1000L;
			String time = StringUtils.generateTime(newposition);
			if (mCurrentTime != null)
				mCurrentTime.setText(time);
		}

		public void onStopTrackingTouch(SeekBar bar) {
			// Removing pending refreshes before scheduling one keeps a single refresh chain,
			// restarted one second after the seek.
			seekTo((getDuration() * bar.getProgress()) / 1000L, true);
			mHandler.removeMessages(UPDATE_PROGRESS);
			mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
			mDragging = false;
			mHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 1000);
		}
	};
	
	/**
	 * While true, setProgress reports position 0; doPauseResume sets it back to false when
	 * playback resumes.
	 */
	public void setClear(boolean isClear){
		this.isClear = isClear;
	}

	/**
	 * Takes a value on the bar's 0 to 1000 scale.
	 */
	public void setProgres(int progress){
		mProgress.setProgress(progress);
	}

	public void start(boolean fromSelf){
		if (mSurfaceView != null) {
			mSurfaceView.start(fromSelf);
		}
	}

	public void pause(boolean fromSelf){
		if (mSurfaceView != null) {
			mSurfaceView.pause(fromSelf);
		}

	}

	public void seekTo(long pos, boolean fromSelf){
		if (mSurfaceView != null) {
			mSurfaceView.seekTo(pos, fromSelf);
			if(pos == getDuration()){
				io.vov.vitamio.utils.Log.e("should finish");
			}
		}

		
		io.vov.vitamio.utils.Log.e("pos : " + pos);
		io.vov.vitamio.utils.Log.e("duration : " + getDuration());
	}

	public void stop(boolean fromSelf){
		if (mSurfaceView != null) {
			mSurfaceView.stop(fromSelf);
		}

	}

	public long getDuration(){
		if (mSurfaceView != null) {
			return mSurfaceView.getDuration();
		}
		// -1 signals no player; setProgress treats any duration of 0 or less as unknown.
		return -1;
	}

	public long getCurrentPosition(){
		if (mSurfaceView != null) {
			return mSurfaceView.getCurrentPosition();
		}
		return 0;
	}

	public int getBufferPercentage(){
		if (mSurfaceView != null) {
			return mSurfaceView.getBufferPercentage();
		}
		return 0;
	}

	public boolean isPlaying(){
		if (mSurfaceView != null) {
			return mSurfaceView.isPlaying();
		}
		return false;
	}

	private void release(boolean cleartargatestate){
		if (mSurfaceView != null) {
			mSurfaceView.release(cleartargatestate);
		}

	}

	/**
	 * With onlyTimer true, only the position-broadcast loop stops and the progress refresh keeps
	 * running.
	 */
	public void removeTimerMsg(boolean onlyTimer){
		if(mHandler != null){
			if(!onlyTimer) {
				mHandler.removeMessages(UPDATE_PROGRESS);
			}
			mHandler.removeMessages(UPDATE_TIMER);
		}

	}

	/**
	 * Each call adds one more pending message per loop, so pairing it with removeTimerMsg keeps
	 * one chain of each.
	 */
	public void startTimerMsg(){
		if (mHandler != null) {
			mHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 500);
			mHandler.sendEmptyMessageDelayed(UPDATE_TIMER, 500);
		}
	}
}

/*
 * Records a voice clip while the user holds a button and reports the result to subclasses through
 * abstract hooks. A touch-down runs startRecord, which creates a file, acquires a wake lock and
 * starts AudioEngine with a listener; release or cancel runs stopRecord, which marks short presses
 * as errors. The engine's finish callback then calls onRecordError or recordComplete depending on
 * mRecordError, while elapsed-time callbacks go through mHandler to update the countdown text.
 * startRecord and stopRecord change shared state under recordLock.
 */
package com.lanratix.shouxinparent.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alravan.audioengine.AudioEngine;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.ui.view.VoiceView;
import com.lanratix.util.FileUtil;
import com.lanratix.util.SystemUtil;

import java.io.File;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/** 语音录制的抽象基类 */
public abstract class BaseVoiceRecordActivity extends BaseFragmentActivity {
	
	/**
	 * True between a successful startRecord and the next stopRecord; touch-up, cancel and
	 * onDestroy only stop a recording while it is set.
	 */
	protected boolean isRecording = false;
	/** 语音录制的秒数 */
	protected int mRecordTime;
	/** 根据录音传过来的音量波动 */
	private VoiceView mVoiceView;
	/** 过短录音的提示 */
	private ImageView mIvRecordError;
	/** 语音录制时间显示 */
	private TextView mRecordSec;
	/**
	 * Written by stopRecord before the engine is stopped, so the finish callback can choose
	 * between onRecordError and recordComplete.
	 */
	protected boolean mRecordError;
	private DelayImage mDelayImageThread;
	protected View mRecordLayout;
	protected TextView mTvRecord;
	/** 过短录音提示的显示时长（毫秒） */
	private static final int DELAY_IMAG = 500;
	private View mRecordView;
	private AudioEngine mAudioEngine;
	private File audioRecordFile;
	private Lock recordLock = new ReentrantLock();
	private AudioEngine.RecordingListener mOnVoiceListener;
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Length limit handed to the engine, and the starting value of the on-screen countdown.
	 */
	private static final int RECORD_LENGTH = 60;
	private static final int MSG_RECORD_LENGTH = 6;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_record);
		setupViews();
		// The wake lock is created once here, then acquired for each recording and released on
		// each stop.
		createWakeLock();
		mDelayImageThread = new DelayImage();
	}

	@Override
	public void onDestroy() {
		if (isRecording) {
			isRecording = false;
			stopRecord(true);
		}
		super.onDestroy();
	}

	/**
	 * 录音开关，录音监听和设置时间
	 */
	private void setupViews() {
		mRecordLayout = findViewById(R.id.layout_record_btn);
		mTvRecord = (TextView) findViewById(R.id.btn_record);
		mRecordView = findViewById(R.id.chat_list_voice_record);
		mIvRecordError = (ImageView) findViewById(R.id.img_rcd_error);
		mRecordSec = (TextView) findViewById(R.id.record_second);
		mVoiceView = (VoiceView) findViewById(R.id.img_recording);
		mRecordLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mRecordError = false;
					mRecordTime = 0;
					// Playback is stopped through the subclass hook before a new recording starts.
					onStopPlayVoice();
					startRecord(ev);
					mRecordLayout.setBackgroundResource(R.drawable.btn_record_record2press);
					onRecordStart();
					break;

				case MotionEvent.ACTION_UP:
					if (isRecording) {
						isRecording = false;
						// A press held at least 1500 ms is kept. A shorter one is flagged as an
						// error; for example, a release after 1 s calls stopRecord(true) and shows
						// the short-recording hint.
						if (ev.getEventTime() - ev.getDownTime() >= 1500L) {
							stopRecord(false);
						} else {
							stopRecord(true);
						}
					}
					mRecordLayout.setBackgroundResource(R.drawable.btn_record_record2);
					break;

				case MotionEvent.ACTION_CANCEL:
					if (isRecording) {
						isRecording = false;
						// Cancel uses a 1000 ms threshold instead of 1500 ms.
						if (ev.getEventTime() - ev.getDownTime() >= 1000L) {
							stopRecord(false);
						} else {
							stopRecord(true);
						}
					}
					mRecordLayout.setBackgroundResource(R.drawable.btn_record_record2);
					break;
				case MotionEvent.ACTION_OUTSIDE:
					mRecordLayout.setBackgroundResource(R.drawable.btn_record_record2);
					break;
				default:
					break;
				}
				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still runs.
				return false;

			}
		});

	}

	/**
	 * 开始录音
	 * 
	 * @param ev
	 */
	private void startRecord(MotionEvent ev) {
		try {
			recordLock.lock();
			// Without external storage the record panel is hidden and nothing starts, so
			// isRecording stays false and the later touch-up does nothing.
			if (!SystemUtil.isSdCardAvailable()) {
				Toast.makeText(this, R.string.sdcardnotfound, Toast.LENGTH_SHORT).show();
				mRecordView.setVisibility(View.INVISIBLE);
			return;
			}
			audioRecordFile = FileUtil.getAudioFilePath();
			if (audioRecordFile == null) {
				Toast.makeText(this, R.string.voice_record_error, Toast.LENGTH_SHORT).show();
				return;
			}
			mRecordView.setVisibility(View.VISIBLE);
			// Set before the engine starts so the matching touch-up will reach stopRecord.
			isRecording = true;
			acquireWakeLock();
			mOnVoiceListener = new AudioEngine.RecordingListener() {

				@Override
				public void onVolume(int volume) {
					mVoiceView.setStatus(volume);
				}

				@Override
				public void onError(int errNum) {
				}

				@Override
				public void onFinish() {
					if (mRecordError) {
						onRecordError();
					} else {
						recordComplete();
					}
				}

				@Override
				public void onElapse(int time) {
					mRecordTime = time;
					// Elapse values are forwarded through mHandler so onRecordTimeChange updates
					// the TextView on the thread that created the activity rather than inside the
					// engine callback.
					mHandler.obtainMessage(MSG_RECORD_LENGTH, Integer.valueOf(time)).sendToTarget();
				}
			};
			if (mAudioEngine == null) {
				mAudioEngine = AudioEngine.getInstance();
			}
			mAudioEngine.startRecordFile(audioRecordFile.getAbsolutePath(), AudioEngine.Tone.NO_CHANGE, mOnVoiceListener,
					this, RECORD_LENGTH);
			// Posting 0 makes the countdown show the full length as soon as recording begins.
			mHandler.obtainMessage(MSG_RECORD_LENGTH, Integer.valueOf(0)).sendToTarget();
		} finally {
			recordLock.unlock();
		}
	}

	/**
	 * 停止录音，录音过短时显示提示
	 * 
	 * @param isError
	 */
	private void stopRecord(boolean isError) {
		try {
			recordLock.lock();
			// Must be stored before stopRecordFile, since the finish callback reads it to decide
			// between error and completion.
			mRecordError = isError;
			// Reached only while isRecording is true, which startRecord sets in the same locked
			// call that assigns mAudioEngine, so the engine is not null here.
			mAudioEngine.stopRecordFile();
			isRecording = false;		
			releaseWakeLock();
			mRecordView.setVisibility(View.INVISIBLE);
			if (isError) {
				mIvRecordError.setVisibility(View.VISIBLE);
				// Removing the pending hide first restarts the window, so a second short press
				// keeps the hint up for a full 500 ms after it.
				delayHandler.removeCallbacks(mDelayImageThread);
				delayHandler.postDelayed(mDelayImageThread, DELAY_IMAG);
			}
		} finally {
			recordLock.unlock();
		}
	}

	/**
	 * 延时隐藏过短录音的提示
	 */
	private class DelayImage implements Runnable {

		@Override
		public void run() {
			mIvRecordError.setVisibility(View.GONE);
		}

	}

	private Handler delayHandler = new Handler();

	abstract protected void onRecordError();

	abstract protected void onStopPlayVoice();

	abstract protected void onRecordStart();

	abstract protected void onRecordFinish(String mFileName, int recordTime);

	/************************
	 * Env
	 **************************/

	@SuppressLint("Wakelock")
	private void acquireWakeLock() {
		// Does nothing when no wake lock was created.
		if (wakeLock != null) {
			wakeLock.acquire();
		}
	}

	private void createWakeLock() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "coupleim");
	}

	public void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
		}
	}
	private void recordComplete() {
		mRecordView.setVisibility(View.INVISIBLE);
		// The elapsed count is multiplied by 1000, e.g. 12 becomes 12000 passed to onRecordFinish.
		onRecordFinish(audioRecordFile.getAbsolutePath(), mRecordTime * 1000);
	}
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RECORD_LENGTH:
				if (msg.obj != null) {
					onRecordTimeChange((Integer) msg.obj);
				}
				break;
			}
		};
	};
	private void onRecordTimeChange(int time) {
		// Shows the remaining time, e.g. an elapsed time of 15 against RECORD_LENGTH 60 gives
		// "45s".
		mRecordSec.setText(new StringBuilder(String.valueOf(RECORD_LENGTH - time)).append("s").toString());
	}

}

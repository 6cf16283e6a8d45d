/*
 * Records microphone audio straight to an AMR narrowband file through MediaRecorder and reports
 * progress to a RecordingListener. startRecordFile configures, prepares and starts the recorder,
 * and only then starts an UpdateThread. That thread's Looper runs two self-reposting timers: one
 * reports elapsed seconds every ECOLAPSE_TIME ms, and the other scales the peak amplitude into
 * mVolMeter steps every ANIMATION_INTERVAL ms. Both timers keep running only while the state is
 * RECORDING_STATE. stopRecord can be called directly or from the info and error callbacks; it
 * stops the recorder under the object lock, sets IDLE_STATE and quits the update thread's Looper.
 */
package com.alravan.audioengine;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alravan.audioengine.AudioEngine.RecordingListener;
import com.alravan.audioengine.AudioEngine.Tone;

import java.io.IOException;

public class AMRRecorder extends Recorder implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener{
	/**
	 * Created inside UpdateThread.run, so it stays null until that thread has started; stopRecord
	 * checks it before quitting the Looper.
	 */
	private Handler mHandler = null;
	private Thread mThread = null;
	/**
	 * Read by the volume timer on the update thread and released by stopRecord, so both accesses
	 * happen under synchronized(this).
	 */
	MediaRecorder mRecorder = null;
	
	Runnable mUpdateTimer = new Runnable() { 
        public void run() { 
        	updateLinstener(); 
        }
	}; 
	
	Runnable mVolumeTimer = new Runnable() { 
        public void run() { 
        	updateVolumeTimer(); 
        }
	}; 
	
	
	
	private void updateVolumeTimer()
	{
		if (state() == RECORDING_STATE){
			updateVolume();
			mHandler.postDelayed(mVolumeTimer, ANIMATION_INTERVAL);
		}
	}
	/**
	 * Runs on the update thread, so Looper.myLooper() is that thread's Looper, and quitting it
	 * ends UpdateThread.run once recording is no longer active.
	 */
	private void updateLinstener()
	{
		if (state() == RECORDING_STATE){
			updateEclapse();
			mHandler.postDelayed(mUpdateTimer, ECOLAPSE_TIME);
		} else {
			Looper.myLooper().quit();
		}
	}
	private void updateEclapse()
	{
		if (mListener != null)
			mListener.onElapse(progress());
	}	
	private void updateVolume()
	{
		int volume = 0;
		
		if (mListener != null){
			
			synchronized (this) {
			if (mRecorder != null){
				int max = Math.abs(mRecorder.getMaxAmplitude());
				// Scales the 16-bit peak into mVolMeter steps: with max 16384 and mVolMeter 5,
				// 16384 * 5 / 32768 = 2.
				volume = max * mVolMeter / 32768;
				Log.d("AMRRecorder","max="+max+"and volume ="+volume);
				
			}
			}
			mListener.onVolume(volume);
		}
	}
	class UpdateThread extends Thread{
		public void run() {
			// Looper.prepare must come before new Handler() so the handler binds to this thread's
			// queue; loop() then blocks until the Looper is quit.
			Looper.prepare();
			mHandler = new Handler();
			mHandler.postDelayed(mUpdateTimer, ECOLAPSE_TIME);
			mHandler.postDelayed(mVolumeTimer, ANIMATION_INTERVAL);
			Looper.loop();
		}
	}
	
	@Override
	public void startRecordFile(String filepath, Tone changeTone,
			RecordingListener rl, Context context, int maxDuration) {
		boolean inCall = false;
		
		// Clears the state and start time left by an earlier session before the new listener is
		// stored, so the setError calls below reach rl.
		reset();
		mListener = rl;
		
		// A bad argument is reported before any MediaRecorder exists, so nothing needs releasing.
		if (filepath == null || context == null || maxDuration <= 0){
			setError(AudioEngine.INTERNAL_ERROR);
			return;
		}
		
		mThread = new UpdateThread();
		if (mThread == null){
			setError(AudioEngine.INTERNAL_ERROR);
			return;
		}
		
		mRecorder = new MediaRecorder();
		mRecorder.setOnErrorListener(this);
		mRecorder.setOnInfoListener(this);
		
		// MediaRecorder needs the source, then the output format, then the encoder, all before
		// prepare.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		// maxDuration is in seconds, as for ChangeToneRecorder; MediaRecorder takes milliseconds.
		mRecorder.setMaxDuration(maxDuration * 1000);
		mRecorder.setOutputFile(filepath);
		
		try {
			Log.d("AMRRecorder","before prepare");
			mRecorder.prepare();
			Log.d("AMRRecorder","after prepare");
		} catch (IllegalStateException e) {
			// On a prepare failure the recorder is reset, released and nulled, so a later
			// stopRecord skips calling stop on it.
			setError(AudioEngine.INTERNAL_ERROR);
			mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
			return;
		} catch (IOException e) {
			setError(AudioEngine.INTERNAL_ERROR);
			mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
			return;
		}
		
		try {
			Log.d("AMRRecorder","before start");
			mRecorder.start();
			Log.d("AMRRecorder","after start");
			setState(RECORDING_STATE);
		} catch (RuntimeException exception) {
			
			// A start failure while the phone is in a call or in a communication session is
			// reported as IN_CALL_RECORD_ERROR; any other start failure becomes INTERNAL_ERROR.
			AudioManager audioMngr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            inCall = (audioMngr.getMode() == AudioManager.MODE_IN_CALL
            		|| audioMngr.getMode() == AudioManager.MODE_IN_COMMUNICATION);
            if (inCall) {
                setError(AudioEngine.IN_CALL_RECORD_ERROR);
            } else {
                setError(AudioEngine.INTERNAL_ERROR);
            }
            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
            setState(IDLE_STATE);
            return;
        }
		
		// The start time is set only after start succeeded, and the update thread starts last, so
		// its first timers already see RECORDING_STATE and a valid mSampleStart.
		mSampleStart = System.currentTimeMillis();
		mThread.start();
		
	}

	@Override
	public void stopRecord() {
		synchronized (this) {
		if (mRecorder != null) {
			// Holding the lock means a volume read in progress finishes before the recorder is
			// released.
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}
		}
		setState(IDLE_STATE);
		
		// The Looper is quit here so the thread ends; its timers also stop because the state is
		// now IDLE_STATE.
		if (mThread != null){
			if (mHandler != null)
				mHandler.getLooper().quit();
			mThread.interrupt();
			mThread = null;
		}
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		// Hitting either the duration limit set in startRecordFile or a file size limit tells the
		// listener it finished and then stops the recording.
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
				|| what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
			if (mListener != null){
				mListener.onFinish();
				stopRecord();
			}
		}
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		// Every MediaRecorder error is reported as INTERNAL_ERROR, whatever the what and extra
		// values are, and recording is stopped.
		if (mListener != null)
			mListener.onError(AudioEngine.INTERNAL_ERROR);
		stopRecord();
	}

	@Override
	public void releaseResource() {
		stopRecord();
	}

}

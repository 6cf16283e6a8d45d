/*
 * Base class for the recorders, holding the state, start time and listener that both subclasses
 * share, and computing elapsed time from them. The static factories each return a new recorder.
 * The volume-meter scale is static, so setVolumeMeter affects every recorder.
 */
package com.alravan.audioengine;

import android.content.Context;

import com.alravan.audioengine.AudioEngine.RecordingListener;
import com.alravan.audioengine.AudioEngine.Tone;

public abstract class Recorder {
	public static final int IDLE_STATE = 0;
	public static final int RECORDING_STATE = 1;
	
	public static final long  ECOLAPSE_TIME = 1000;
	public static final long  ANIMATION_INTERVAL = 70;
	
	/**
	 * Number of volume steps; non-positive values are ignored by setVolumeMeter, so it stays at
	 * least 1.
	 */
	protected static int mVolMeter = 5;
	
	public static void setVolumeMeter(int volMeter)
	{
		if (volMeter > 0)
			mVolMeter = volMeter;
	}
	
	public abstract void startRecordFile(String filepath, Tone changeTone,
			RecordingListener rl, Context context, int maxtime);
	public abstract void stopRecord();
	public abstract void releaseResource();
	
	/**
	 * Clears whatever listener is set; the argument is not compared with it.
	 */
	public void removeRecordingListener(RecordingListener rl)
	{
		mListener = null;
	}
	private int mState = IDLE_STATE;
	protected volatile long mSampleStart = 0;
	
	protected RecordingListener mListener = null;
	
	public static Recorder getChangeToneRecorder() {
        return new ChangeToneRecorder();
    }
	
	public static Recorder getAMRRecorder() {
        return new AMRRecorder();
    }
	
	protected void setError(int code)
	{
		if (mListener != null)
			mListener.onError(code);
	}
	
	protected void setState(int state) {
        if (state != mState) {
            mState = state;

        }
    }
    protected int state() {
        return mState;
    }
	
	public void reset() {
            mState = IDLE_STATE;
            mSampleStart = 0;
    }
    	
	/**
	 * Truncates to whole seconds, so 2999 ms gives 1 and 3000 ms gives 3; it returns 0 whenever
	 * the recorder is not recording.
	 */
	public int progress() {
        if (mState == RECORDING_STATE) {
            return (int) ((System.currentTimeMillis() - mSampleStart) / 1000);
        }
        return 0;
    }
}

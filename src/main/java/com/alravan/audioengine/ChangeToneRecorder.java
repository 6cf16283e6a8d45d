/*
 * Captures 8 kHz mono 16-bit PCM with AudioRecord into one large byte buffer and converts it to
 * AMR through native SoundUtils calls, optionally with a tone effect. Two threads share that
 * buffer. RecordSound appends PCM and advances mReadStart. JNIThread trails behind at mWriteStart,
 * passing each full JNISTEP chunk to convertPcmToAmrFrame; once mRecording turns false it also
 * passes the leftover bytes and flushes. Timers posted on mHandler report elapsed seconds and a
 * decaying peak level. When progress reaches mMaxDuration, RecordSound posts onCompleted to
 * mHandler, which calls stopRecord.
 */
package com.alravan.audioengine;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import com.alravan.audioengine.AudioEngine.RecordingListener;
import com.alravan.audioengine.AudioEngine.Tone;

public class ChangeToneRecorder extends Recorder{
	private static final int CAPTURE_AUDIO_FREQUENCE = 8000;
	/**
	 * 8000 samples/s × 2 bytes × 60 s = 960000 bytes.
	 */
	private static final int AUDIO_DATA_LEN = 960000; //60 secs
	/**
	 * 20480 bytes is 10240 16-bit samples, 1.28 s of audio at 8 kHz per native call.
	 */
	private static final int JNISTEP = 20480;

	
	private AudioRecord mAudioRecord = null;
	private byte[] mBuffer = null;
	private byte[] mJNIBuffer = null;
	private Thread mThread = null;
	private Thread mJNIThread = null;
	/**
	 * Volatile because stopRecord writes it and both worker threads poll it.
	 */
	private volatile boolean mRecording = false;
	/**
	 * Bound to the Looper of the thread that constructs this recorder, so the timers and
	 * onCompleted run on that thread, and that thread must have a Looper.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Peak level since the volume timer last read it; RecordSound raises or decays it, and
	 * getMaxAmplitude clears it.
	 */
	private volatile int mMaxAplitude = 0;
	private boolean mChangeTone = false;
	private volatile int mMaxDuration;
	private AudioEngine.Tone mTone;
	private String mfilepath;
	private int mBufferSize;
	private int minBufferSize;
	/**
	 * Volatile because RecordSound writes it and JNIThread reads it to know how much PCM is ready.
	 */
	private volatile int mReadStart;
	private int mWriteStart;
	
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
	 * The timer stops simply by not reposting itself once the state leaves RECORDING_STATE.
	 */
	private void updateLinstener()
	{
		if (state() == RECORDING_STATE){
			updateEclapse();
			mHandler.postDelayed(mUpdateTimer, ECOLAPSE_TIME);
		}
	}
	private void updateEclapse()
	{
		if (mListener != null)
			mListener.onElapse(progress());
	}
	private void updateVolume()
	{
		if (mListener != null)
			mListener.onVolume(getMaxAmplitude());
	}
	/**
	 * Read-and-clear, so each ANIMATION_INTERVAL tick reports only the peak since the previous
	 * tick.
	 */
	private int getMaxAmplitude()
	{
		int max = mMaxAplitude;
		mMaxAplitude = 0;
		return max;
	}
	

	private void onCompleted()
	{
		Log.d("recording","it will stop the recording by itself");
		stopRecord();
	}
	
	@Override
	public void startRecordFile(String filepath, Tone changeTone,
			RecordingListener rl, Context context, int maxDuration) {
		mListener = rl;
		mMaxDuration = maxDuration;
		mfilepath = filepath;
		mTone = changeTone;
		
		// If setup fails, the AudioRecord is released and the error reported before any thread
		// starts.
		if (InitRecording() < 0){
			releaseRecordingSource();
			setError(AudioEngine.INTERNAL_ERROR);
			return;
		}
		
		mThread = new Thread(new RecordSound());
		mJNIThread = new Thread(new JNIThread());
		
		if (!(mThread != null && mJNIThread != null)){
			releaseRecordingSource();
			setError(AudioEngine.INTERNAL_ERROR);
			return;
		}
		
		// State and mRecording are set before the threads start so neither loop exits at once;
		// mReadStart is zeroed here, and mWriteStart is zeroed inside JNIThread.
		setState(RECORDING_STATE);
		mRecording = true;
		mReadStart = 0;
		mThread.start();
		mJNIThread.start();

		mMaxAplitude = 0;
		mSampleStart = System.currentTimeMillis();
		mHandler.postDelayed(mUpdateTimer, ECOLAPSE_TIME);
		mHandler.postDelayed(mVolumeTimer, ANIMATION_INTERVAL);	
	}
	
	/**
	 * The flag decides whether convertPcmToAmrFrame applies the effect; each effect case first
	 * passes its gain, pitch and robotic values to the native side.
	 */
	private void setTone(Tone changeTone)
	{
		switch (changeTone) {
		case NO_CHANGE:
			mChangeTone = false;
			break;
		case CHANGE_CHUANSHENG:
			SoundUtils.setToneParam(0.0f, 6.0f, 5.0f);
			mChangeTone = true;
			break;
		case CHANGE_CHUANQING:
			SoundUtils.setToneParam(0.0f, 5.0f, 0.0f);
			mChangeTone = true;
			break;
		case CHANGE_TOUTOUWEN:
			SoundUtils.setToneParam(0.0f, 6.0f, 0.0f);
			mChangeTone = true;
		default:
			break;
		}
	}
	private void releaseRecordingSource()
	{
		if (mAudioRecord != null){
			mAudioRecord.release();
			mAudioRecord = null;
		}
	}
	@Override
	public synchronized void stopRecord() {
		// Only the elapsed timer is removed; the volume timer stops by itself once the state
		// becomes IDLE_STATE.
		mHandler.removeCallbacks(mUpdateTimer);
		
		if (state() != IDLE_STATE){
			// mRecording is cleared first so both loops end; the method then waits for RecordSound
			// only, and JNIThread writes its final frame on its own.
			mRecording = false;
			mAudioRecord.stop();
			try {
				mThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			releaseRecordingSource();
			setState(IDLE_STATE);
			if (mListener != null)
				mListener.onFinish();
		}
	}

	@Override
	public void releaseResource() {
		releaseRecordingSource();
	}
	
	int InitRecording(){
		int minRecBufSize = AudioRecord.getMinBufferSize(CAPTURE_AUDIO_FREQUENCE,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		// Each read asks for twice the minimum size; if getMinBufferSize returned 640, reads are
		// 1280 bytes.
		minBufferSize = minRecBufSize * 2;
		
		if (mBuffer == null){
			// Room for 60 s plus one minimum buffer of headroom; the buffers are allocated once
			// and reused by later recordings.
			mBuffer = new byte[AUDIO_DATA_LEN + minRecBufSize];
			if (mBuffer == null)
				return -1;
			
			mBufferSize = AUDIO_DATA_LEN + minRecBufSize;
		}
		
		if (mJNIBuffer == null){
			mJNIBuffer = new byte[JNISTEP];
			if (mJNIBuffer == null)
				return -1;
		}
		
		if (mAudioRecord != null){
			mAudioRecord.release();
			mAudioRecord = null;
		}
		
		try {
			mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					CAPTURE_AUDIO_FREQUENCE,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		// An AudioRecord that is constructed but not STATE_INITIALIZED counts as failure; the -1
		// makes startRecordFile release it.
		if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED)
			return -1;
		else
			return 0;
		
	}
	int setFile(String filePath)
	{
		SoundUtils.setOutputPath(filePath);
		return 1;
	}

	private void processBuffer()
	{	
		if (mBuffer != null){
			writeJNI();
		}
		
	}
	
	private void writeJNI()
	{
		// With mReadStart 45000 and mWriteStart 20480, framelen is 24520, so one chunk is sent and
		// mWriteStart becomes 40960; the other 4040 bytes wait for more data.
		int framelen = mReadStart - mWriteStart;
		for (int i=0; i < framelen / JNISTEP; i++){
			System.arraycopy(mBuffer, mWriteStart, mJNIBuffer, 0, JNISTEP);
			SoundUtils.convertPcmToAmrFrame(mJNIBuffer, JNISTEP, mChangeTone);
			mWriteStart += JNISTEP;
		}
	}
	
	private void writeFinalFrame()
	{
		//remaining pcm buf
		writeJNI();
		// A remainder shorter than JNISTEP is sent with its real length, for example 4040 bytes,
		// before the native output is flushed and shut down.
		if (mReadStart - mWriteStart > 0){
			System.arraycopy(mBuffer, mWriteStart, mJNIBuffer, 0, mReadStart - mWriteStart);
			SoundUtils.convertPcmToAmrFrame(mJNIBuffer, mReadStart - mWriteStart, mChangeTone);
		}
		SoundUtils.flushBuffer();
		SoundUtils.UnInit();
	}
	
	private void processVolume(int len)
	{
		short value0;
		short value1;
		short value;
    	int i = 0;
		int vuSize = 0;
		int nVUMeter = 0;
		// calculate the volume meter
		if (len > 0)
        {
		    // get the max amplitude on the buffer
		    nVUMeter = 0;
		    for(i = 0; i < len; i+=2)
		    {
		        // Rebuilds each little-endian 16-bit sample: the low byte is masked and the high
		        // byte shifted left by 8, so bytes 0x10 and 0xFF give 0xFF10, which is -240 and
		        // counts as 240.
		        value0 = mBuffer[mReadStart + i];
		        value0 = (short)(value0 & 0x00FF);
		        value1 = mBuffer[mReadStart + i+1];
		        value1 = (short)((value1 & 0x00FF)<<8);
		        value = (short)(value0|value1);
		        if(value<0)
		        {
		            value = (short)(-value);
		        }
		        if(value > nVUMeter)
		        {
		            nVUMeter = value;
		        }
		    }
		    // turn the max amplitude to vu meter
		    vuSize = mVolMeter * nVUMeter / 0x8000;
		    if(vuSize >= mVolMeter)
		    {
		    	vuSize = mVolMeter - 1;
		    }
		    
			// A rising level is taken at once, while a falling one decays by one step per read,
			// which smooths the meter between timer resets.
			if (vuSize >= mMaxAplitude)
				mMaxAplitude = vuSize;
			else if (mMaxAplitude > 0)
				mMaxAplitude--;
				
		}
	}
	class JNIThread implements Runnable{
		
		@Override
		public void run() {
			// call jni functions in this thread
			mWriteStart=0;
			// Native setup runs on this same thread, in this order, before any frame is converted.
			setFile(mfilepath);
			SoundUtils.Init();
			setTone(mTone);
			// Polls continuously until stopRecord clears mRecording, then converts whatever
			// remains.
			while (mRecording){
				processBuffer();
			}
			writeFinalFrame();
		}
	}
		
	
	class RecordSound implements Runnable{
		@Override
		public void run() {
			int len;
			
			mAudioRecord.startRecording();
			while(mRecording){
				// When less than one read of space remains, or the buffer holds AUDIO_DATA_LEN
				// bytes, nothing is read and the loop only checks the duration.
				if ((mBufferSize - mReadStart) < minBufferSize || mReadStart >= AUDIO_DATA_LEN){

				}else{
					len = mAudioRecord.read(mBuffer, mReadStart, minBufferSize);
					processVolume(len);
					// A read that crosses AUDIO_DATA_LEN caps mReadStart there and ends capture,
					// so bytes past the cap are not converted.
					if (mReadStart + len > AUDIO_DATA_LEN){ 
						mReadStart = AUDIO_DATA_LEN;
						break;
					}else{ //save the number of PCM Audio data
						mReadStart += len;
					}
				}

				// Compares whole seconds with mMaxDuration; stopRecord joins this thread, so it is
				// posted to mHandler's thread instead of being called here.
				if (progress() >= mMaxDuration)
				{
					mHandler.post(new Runnable(){
						public void run(){
							onCompleted();									
						}});
					break;
				}
			}
		}
	}
}

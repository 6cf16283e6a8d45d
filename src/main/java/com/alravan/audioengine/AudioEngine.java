/*
 * Process-wide entry point that keeps playback and recording from overlapping. getInstance creates
 * the single instance lazily. playAudio stops any recording and any music before it plays.
 * startRecordFile stops music and broadcasts a pause command to the music service before it
 * records. The recorder and the MediaPlayer are both created on first use and then reused;
 * releaseRes releases both and nulls them so the next use creates them again.
 */
package com.alravan.audioengine;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class AudioEngine {
	/**
	 * Codes passed to RecordingListener.onError by the recorders.
	 */
	public static final int NO_ERROR = 0;
	public static final int SDCARD_ACCESS_ERROR = 1;
	public static final int INTERNAL_ERROR = 2;
	public static final int IN_CALL_RECORD_ERROR = 3;
	/**
	 * onElapse receives whole seconds since recording began, as computed by Recorder.progress;
	 * onVolume receives a level scaled by the volume meter.
	 */
	public interface RecordingListener {
		public void onVolume(int volume);
		public void onElapse(int duration);
		public void onFinish();
		public void onError(int code);
	}
	
	public enum Tone{
		NO_CHANGE,
		CHANGE_CHUANSHENG,
		CHANGE_CHUANQING,
		CHANGE_TOUTOUWEN,
	}
    private Recorder mActiveRecorder;
    private MediaPlayer mPlayer;
    
    private static AudioEngine mInstance = null;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized AudioEngine getInstance(){
       if (mInstance == null){
           mInstance = new AudioEngine();
       }
       return mInstance;
    }
    public static void setVolumeMeter(int volMeter)
    {
    	Recorder.setVolumeMeter(volMeter);
    }
    
    public MediaPlayer getMusicPlayer() {
		if (mPlayer == null){
			mPlayer = new MediaPlayer();
		}
		return mPlayer;
	}
    
    /**
     * Uses path when it is non-null and otherwise afd. A failure in setDataSource returns before
     * prepare; prepare runs synchronously and is followed by start.
     */
    private void playMusic(String path, AssetFileDescriptor afd)
	{
		MediaPlayer player;
		player = getMusicPlayer(); 
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		if (path != null){
			try {
				player.setDataSource(path);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}else{
			try {
				player.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}

		try {
		    player.prepare();
			player.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void stopMusic() {
		if (mPlayer != null){
			mPlayer.stop();
			// reset after stop returns the player to its idle state, so playMusic can call
			// setDataSource on the same player again.
			mPlayer.reset();
		}
			
	}
	
	public void playAudio(String path, Context ctx) {
		stopRecordFile();
		stopMusic();
		// A path starting with "/" is read as a file path; anything else is opened as an asset
		// name through the context's AssetManager.
		if (path.startsWith("/"))
			playMusic(path,null);
		else{
			AssetFileDescriptor afd = null;
			try {
				afd = ctx.getAssets().openFd(path);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (afd != null){
				playMusic(null,afd);
				// The descriptor is closed only after playMusic has returned; if the asset can't
				// be opened, nothing is played.
				try {
					afd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	public void startRecordFile(String filepath, Tone changeTone, RecordingListener rl, Context ctx, int maxTime) {
		stopMusic();
		stopAudioPlayback(ctx);
		// Every recording started here uses the cached ChangeToneRecorder.
		Recorder recorder = getChangeToneRecorder();
		if (recorder != null)
			recorder.startRecordFile(filepath, changeTone, rl, ctx, maxTime);
	}
	
	public Recorder getChangeToneRecorder()
	{
		if (mActiveRecorder == null){
			mActiveRecorder = Recorder.getChangeToneRecorder();
		}
		return mActiveRecorder;
	}
	
	public void removeRecordingListener(RecordingListener rl)
	{
		if (mActiveRecorder != null)
			mActiveRecorder.removeRecordingListener(rl);
	}
	
	/**
	 * stopRecord finishes the session before releaseResource frees the capture source.
	 */
	public void stopRecordFile() {
		if (mActiveRecorder != null){
			mActiveRecorder.stopRecord();
			mActiveRecorder.releaseResource();
		}
	}
	
	private AudioEngine() {
		
	}
    
    public void releaseRes()
    {
    	if (mPlayer != null) {
    		mPlayer.release();
    	}
    	mPlayer = null;
    	if (mActiveRecorder != null) {
    		mActiveRecorder.stopRecord();
    		mActiveRecorder.releaseResource();
    	}
    	mActiveRecorder = null;
    }
    
    private void stopAudioPlayback(Context ctx) {
        // Ask music to pause
        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");
        ctx.sendBroadcast(i);
      }
}

/*
 * Plays one playable at a time. play, or the package-level requestPlay, stops the current item,
 * records the new one and starts it, while both stop methods end it. When the current item reports
 * that it finished, the type 1 queue, held in a cached MediaControl, may start the next one. A
 * PlayState listener hears STATE_PLAYING after each start and STATE_STOPED after each stop.
 */
package com.lanratix.shouxinparent.ui.command;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.ui.command.CommandInterfaces.PlayerControl;
import com.lanratix.shouxinparent.ui.command.MediaControl.Playable;

import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MixControl implements OnCompletionListener, PlayerControl {

	private final static String TAG = MixControl.class.getSimpleName();

	private HashMap<Integer, MediaControl> controlCache = new HashMap<Integer, MediaControl>();
	private Lock playLock = new ReentrantLock();
	private Playable playing;
	private boolean isPlaying;
	private MediaPlayer player = new MediaPlayer();
	private PlayState playState;
	private Context ctx;

	public MixControl() {
		super();
		ctx = App.getInstance().getApplicationContext();
		player.setOnCompletionListener(this);
	}
	
	public void setPlayStateListener(PlayState state){
		this.playState = state;
	}

	void requestPlay(Playable playable) {
		 // The lock serialises starting and stopping so that playing and isPlaying change
		 // together.
		 playLock.lock();
		try {
			if (isPlaying && playing != null) {
				playing.stop();
			}
			playing = playable;
			isPlaying = true;
			playable.play();
			
		} finally {
			
			// Runs inside finally, so the listener hears STATE_PLAYING even if play throws.
			if(null != playState){
				playState.onPlayStateChange(PlayState.STATE_PLAYING);
			}

			 playLock.unlock();
		}
	}

	public void stop() {
		playLock.lock();
		try {
			if (playing != null && isPlaying) {
				playing.stop();
				playing = null;
			}
		} finally {
			if(playState != null){
				playState.onPlayStateChange(PlayState.STATE_STOPED);
			}
			// Cleared in finally, so isPlaying ends false even when nothing was playing or the
			// stop threw.
			isPlaying = false;
			playLock.unlock();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
	}

	@Override
	public void onPlayFinished(Playable playable) {
		// Reference comparison: a finish report for an item that has already been replaced is
		// ignored, so a late report cannot clear the new item.
		if (playable == playing) {
			isPlaying = false;
			playing = null;
			int type = playable.getType();
			MediaControl control = getMediaControl(type);
			if (control != null) {
				control.onPlayFinish(playable);
			}

		}
	}

	// only type 1 has a queue; other types get null
	private MediaControl getMediaControl(int type) {
		MediaControl mc = null;
		switch (type) {
		case 1:
			mc = controlCache.get(1);
			if(mc != null){
				break;
			}
			mc = new MediaControl(MixControl.this);
			controlCache.put(1, mc);
			break;
		}
		return mc;
	}

	@Override
	public void play(Playable playable) {
		requestPlay(playable);
	}

	public void addPlay(Playable playable) {
		MediaControl mc = getMediaControl(playable.getType());
		// mc is used without a null check, so callers must pass playables of type 1.
		mc.addUnplayQueue(playable);
		
	}
	

	@Override
	public void stop(Playable playable) {
		// Stops only when asked about the item that is actually playing; a request for any other
		// item is ignored.
		if (playable == playing) {
			stop();
		}

	}
	
	

	public boolean isPlaying() {
		return isPlaying;
	}

	public static interface PlayState {
		int STATE_PLAYING = 1;
		int STATE_STOPED = 2;
		void onPlayStateChange(int state);
	}

}

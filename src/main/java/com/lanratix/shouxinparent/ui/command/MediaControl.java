/*
 * Keeps a FIFO queue of playables waiting to play and hands them to a MixControl one at a time.
 * play takes the head of the queue, and onPlayFinish starts the entry after the finished one for
 * continuous playback.
 */
package com.lanratix.shouxinparent.ui.command;

import java.util.LinkedList;

public class MediaControl  {
	
	@SuppressWarnings("unused")
	private final static String TAG = MediaControl.class.getSimpleName();
	
	
	private MixControl control ;
	
	public MediaControl(MixControl control){
		this.control = control;
	}

	private LinkedList<Playable> unplayMedia = new LinkedList<Playable>();

	public void addUnplayQueue(Playable mb) {
		if (mb != null) {
			unplayMedia.offer(mb);
		}
	}

	private Playable getNextPlay(int offset) {
        return offset >= unplayMedia.size() ? null : unplayMedia.get(offset);
	}

	public void onPlayFinish(Playable mb) {
		
		if (mb != null && mb.isContinuable() && unplayMedia.contains(mb)) {
			
			// Example: with the queue [A, B, C], when A finishes its index is 0, so B at index 1
			// is requested and A is removed, leaving [B, C]. When C finishes there is no next
			// entry, so nothing is requested and C stays queued.
			int i = unplayMedia.indexOf(mb);
			if (i != -1) {
				Playable next = getNextPlay(i+1);
				if (next != null && control != null) {
					control.requestPlay(next);
					if(unplayMedia.contains(mb)){
						unplayMedia.remove(mb);
					}
				}
			}
		}
	}
	
	public void play(){
		// poll removes the head, so that entry is not offered again.
		Playable next = unplayMedia.poll();
		if(control != null && next != null){
			control.requestPlay(next);
		}
	}
	
	
	public static interface Playable{
		
		void play();
		void stop();
		
		long getPlayableId();
		int getType();
		void onChangeReadStatus();//代表出现红点的语音已点击
		boolean isReaded();
		boolean isContinuable();

	}
	
}

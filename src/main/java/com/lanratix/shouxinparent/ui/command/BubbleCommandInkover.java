/*
 * Turns chat bubble actions into commands. Each method fetches a command by a fixed string id
 * through the inherited cache and runs it with that method's arguments packed as varargs. The
 * factory decides what each id does. One id, open_activity_command, serves both openActivity,
 * which passes an Intent and a request code, and forwardToProfile, which passes no arguments.
 */
package com.lanratix.shouxinparent.ui.command;

import android.content.Intent;

import com.lanratix.shouxinparent.ui.command.MediaControl.Playable;

public class BubbleCommandInkover extends CommandInvoker{

	
	public BubbleCommandInkover(CommandFactory factory) {
		super(factory);
	}

	public void play(Playable playable) {
		Command cmd = obtainCommand("play_command");
		cmd.execute(playable);
	}

	public void stop(Playable playable) {
		Command cmd = obtainCommand("stop_command");
		cmd.execute(playable);
	}

	public void openActivity(Intent i, int requestCode) {
		Command cmd = obtainCommand("open_activity_command");
		cmd.execute(i, requestCode);
	}
	
	public void forwardToProfile(){
		Command cmd = obtainCommand("open_activity_command");
		cmd.execute();
	}
	
	public void onPlayFinished(Playable playable){
		Command cmd = obtainCommand("play_finished_command");
		cmd.execute(playable);
	}
	
	public void resendMessage(long id){
		Command cmd = obtainCommand("re_send_command");
		// The long id is autoboxed to Long here, and the receiving command unboxes it from
		// objs[0].
		cmd.execute(id);
	}
	
	public void downloadMessageAttach(long id){
		Command cmd = obtainCommand("download_thumb_command");
		cmd.execute(id);
	}
	
	public void downloadVideoAttach(long id){
		Command cmd = obtainCommand("download_video_command");
		cmd.execute(id);
	}
	
	public void downloadMessageThumb(long id){
		Command cmd = obtainCommand("download_attach_command");
		cmd.execute(id);
	}
	
	public void notifyDataChange(){
		Command cmd = obtainCommand("notify_data_change_command");
		cmd.execute();
	}
	
	public void change2Listened(Playable playable){
		Command cmd = obtainCommand("change_to_listened_command");
		// Only this method allows the factory to return no command for its id. The other methods
		// call execute directly, so they need a command for every id they use.
		if(cmd != null){
			cmd.execute(playable);
		}
	}

}

/*
 * Groups the callback interfaces that the Command implementations delegate to, so a screen
 * implements only the callbacks for the commands it supports. Each command wraps one of these
 * interfaces and turns its Object varargs into the typed call. For example, a Long message id
 * becomes the argument to resend or to a download method.
 */
package com.lanratix.shouxinparent.ui.command;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import com.lanratix.shouxinparent.ui.command.MediaControl.Playable;

public abstract class CommandInterfaces {

	public static interface ShowFragmentDialog{
		void showFragmentDialog(DialogFragment f);
	}
	
	/**
	 * call start xxactivity
	 */
	public static interface OpenActivity {

		void requestOpenActivity(Intent i, int code);

		void requestForwardProfileActivity();

	}

	public static interface PlayerControl {

		void play(Playable playable);

		void stop(Playable playable);

		void onPlayFinished(Playable playable);

	}

	public static interface Reactivate {
		/**
		 * 
		 * @param msgid
		 *            消息id
		 */
		void resend(long msgid);
	}

	public static interface RequestDownload {

		/**
		 * Each method is reached through its own command: DownloadThumbCommand,
		 * DownloadVideoAttachCommand and DownloadAttachCommand.
		 */
		void downloadThumb(long msgid);

		void downloadVideoAttach(long msgid);

		void downloadAttach(long msgid);
	}

	public static interface NotifyDataChange {
		void notifyDataChange();
	}

	public static interface ChangeToListened {
		void changeToListened(long msgid);
	}
	/**
	 * 停止发表心情界面的播放音频
	 *
	 */
	public static interface StopPlayMood{
		void sopt();
	}
}

/*
 * Builds a yes/no alert once, in the constructor, whose message and two button labels are picked
 * by the type constant. The positive button runs the caller's listener, while the negative button
 * has no listener and only closes the dialog. show() reuses that prebuilt dialog and does nothing
 * while it is already on screen.
 */
package com.lanratix.shouxinparent.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanratix.shouxinparent.R;

public class AllDialog{
	public final static int ALERT_LACK_PROFILE = 0;
	public final static int ALERT_CONSUME_SCORE = 1;
	public final static int ALERT_LACK_SCORE = 2;
	private int type;
	private AlertDialog mDialog;
	public AllDialog(Activity activity,int type,DialogInterface.OnClickListener listener)
	{
		this.type=type;
		int messageId=0;
		int btn1Id=0;
		int btn2Id=0;
		// Any type other than the three constants leaves all three resource ids at 0.
		if(type==ALERT_LACK_PROFILE)
		{
			messageId=R.string.match_lack_profile;
			btn1Id=R.string.match_go_myprofile;
			btn2Id=R.string.match_nextime;
		}
		else if(type==ALERT_CONSUME_SCORE)
		{
			messageId=R.string.match_consume_score;
			btn1Id=R.string.match_agree_watch;
			btn2Id=R.string.match_close;
		}
		else if(type==ALERT_LACK_SCORE)
		{
			messageId=R.string.match_lack_score;
			btn1Id=R.string.match_get_score;
			btn2Id=R.string.match_close;
		
		}
		AlertDialog.Builder builder =new AlertDialog.Builder(activity);
		builder.setMessage(messageId);
		builder.setPositiveButton(btn1Id, listener).setNegativeButton(btn2Id, null);
		mDialog =builder.create();
		
	}
	public void show()
	{
		if(mDialog!=null&&!mDialog.isShowing()){
			mDialog.show();
		}
	}

}

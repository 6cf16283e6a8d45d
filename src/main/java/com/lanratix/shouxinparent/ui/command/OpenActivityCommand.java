/*
 * With no arguments it opens the profile screen through requestForwardProfileActivity. Otherwise
 * it passes an Intent and a request code to requestOpenActivity.
 */
package com.lanratix.shouxinparent.ui.command;

import android.content.Intent;

import com.lanratix.shouxinparent.ui.command.CommandInterfaces.OpenActivity;

public class OpenActivityCommand implements Command {
	
	private OpenActivity mOa;
	
	public OpenActivityCommand(OpenActivity oa){
		this.mOa = oa;
	}

	@Override
	public void execute(Object... objs) {
		if(null == objs || objs.length == 0){
			forwardTo();
		}else{
			// Needs both arguments, and index 1 must be a non-null Integer so it can unbox to int.
			mOa.requestOpenActivity((Intent)objs[0], (Integer)objs[1]);
		}
		
	}

	public void forwardTo() {
		mOa.requestForwardProfileActivity();
	}
}

/*
 * Passes the first argument, cast to Playable, to PlayerControl.stop. Null or empty arguments
 * return without doing anything.
 */
package com.lanratix.shouxinparent.ui.command;

import com.lanratix.shouxinparent.ui.command.CommandInterfaces.PlayerControl;
import com.lanratix.shouxinparent.ui.command.MediaControl.Playable;

public class StopCommand implements Command {
	
	private PlayerControl mPc;
	
	public StopCommand(PlayerControl pc){
		this.mPc = pc;
	}

	@Override
	public void execute(Object... objs) {
		
		if(null == objs || objs.length == 0){
			return;
		}
		mPc.stop((Playable) objs[0]);
	}

}

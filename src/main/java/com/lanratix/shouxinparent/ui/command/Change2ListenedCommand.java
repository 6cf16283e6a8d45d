/*
 * Marks an unread playable of type 1 as listened. It passes the playable's id to the
 * ChangeToListened callback, then lets the playable update its own read state.
 */
package com.lanratix.shouxinparent.ui.command;

import com.lanratix.shouxinparent.ui.command.CommandInterfaces.ChangeToListened;
import com.lanratix.shouxinparent.ui.command.MediaControl.Playable;

public class Change2ListenedCommand implements Command {
	
	private ChangeToListened toListened;
	
	public Change2ListenedCommand(ChangeToListened toListened){
		this.toListened = toListened;
	}

	@Override
	public void execute(Object... objs) {
		// Expects at least one argument, since this command checks neither for null nor for an
		// empty array.
		Playable playable = (Playable) objs[0];
		if(!playable.isReaded() && playable.getType() == 1){
			toListened.changeToListened(playable.getPlayableId());
			playable.onChangeReadStatus();
		}
	}

}

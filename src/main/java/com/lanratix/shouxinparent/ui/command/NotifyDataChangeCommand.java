/*
 * Ignores its arguments and calls notifyDataChange on the callback given at construction.
 */
package com.lanratix.shouxinparent.ui.command;

import com.lanratix.shouxinparent.ui.command.CommandInterfaces.NotifyDataChange;

public class NotifyDataChangeCommand implements Command {

	private NotifyDataChange notify;

	public NotifyDataChangeCommand(NotifyDataChange notify) {
		this.notify = notify;
	}

	@Override
	public void execute(Object... objs) {
		notify.notifyDataChange();
	}

}

/*
 * Passes the first argument, unboxed from Long, to Reactivate.resend. Null or empty arguments do
 * nothing.
 */
package com.lanratix.shouxinparent.ui.command;

import com.lanratix.shouxinparent.ui.command.CommandInterfaces.Reactivate;

public class ResendCommand implements Command {

	private Reactivate reactivate;

	public ResendCommand(Reactivate reactivate) {
		this.reactivate = reactivate;
	}

	@Override
	public void execute(Object... objs) {
		if (null != objs && objs.length > 0) {
			reactivate.resend((Long)objs[0]);
		}		
	}

}

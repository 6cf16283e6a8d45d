/*
 * A command that ignores its arguments and does nothing when executed.
 */
package com.lanratix.shouxinparent.ui.command;

public class EmptyCommand implements Command {

	@Override
	public void execute(Object... objs) {
		//do nothing.
	}

}

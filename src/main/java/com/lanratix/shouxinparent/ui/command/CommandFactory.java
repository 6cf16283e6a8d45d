/*
 * Abstract source that maps a string command id to a Command instance.
 */
package com.lanratix.shouxinparent.ui.command;

public abstract class CommandFactory {

	public CommandFactory() {
		super();
	}

	public abstract Command obtainCommand(String commandId);

}

/*
 * Base for invokers that look up commands by string id. The factory is asked once per id, and its
 * result is cached in a map for later calls.
 */
package com.lanratix.shouxinparent.ui.command;

import java.util.HashMap;

public abstract class CommandInvoker {

	private HashMap<String, Command> mCommandCache;
	protected CommandFactory mCommandFactory;
	
	public CommandInvoker(CommandFactory commandFactory){
		this.mCommandCache = new HashMap<String, Command>();
		this.mCommandFactory = commandFactory;
	}
	
	protected Command obtainCommand(String commandId) {

		Command command = mCommandCache.get(commandId);

		if (command == null) {
			command = mCommandFactory.obtainCommand(commandId);
			// A null from the factory is cached as well, but get still returns null, so the
			// factory is asked again on the next call.
			mCommandCache.put(commandId, command);
		}

		return command;
	}
}

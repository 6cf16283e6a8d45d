/*
 * Adds nothing to the base invoker's cached, factory-backed command lookup.
 */
package com.lanratix.shouxinparent.ui.command;

public class FragmentCommandInkover extends CommandInvoker{

	public FragmentCommandInkover(CommandFactory mCommandFactory) {
		super(mCommandFactory);
	}
}

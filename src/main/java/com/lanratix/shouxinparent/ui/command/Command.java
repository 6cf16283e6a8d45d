/*
 * A single action whose untyped argument list is defined by each implementation.
 */
package com.lanratix.shouxinparent.ui.command;

public interface Command {

	public abstract void execute(Object... objs);

}

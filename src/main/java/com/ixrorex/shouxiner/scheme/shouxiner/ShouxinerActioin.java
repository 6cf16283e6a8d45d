/*
 * Base for parsed actions: the kind, command name and arguments, which each subclass acts on in
 * execute.
 */
package com.ixrorex.shouxiner.scheme.shouxiner;

public abstract class ShouxinerActioin {
    public String actionName;
    public String commandName;//如 user-home
    public CommandArgument commandArgs; //如 ?id=1234

    public abstract void execute();
}

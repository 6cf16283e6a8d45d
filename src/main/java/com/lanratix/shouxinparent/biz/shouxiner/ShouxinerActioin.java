/*
 * Common base for parsed scheme actions: a kind label, command name, arguments and execute.
 */
package com.lanratix.shouxinparent.biz.shouxiner;
import com.ixrorex.shouxiner.scheme.shouxiner.CommandArgument;

public abstract class ShouxinerActioin {
    public String actionName;
    public String commandName;
    public CommandArgument commandArgs;
    public abstract void execute();
}

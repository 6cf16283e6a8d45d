package com.lanratix.shouxinparent.biz.shouxiner;

public abstract class ShouxinerActioin {
    public String actionName;
    public String commandName;
    public CommandArgument commandArgs;
    public abstract void execute();
}

package com.lanratix.shouxinparent.biz.shouxiner;

public class PageAction extends ShouxinerActioin {
    private IShouxinerPage mPageImpl;

    public PageAction(IShouxinerPage pageImpl, String cmdName, CommandArgument cmdArgs) {
        actionName = "page";
        mPageImpl = pageImpl;
        commandName = cmdName;
        commandArgs = cmdArgs;
    }

    @Override
    public void execute() {
        mPageImpl.startPage(commandName, commandArgs);
    }
}

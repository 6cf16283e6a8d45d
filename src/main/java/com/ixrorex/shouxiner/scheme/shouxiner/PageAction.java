/*
 * A "page" action whose execute asks the page registry to open the named page with the stored
 * arguments.
 */
package com.ixrorex.shouxiner.scheme.shouxiner;

public class PageAction extends ShouxinerActioin {
    private IShouxinerPage mPageImpl;
    public PageAction(IShouxinerPage pageImpl, String pageName, CommandArgument args) {
        actionName = "page";
        mPageImpl = pageImpl;
        commandName = pageName;
        commandArgs = args;
    }

    @Override
    public void execute() {
        mPageImpl.startPage(commandName, commandArgs);
    }
}

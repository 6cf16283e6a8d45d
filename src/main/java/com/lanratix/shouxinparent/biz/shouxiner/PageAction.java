/*
 * Page-opening action: execute hands the command name, used as the page name, and its arguments to
 * the page registry, which launches the page or shows a toast.
 */
package com.lanratix.shouxinparent.biz.shouxiner;
import com.ixrorex.shouxiner.scheme.shouxiner.CommandArgument;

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

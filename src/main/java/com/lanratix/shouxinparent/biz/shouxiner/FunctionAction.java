/*
 * Carries out host function commands sent from a web page and reports their results back to it as
 * JavaScript. execute picks a branch by comparing commandName to the known names, ignoring case.
 * The list queries and the error cases answer at once. The other commands are handed to the
 * function implementation with this object as callback, so onComplete answers later under the same
 * sequence id. Every reply goes through invokeFunctionResult, which wraps the sequence id and the
 * result into a call to onShouxinerSchemeCallback.
 */
package com.lanratix.shouxinparent.biz.shouxiner;

import com.ixrorex.shouxiner.scheme.shouxiner.ShouxinerUtil;
import com.ixrorex.shouxiner.scheme.shouxiner.FunctionResult;
import com.ixrorex.shouxiner.scheme.shouxiner.CommandArgument;
import android.view.ViewGroup;

import com.lanratix.shouxinparent.biz.shouxiner.json.JSONObjectExtensions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FunctionAction extends ShouxinerActioin implements IAsyncComplete<FunctionResult> {
    public final static String TAG = FunctionAction.class.getSimpleName();

    private IShouxinerFunction mFuncImpl;
    private IShouxinerPage mPageImpl;

    /**
     * Commands advertised by getCommands, in this order, each at version 1; a new command needs an
     * entry here as well as a branch in execute, or it runs without being listed.
     */
    private final static CommandInfo[] mFunctionInfos;
    static {
        List<CommandInfo> lstFuncs = new ArrayList<>();
        lstFuncs.add(new CommandInfo(IShouxinerFunction.FUNCTION_GETCOMMANDS, 1));
        lstFuncs.add(new CommandInfo(IShouxinerFunction.FUNCTION_GETPAGES, 1));
        lstFuncs.add(new CommandInfo(IShouxinerFunction.FUNCTION_SETTITLEBARVISIBLE, 1));
        lstFuncs.add(new CommandInfo(IShouxinerFunction.FUNCTION_CLOSE, 1));
        lstFuncs.add(new CommandInfo(IShouxinerFunction.FUNCTION_GETLOCATE, 1 ));
        lstFuncs.add(new CommandInfo(IShouxinerFunction.FUNCTION_PUBLISHTOPIC, 1 ));
        lstFuncs.add(new CommandInfo(IShouxinerFunction.FUNCTION_SETWEBVIEWSIZE, 1 ));
        lstFuncs.add(new CommandInfo(IShouxinerFunction.FUNCTION_OPEN, 1 ));
        lstFuncs.add(new CommandInfo(IShouxinerFunction.FUNCTION_INSTALLAPP, 1 ));
        lstFuncs.add(new CommandInfo(IShouxinerFunction.FUNCTION_SUBMIT_PAY_ORDER, 1 ));
        mFunctionInfos = lstFuncs.toArray(new CommandInfo[lstFuncs.size()]);
    }

    /**
     * The function implementation both performs commands and runs the reply scripts, so it is
     * needed even for the list queries; the page implementation is used only by getPages.
     */
    public FunctionAction(IShouxinerFunction funcImpl, IShouxinerPage pageImpl, String cmdName, CommandArgument cmdArgs) {
        actionName = "function";
        mFuncImpl = funcImpl;
        mPageImpl = pageImpl;
        commandName = cmdName;
        commandArgs = cmdArgs;

    }

    @Override
    public void execute() {
        if (commandName.equalsIgnoreCase(IShouxinerFunction.FUNCTION_GETCOMMANDS)) {
            JSONArray jaList = new JSONArray();
            for (CommandInfo ci : mFunctionInfos) {
                JSONObject jo = new JSONObject();
                JSONObjectExtensions.putOpt(jo,"cmdName", ci.commandName);
                JSONObjectExtensions.putOpt(jo, "cmdVer", ci.commandVersion);
                jaList.put(jo);
            }
            // Code 0 with no message marks success; the list goes under the key list, with entries
            // such as {cmdName: getCommands, cmdVer: 1}.
            FunctionResult fr = new FunctionResult(0, null);
            fr.setArg("list", jaList);
            invokeFunctionResult(commandArgs.getCmdSeq(), fr);
        } else if (commandName.equalsIgnoreCase(IShouxinerFunction.FUNCTION_GETPAGES)) {
            // Pages come from the registry, so only pages already registered are listed; entries
            // use the keys pageName and pageVer instead.
            CommandInfo[] pages = mPageImpl.getPages();
            JSONArray jaList = new JSONArray();
            for (CommandInfo ci : pages) {
                JSONObject jo = new JSONObject();
                JSONObjectExtensions.putOpt(jo, "pageName", ci.commandName);
                JSONObjectExtensions.putOpt(jo, "pageVer", ci.commandVersion);
                jaList.put(jo);
            }
            FunctionResult fr = new FunctionResult(0, null);
            fr.setArg("list", jaList);
            invokeFunctionResult(commandArgs.getCmdSeq(), fr);
        } else if (commandName.equalsIgnoreCase(IShouxinerFunction.FUNCTION_SETTITLEBARVISIBLE)) {
            boolean isVisible = commandArgs.getArg("isVisible", false);
            mFuncImpl.setTitleBarVisible(commandArgs.getCmdSeq(), isVisible, this);
        } else if (commandName.equalsIgnoreCase(IShouxinerFunction.FUNCTION_CLOSE)) {
            // close is given no callback, so this action sends no reply for it.
            mFuncImpl.close(commandArgs.getCmdSeq());
        } else if (commandName.equalsIgnoreCase(IShouxinerFunction.FUNCTION_GETLOCATE)) {
            mFuncImpl.getLocate(commandArgs.getCmdSeq(), this);
        } else if (commandName.equalsIgnoreCase(IShouxinerFunction.FUNCTION_PUBLISHTOPIC)) {
            String activityId = commandArgs.getArg("activityId", "");
            String title = commandArgs.getArg("title", "");
            String content = commandArgs.getArg("content", "");
            // Missing arguments fall back to defaults: empty strings, topicType 4 and shouldImg 0.
            int topicType = commandArgs.getArg("topicType", 4);
            int shouldImg = commandArgs.getArg("shouldImg", 0);
            mFuncImpl.publishTopic(commandArgs.getCmdSeq(),
                    activityId,title,content,topicType, shouldImg,
                    this);
        } else if (commandName.equalsIgnoreCase(IShouxinerFunction.FUNCTION_SETWEBVIEWSIZE)) {
            // Missing sizes default to ViewGroup.LayoutParams.WRAP_CONTENT rather than to a pixel
            // count.
            int width = commandArgs.getArg("width", ViewGroup.LayoutParams.WRAP_CONTENT);
            int height = commandArgs.getArg("height", ViewGroup.LayoutParams.WRAP_CONTENT);
            mFuncImpl.setWebViewSize(commandArgs.getCmdSeq(),
                    width, height, this);
        }else if (commandName.equalsIgnoreCase(IShouxinerFunction.FUNCTION_OPEN)) {
            String uri = commandArgs.getArg("uri", "");
            // Only http and https addresses go to the host implementation, which answers through
            // onComplete.
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                mFuncImpl.open(commandArgs.getCmdSeq(), uri, this);
            } else {
                // Scheme page URIs are handed to a fresh parser and run there; this branch sends
                // no reply of its own.
                if (ShouxinerUtil.isShouxinerPage(uri)) {
                    IShouxinerParser.Factory.newInstance().execute(uri);
                } else {
                    // Any other uri is rejected with code 1 and a message naming the uri.
                    FunctionResult fr = new FunctionResult(1, "不支持的uri: " + uri);
                    invokeFunctionResult(commandArgs.getCmdSeq(), fr);
                }
            }
        }else if (commandName.equalsIgnoreCase(IShouxinerFunction.FUNCTION_INSTALLAPP)) {
            String url = commandArgs.getArg("url", "");
            mFuncImpl.installApp(commandArgs.getCmdSeq(), url, this);
        }else if (commandName.equalsIgnoreCase(IShouxinerFunction.FUNCTION_SUBMIT_PAY_ORDER)) {
            // channelId defaults to 1; channelParams arrives as one string and is turned into a
            // map by ShouxinerUtil.urlParamsToMap before the call.
            int channelId = commandArgs.getArg("channelId", 1);
            String channelParamsStr = commandArgs.getArg("channelParams","");
            Map<String, String> channelParams = ShouxinerUtil.urlParamsToMap(channelParamsStr);
            mFuncImpl.submitPayOrder(commandArgs.getCmdSeq(), channelId, channelParams, this);
        }else {
            // Unknown names answer with code 3 and a message naming the command, so the page still
            // gets a reply.
            FunctionResult fr = new FunctionResult(3, "不支持的commandName: " + commandName);
            invokeFunctionResult(commandArgs.getCmdSeq(), fr);
        }
    }

    private void invokeFunctionResult(String cmdSeq, FunctionResult rs) {
        // The script has the form onShouxinerSchemeCallback(seq,results), where seq is the
        // sequence id the command arrived with; the result text is inserted as is.
        mFuncImpl.execJavascript("onShouxinerSchemeCallback(" + toJsLiteral(cmdSeq) + "," + rs.getTextResults() + ")");
    }

    private static String toJsLiteral(String value) {
        if (value == null) {
            return "null";
        }
        // Numeric ids stay bare, so "42" and "-3.5" become JavaScript numbers, while "a1" is
        // quoted as "a1"; null becomes the null literal.
        if (value.matches("-?\\d+(\\.\\d+)?")) {
            return value;
        }
        // U+2028 and U+2029 are escaped on top of the JSON quoting because older JavaScript
        // engines reject them raw inside string literals.
        return JSONObject.quote(value).replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    @Override
    public void onComplete(FunctionResult result) {
        // Async results from the function implementation return here and are sent under this
        // action's own sequence id, because the action holds only one commandArgs.
        invokeFunctionResult(commandArgs.getCmdSeq(), result);
    }

}

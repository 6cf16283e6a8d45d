/*
 * Host operations that a web page's scheme commands can request, plus the command names that
 * select them. FunctionAction matches a command name against these constants, ignoring case. It
 * then calls the matching method with the command's sequence id and itself as callback, and the
 * implementation answers later through that callback.
 */
package com.lanratix.shouxinparent.biz.shouxiner;

import com.ixrorex.shouxiner.scheme.shouxiner.FunctionResult;
import java.util.Map;

public interface IShouxinerFunction extends IWebViewContainer {
    public static final String FUNCTION_GETCOMMANDS = "getCommands";
    public static final String FUNCTION_GETPAGES = "getPages";
    public static final String FUNCTION_CLOSE = "close";
    public static final String FUNCTION_SETTITLEBARVISIBLE = "setTitleBarVisible";
    public static final String FUNCTION_GETLOCATE = "getLocate";
    public static final String FUNCTION_PUBLISHTOPIC = "publishTopic";
    public static final String FUNCTION_SETWEBVIEWSIZE = "setWebViewSize";
    public static final String FUNCTION_OPEN = "open";
    public static final String FUNCTION_INSTALLAPP = "installApp";
    public static final String FUNCTION_SUBMIT_PAY_ORDER = "submitPayOrder";

    /**
     * FunctionAction sends every reply through this method, as a script calling
     * onShouxinerSchemeCallback.
     */
    public void execJavascript(String script);

    public void getLocate(String cmdSeq, IAsyncComplete<FunctionResult> callback);

    public void publishTopic(String cmdSeq, String activityId, String title, String content, int topicType, int shouldImg, IAsyncComplete<FunctionResult> callback);

    public void setWebViewSize(String cmdSeq, int width, int height, IAsyncComplete<FunctionResult> callback);

    public void open(String cmdSeq, String uri, IAsyncComplete<FunctionResult> callback);

    public void installApp(String cmdSeq, String url, IAsyncComplete<FunctionResult> callback);

    public void submitPayOrder(String cmdSeq, int channelId, Map<String, String> channelParams, IAsyncComplete<FunctionResult> callback);
}

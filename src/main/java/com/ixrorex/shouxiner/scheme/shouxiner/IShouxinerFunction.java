/*
 * Declares what a web page can ask of its native host. The string constants are the command names
 * that FunctionAction compares case-insensitively, and the methods are what it calls for each.
 * Every method except execJavascript takes the request's cmdSeq and an IAsyncComplete, which
 * FunctionAction fills with itself so the result returns to the page through execJavascript.
 * setTitleBarVisible and close are also called but are not declared here, so they come from
 * IWebViewContainer.
 */
package com.ixrorex.shouxiner.scheme.shouxiner;

import com.ixrorex.common.IAsyncComplete;

import java.util.List;
import java.util.Map;

public interface IShouxinerFunction extends IWebViewContainer {

    // ============================ shouxiner命令射  ===============================
    public static final String FUNCTION_GETCOMMANDS = "getCommands";
    public static final String FUNCTION_GETPAGES = "getPages";
    public static final String FUNCTION_SETTITLEBARVISIBLE = "setTitleBarVisible";
    public static final String FUNCTION_CLOSE = "close";
    public static final String FUNCTION_GETLOCATE = "getLocate";
    public static final String FUNCTION_PUBLISHTOPIC = "publishTopic";
    public static final String FUNCTION_SETWEBVIEWSIZE = "setWebViewSize";
    public static final String FUNCTION_OPEN = "open";
    public static final String FUNCTION_INSTALLAPP = "installApp";
    public static final String FUNCTION_SUBMIT_PAY_ORDER = "submitPayOrder";
    public static final String FUNCTION_SCAN_GRAPHIC_CODE = "scanGraphicCode";
    public static final String FUNCTION_GETSELFINFO = "getSelfInfo";
    public static final String FUNCTION_SHARETOMM = "shareToMM";
    public static final String FUNCTION_GET_DEVICE_ID = "getDeviceId";
    public static final String FUNCTION_PLAY_MEDIA = "playMedia";
    /**
     * Names prefixed "growup-" must be sent in full, prefix included.
     */
    public static final String FUNCTION_GET_SEMESTERLIST = "growup-getSemesterList";
    public static final String FUNCTION_GET_CHILDSIMPRESS = "growup-getChildsImpress";
    public static final String FUNCTION_SHARE_TO_CIRCLE = "shareToCircle";
    /**
     * Pages must send this exact spelling, although the Java constant and its method are named for
     * live video.
     */
    public static final String FUNCTION_PLAY_LIVE_VIDEO = "playMicrCourseVideo";
    public static final String FUNCTION_REC_VIDEO = "recVideo";
    public static final String FUNCTION_CAPTURE_PIC = "capturePic";
    public static final String FUNCTION_SELECT_PIC = "selectPic";
    public static final String FUNCTION_SHOW_REDPACK = "showRedpackTransfer";
    public static final String FUNCTION_SHOW_IMAGE = "showImage";

    /**
     * Receives a complete script statement, such as onShouxinerSchemeCallback(7,...), and is the
     * way results get back to the page.
     */
    void execJavascript(String script);

    void getLocate(String cmdSeq, IAsyncComplete<FunctionResult> result);

    void publishTopic(String cmdSeq, String activityId, String title, String content, int topicType, int shouldImg, IAsyncComplete<FunctionResult> result);

    void setWebViewSize(String cmdSeq, int width, int height, IAsyncComplete<FunctionResult> result);

    void open(String cmdSeq, String address, IAsyncComplete<FunctionResult> result);

    void installApp(String cmdSeq, String address, IAsyncComplete<FunctionResult> result);

    void submitPayOrder(String cmdSeq, int channelId, Map<String, String> channelParams, IAsyncComplete<FunctionResult> result);

    void scanGraphicCode(String cmdSeq, IAsyncComplete<FunctionResult> result);

    void getSelfInfo(String cmdSeq, IAsyncComplete<FunctionResult> result);

    /**
     * imgData is passed on as the page sent it, with no decoding on the way.
     */
    void shareToMM(String cmdSeq, int toType, int shareType, String text, String url, String title, String desc, String imgData, IAsyncComplete<FunctionResult> result);

    void getDeviceId(String cmdSeq, IAsyncComplete<FunctionResult> result);

    void playMedia(String cmdSeq, String uri, int type, String name, String avatar, IAsyncComplete<FunctionResult> result);

    void getSemesterList(String cmdSeq, IAsyncComplete<FunctionResult> result);

    void getChildsImpress(String cmdSeq, int childId, String endTs, IAsyncComplete<FunctionResult> result);

    /**
     * id is declared long, while FunctionAction supplies an int that widens to it.
     */
    void shareToCircle(String cmdSeq, String uri, String title, String desc, String imgData, int type, long id, IAsyncComplete<FunctionResult> result);

    void recVideo(String cmdSeq, int maxDuration, IAsyncComplete<FunctionResult> result);

    void capturePic(String cmdSeq, IAsyncComplete<FunctionResult> result);

    void selectPic(String cmdSeq, int maxCount, IAsyncComplete<FunctionResult> result);

    void showRedpack(String cmdSeq, int toUid, int scene, String sceneInfo, IAsyncComplete<FunctionResult> result);

    /**
     * list is already split on '|', so an omitted list arrives as one empty string rather than an
     * empty list.
     */
    void showImage(String cmdSeq, List<String> list, int pos, IAsyncComplete<FunctionResult> result);
}

/*
 * Carries out one shouxiner "function" command, named by commandName with its arguments in
 * commandArgs. execute compares the name case-insensitively with the IShouxinerFunction constants.
 * It answers getCommands, getPages, unsupported open targets and unknown names itself, and hands
 * the other commands to mFuncImpl with this object as the completion callback. Each reply, direct
 * or through onComplete, ends in invokeFunctionResult, which runs onShouxinerSchemeCallback in the
 * page with the command's cmdSeq and the result text.
 */
package com.ixrorex.shouxiner.scheme.shouxiner;

import android.util.Log;
import android.webkit.WebView;

import com.ixrorex.common.IAsyncComplete;
import com.lanratix.shouxinparent.biz.shouxiner.json.JSONObjectExtensions;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FunctionAction extends ShouxinerActioin implements IAsyncComplete<FunctionResult> {

    public static final String TAG = "FunctionAction";

    /**
     * Receives the delegated commands and also runs the callback script; when it is null, results
     * are dropped silently.
     */
    private IShouxinerFunction mFuncImpl;

    /**
     * Used only by getPages to supply the page list.
     */
    private IShouxinerPage mPageImpl;

    /**
     * Command table returned by getCommands, built once in the static block and kept in insertion
     * order. cmdVer is 1 except submitPayOrder at 3 and playMedia at 2. A command added to execute
     * without an entry here can still be called but is not advertised.
     */
    private static final CommandInfo[] mFunctionInfos;

    static
    {
        LinkedList<CommandInfo> sList = new LinkedList<CommandInfo>();

        sList.add(new CommandInfo(IShouxinerFunction.FUNCTION_GETCOMMANDS, 1));
        sList.add(new CommandInfo(IShouxinerFunction.FUNCTION_GETPAGES, 1));
        sList.add(new CommandInfo(IShouxinerFunction.FUNCTION_SETTITLEBARVISIBLE, 1));
        sList.add(new CommandInfo(IShouxinerFunction.FUNCTION_CLOSE, 1));
        sList.add(new CommandInfo(IShouxinerFunction.FUNCTION_GETLOCATE, 1));
        sList.add(new CommandInfo(IShouxinerFunction.FUNCTION_PUBLISHTOPIC, 1));
        sList.add(new CommandInfo(IShouxinerFunction.FUNCTION_SETWEBVIEWSIZE, 1));
        sList.add(new CommandInfo(IShouxinerFunction.FUNCTION_OPEN, 1));
        sList.add(new CommandInfo(IShouxinerFunction.FUNCTION_INSTALLAPP, 1));
        sList.add(new CommandInfo(IShouxinerFunction.FUNCTION_SUBMIT_PAY_ORDER, 3));
        sList.add(new CommandInfo(IShouxinerFunction.FUNCTION_SCAN_GRAPHIC_CODE, 1));
        sList.add(new CommandInfo(IShouxinerFunction.FUNCTION_GETSELFINFO, 1));
        sList.add(new CommandInfo(IShouxinerFunction.FUNCTION_SHARETOMM, 1));
        sList.add(new CommandInfo(IShouxinerFunction.FUNCTION_GET_DEVICE_ID, 1));
        sList.add(new CommandInfo(IShouxinerFunction.FUNCTION_PLAY_MEDIA, 2));
        sList.add(new CommandInfo(IShouxinerFunction.FUNCTION_GET_SEMESTERLIST, 1));
        sList.add(new CommandInfo(IShouxinerFunction.FUNCTION_GET_CHILDSIMPRESS, 1));
        sList.add(new CommandInfo(IShouxinerFunction.FUNCTION_SHARE_TO_CIRCLE, 1));
        sList.add(new CommandInfo(IShouxinerFunction.FUNCTION_PLAY_LIVE_VIDEO, 1));
        sList.add(new CommandInfo(IShouxinerFunction.FUNCTION_REC_VIDEO, 1));
        sList.add(new CommandInfo(IShouxinerFunction.FUNCTION_CAPTURE_PIC, 1));
        sList.add(new CommandInfo(IShouxinerFunction.FUNCTION_SELECT_PIC, 1));
        sList.add(new CommandInfo(IShouxinerFunction.FUNCTION_SHOW_REDPACK, 1));
        sList.add(new CommandInfo(IShouxinerFunction.FUNCTION_SHOW_IMAGE, 1));

        mFunctionInfos = new CommandInfo[sList.size()];

        sList.toArray(mFunctionInfos);
    }
    public FunctionAction(IShouxinerFunction mFuncImpl, IShouxinerPage mPageImpl, String commandName, CommandArgument arguments) {
        // Fixed action type for this class; commandName and arguments go into inherited fields
        // that execute and onComplete read.
        actionName = "function";

        this.mFuncImpl = mFuncImpl;
        this.mPageImpl = mPageImpl;
        this.commandName = commandName;
        this.commandArgs = arguments;
    }

    /**
     * commandArgs must be non-null here, since every branch reads its cmdSeq.
     */
    @Override
    public void execute() {
        Log.d("shouxiner", "shouxiner function execute: commandName=" + commandName + ", commandArgs=(" + commandArgs + ")");
        if( commandName.equalsIgnoreCase(IShouxinerFunction.FUNCTION_GETCOMMANDS) )
        {
            // 获取shouxiner支持的命令列表
            JSONArray commandList = new JSONArray();
            // Each table entry becomes {"cmdName": name, "cmdVer": version}, e.g.
            // {"cmdName":"submitPayOrder","cmdVer":3}.
            for(CommandInfo info : mFunctionInfos)
            {
                JSONObject jsonOne = new JSONObject();
                JSONObjectExtensions.putOpt(jsonOne, "cmdName", info.commandName);
                JSONObjectExtensions.putOpt(jsonOne, "cmdVer", info.commandVersion);

                commandList.put(jsonOne);
            }

            // Code 0 marks success; the list is attached as the "list" argument and the reply is
            // sent at once, without going through mFuncImpl.
            FunctionResult result = new FunctionResult(0, null);

            result.setArg("list", commandList);

            invokeFunctionResult(commandArgs.getCmdSeq(), result);
        }
        else if( commandName.equalsIgnoreCase(IShouxinerFunction.FUNCTION_GETPAGES) )
        {
            // 获取shouxiner支持的页面列表
            CommandInfo[] pageInfos = mPageImpl.getPages();

            JSONArray commandList = new JSONArray();
            for(CommandInfo info : pageInfos)
            {
                JSONObject jsonOne = new JSONObject();
                // Same shape as the command list but keyed pageName and pageVer.
                JSONObjectExtensions.putOpt(jsonOne, "pageName", info.commandName);
                JSONObjectExtensions.putOpt(jsonOne, "pageVer", info.commandVersion);

                commandList.put(jsonOne);
            }

            FunctionResult result = new FunctionResult(0, null);

            result.setArg("list", commandList);

            invokeFunctionResult(commandArgs.getCmdSeq(), result);
        }
        else if(commandName.equalsIgnoreCase(IShouxinerFunction.FUNCTION_SETTITLEBARVISIBLE))
        {
            // A missing isVisible hides the title bar.
            boolean isVisible = commandArgs.getArg("isVisible", false);

            mFuncImpl.setTitleBarVisible(commandArgs.getCmdSeq(), isVisible, this);
        }
        else if (commandName.equalsIgnoreCase(IShouxinerFunction.FUNCTION_CLOSE)) {
            // No callback is passed, so this command gets no onShouxinerSchemeCallback from this
            // class.
            mFuncImpl.close(commandArgs.getCmdSeq());
        }
        else if (commandName.equalsIgnoreCase(IShouxinerFunction.FUNCTION_GETLOCATE)) {
            mFuncImpl.getLocate(commandArgs.getCmdSeq(), this);
        }
        else if (commandName.equalsIgnoreCase(IShouxinerFunction.FUNCTION_PUBLISHTOPIC)) {
            String activityId = commandArgs.getArg("activityId", "");
            String title = commandArgs.getArg("title", "");
            String content = commandArgs.getArg("content", "");
            // Defaults when absent: topicType 4, shouldImg 0, text fields empty.
            int topicType = (int)commandArgs.getArg("topicType", 4);
            int shouldImg = (int)commandArgs.getArg("shouldImg", 0);

            mFuncImpl.publishTopic(commandArgs.getCmdSeq(), activityId, title, content, topicType, shouldImg, this);
        }
        else if ( commandName.equalsIgnoreCase(IShouxinerFunction.FUNCTION_SETWEBVIEWSIZE)) {
            // Absent dimensions default to WRAP_CONTENT, i.e. -2.
            int width = (int) commandArgs.getArg("width", WebView.LayoutParams.WRAP_CONTENT);
            int height = (int) commandArgs.getArg("height", WebView.LayoutParams.WRAP_CONTENT);

            mFuncImpl.setWebViewSize(commandArgs.getCmdSeq(), width, height, this);
        }else if( commandName.equalsIgnoreCase(IShouxinerFunction.FUNCTION_OPEN)) {
            String uri = commandArgs.getArg("uri", "");

            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                mFuncImpl.open(commandArgs.getCmdSeq(), uri, this);
            }else if (ShouxinerUtil.isShouxinerPage(uri)) {
                // Shouxiner pages are parsed by a new parser rather than by mFuncImpl, and this
                // path sends no callback reply.
                IShouxinerParser parser = IShouxinerParser.Factory.newInstance();
                parser.execute(uri);
            }else {
                FunctionResult result = new FunctionResult(1, "不支持的uri: " + uri);

                invokeFunctionResult(commandArgs.getCmdSeq(), result);
            }
        }
        else if (commandName.equalsIgnoreCase(IShouxinerFunction.FUNCTION_INSTALLAPP)) {
            String url = commandArgs.getArg("url", "");

            mFuncImpl.installApp(commandArgs.getCmdSeq(), url, this);
        }
        else if (commandName.equalsIgnoreCase(IShouxinerFunction.FUNCTION_SUBMIT_PAY_ORDER)) {
            int channelId = (int)commandArgs.getArg("channelId", 1);
            String channelParams = commandArgs.getArg("channelParams", "");

            // channelParams arrives as one URL-parameter string and is turned into a map by
            // ShouxinerUtil.urlParamsToMap before it reaches submitPayOrder; channelId defaults to
            // 1.
            Map<String, String> mapParams = ShouxinerUtil.urlParamsToMap(channelParams);

            mFuncImpl.submitPayOrder(commandArgs.getCmdSeq(), channelId, mapParams, this);
        }
        else if (commandName.equalsIgnoreCase(IShouxinerFunction.FUNCTION_SCAN_GRAPHIC_CODE)) {
            mFuncImpl.scanGraphicCode(commandArgs.getCmdSeq(), this);
        }
        else if (commandName.equalsIgnoreCase(IShouxinerFunction.FUNCTION_GETSELFINFO)) {
            mFuncImpl.getSelfInfo(commandArgs.getCmdSeq(), this);
        }
        else if (commandName.equalsIgnoreCase(IShouxinerFunction.FUNCTION_SHARETOMM)) {
            // toType and shareType default to 1; the other share fields default to empty strings.
            int toType = (int)commandArgs.getArg("toType", 1);
            int shareType = (int)commandArgs.getArg("shareType", 1);
            String text = commandArgs.getArg("text", "");
            String url = commandArgs.getArg("url", "");
            String title = commandArgs.getArg("title", "");
            String desc = commandArgs.getArg("desc", "");
            String imgData = commandArgs.getArg("imgData", "");

            mFuncImpl.shareToMM(commandArgs.getCmdSeq(), toType, shareType, text, url, title, desc, imgData, this);
        }
        else if (commandName.equalsIgnoreCase(IShouxinerFunction.FUNCTION_GET_DEVICE_ID)) {
            mFuncImpl.getDeviceId(commandArgs.getCmdSeq(), this);
        }
        else if (commandName.equalsIgnoreCase(IShouxinerFunction.FUNCTION_PLAY_MEDIA)) {
            int type = (Integer) commandArgs.getArg("type", 1);
            String uri = commandArgs.getArg("uri", "");
            String name = commandArgs.getArg("name", "");
            String avatar = commandArgs.getArg("avatar", "");

            // playMedia takes uri before type, the reverse of the order in which they are read
            // above.
            mFuncImpl.playMedia(commandArgs.getCmdSeq(), uri, type, name, avatar, this);
        }
        else if (commandName.equalsIgnoreCase(IShouxinerFunction.FUNCTION_GET_SEMESTERLIST)) {
            mFuncImpl.getSemesterList(commandArgs.getCmdSeq(), this);
        }
        else if (commandName.equalsIgnoreCase(IShouxinerFunction.FUNCTION_GET_CHILDSIMPRESS)) {
            // A missing childId becomes -1 and a missing endTs an empty string.
            int childId = (Integer) commandArgs.getArg("childId", -1);
            String endTs = commandArgs.getArg("endTs", "");

            mFuncImpl.getChildsImpress(commandArgs.getCmdSeq(), childId, endTs, this);
        }
        else if (commandName.equalsIgnoreCase(IShouxinerFunction.FUNCTION_SHARE_TO_CIRCLE)) {
            String uri = commandArgs.getArg("uri", "");
            String title = commandArgs.getArg("title", "");
            String desc = commandArgs.getArg("desc", "");
            String imgData = commandArgs.getArg("imgData", "");
            // type and id default to 0; id is read as an int and widens to the long parameter of
            // shareToCircle.
            int type = (Integer) commandArgs.getArg("type", 0);
            int id = (Integer) commandArgs.getArg("id", 0);

            mFuncImpl.shareToCircle(commandArgs.getCmdSeq(), uri, title, desc, imgData, type, id, this);
        }
        else if (commandName.equalsIgnoreCase(IShouxinerFunction.FUNCTION_PLAY_LIVE_VIDEO)) {
            String uri = commandArgs.getArg("uri", "");

            mFuncImpl.playLiveVideo(commandArgs.getCmdSeq(), uri, this);
        }
        else if (commandName.equalsIgnoreCase(IShouxinerFunction.FUNCTION_REC_VIDEO)) {
            // The recording limit defaults to 30 when the page gives none.
            int maxDuration = (Integer) commandArgs.getArg("maxDuration", 30);

            mFuncImpl.recVideo(commandArgs.getCmdSeq(), maxDuration, this);
        }
        else if (commandName.equalsIgnoreCase(IShouxinerFunction.FUNCTION_CAPTURE_PIC)) {
            mFuncImpl.capturePic(commandArgs.getCmdSeq(), this);
        }
        else if (commandName.equalsIgnoreCase(IShouxinerFunction.FUNCTION_SELECT_PIC)) {
            // At most 9 pictures unless the page says otherwise.
            int maxCount = (Integer) commandArgs.getArg("maxCount", 9);

            mFuncImpl.selectPic(commandArgs.getCmdSeq(), maxCount, this);
        }
        else if (commandName.equalsIgnoreCase(IShouxinerFunction.FUNCTION_SHOW_REDPACK)) {
            // toUid and scene default to 0, sceneInfo to an empty string.
            int toUid = (Integer) commandArgs.getArg("toUid", 0);
            int scene = (Integer) commandArgs.getArg("scene", 0);
            String sceneInfo = commandArgs.getArg("sceneInfo", "");

            mFuncImpl.showRedpack(commandArgs.getCmdSeq(), toUid, scene, sceneInfo, this);
        }
        else if (commandName.equalsIgnoreCase(IShouxinerFunction.FUNCTION_SHOW_IMAGE)) {
            String listStr = commandArgs.getArg("list", "");
            int pos = (Integer) commandArgs.getArg("pos", 0);

            // list is one '|'-separated string: "a.jpg|b.jpg" gives [a.jpg, b.jpg], while an empty
            // or missing list gives a single empty entry. Arrays.asList makes the result
            // fixed-size.
            List<String> lstImage = Arrays.asList(listStr.split("\\|"));

            mFuncImpl.showImage(commandArgs.getCmdSeq(), lstImage, pos, this);
        }
        else {
            // Code 3 reports a name that matched no branch; since matching ignores case,
            // "GETCOMMANDS" still takes the first branch.
            FunctionResult result = new FunctionResult(3, "不支持的commandName: " + commandName);

            invokeFunctionResult(commandArgs.getCmdSeq(), result);
        }
    }

    private void invokeFunctionResult(String cmdSeq, FunctionResult result)
    {
        // Without mFuncImpl there is no page to call, so the result is discarded.
        if( mFuncImpl != null )
        {
            // getTextResults is inserted verbatim as the second script argument, so it must
            // already be valid script text.
            String resultText = result != null ? result.getTextResults() : "";
            try {
                // Produces e.g. onShouxinerSchemeCallback(42,...) for cmdSeq "42". Any exception
                // from execJavascript is printed and swallowed, so execute and onComplete do not
                // throw from here.
                mFuncImpl.execJavascript("onShouxinerSchemeCallback(" + toScriptLiteral(cmdSeq) + "," + resultText + ")");
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns cmdSeq into a script argument: numeric strings stay bare ("42" gives 42), others such
     * as "a-1" are JSON-quoted, and null becomes the literal null. A number too large for a long,
     * such as 20 digits, is quoted too.
     */
    private static String toScriptLiteral(String value)
    {
        if (value == null) {
            return "null";
        }
        try {
            Long.parseLong(value);
            return value;
        } catch (NumberFormatException e) {
            return JSONObject.quote(value);
        }
    }
    /**
     * Completion callback for each mFuncImpl call that was given this object. It replies with this
     * command's cmdSeq so the page can match the result to its request, and does nothing when
     * commandArgs is null.
     */
    @Override
    public void onComplete(FunctionResult data) {
        if( commandArgs != null) {
            invokeFunctionResult(commandArgs.getCmdSeq(), data);
        }
    }
}

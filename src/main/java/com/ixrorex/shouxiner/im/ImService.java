/*
 * Builds JSON request bodies for chat and group operations and passes them, as UTF-8 bytes, to the
 * inherited HTTP helpers, wrapping each pending call in an AsyncResult. A single lazily created
 * instance owns a persistent cookie store, so the SUID cookie set through the base class is kept
 * there. Each message send draws a fresh sequence id from the base class and maps the message's
 * content type to a wire subtype; the two static converters translate between subtypes and content
 * types in both directions.
 */
package com.ixrorex.shouxiner.im;

import android.text.TextUtils;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.IAsyncResult;
import com.lanratix.shouxinparent.biz.shouxiner.json.JSONObjectExtensions;
import com.ixrorex.shouxiner.App;
import com.ixrorex.shouxiner.CrashReportException;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AsyncResult;
import com.ixrorex.shouxiner.model.ChatMessage;
import com.ixrorex.shouxiner.model.DiscussGroup;
import com.ixrorex.shouxiner.model.DiscussGroupChatMessage;
import com.ixrorex.shouxiner.model.SingleChatMessage;
import com.ixrorex.shouxiner.net.PersistentCookieStore;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImService extends ImServiceBase {

    private final static String TAG = ImService.class.getName();

    /**
     * Plain text maps to the empty subtype, which sendMessageAsync leaves out of the request body.
     */
    public static final String MESSAGE_SUBTYPE_TEXT = "";
    public static final String MESSAGE_SUBTYPE_IMAGE = "clt_pic";
    public static final String MESSAGE_SUBTYPE_AUDIO = "clt_au";

    private volatile static ImService mInstance = null;

    /**
     * Synchronized so that concurrent first calls still create only one instance; the volatile
     * field alone would not stop two constructions.
     */
    public static synchronized ImService getInstance() {
        if (mInstance == null) {
            mInstance = new ImService();
        }
        return mInstance;
    }

    protected ImService() {
        // 加上本地Cookie持久化
        setCookieStore(new PersistentCookieStore(App.getAppContext(), "im_service"));
    }

    /**
     * 异步发送消息
     * @param to 接收方JID
     * @param message 消息内容
     * @param callback 结果回调
     */
    public IAsyncResult sendMessageAsync(String to, ChatMessage message, IAsyncCallback<ApiResult> callback) {
        // Single chats are sent as "chat" and discussion-group messages as "groupchat"; any other
        // subclass is reported to the crash reporter, and the request is still built with a null
        // type.
        String type;
        if (message instanceof SingleChatMessage) {
            type = "chat";
        } else if (message instanceof DiscussGroupChatMessage) {
            type = "groupchat";
        } else {
            type = null;
            CrashReport.postCatchedException(new CrashReportException("不支持的参数类型：" + message.getClass().getName(), new RuntimeException()));
        }

        // An image message yields "clt_pic", audio yields "clt_au", and text yields the empty
        // string, which the check below omits.
        String subType = contentTypeToXmppSubType(message.contentType);

        JSONObject jBody = new JSONObject();
        // Each send consumes the next sequence number from the base class, so ids count up from
        // "1" on each instance.
        JSONObjectExtensions.putOpt(jBody, "id", getNewMsgSeq());
        JSONObjectExtensions.putOpt(jBody, "toJID", to);
        JSONObjectExtensions.putOpt(jBody, "type", type);
        if (!TextUtils.isEmpty(subType)) {
            JSONObjectExtensions.putOpt(jBody, "subType", subType);
        }
        JSONObjectExtensions.putOpt(jBody, "body", message.getRawContent());

        // The server's reply reaches callback through getApiResult; the returned handle only wraps
        // that pending call.
        return new AsyncResult(getApiResult("https://m.imhost.example/chat/message/send", getBytesByJsonObject(jBody), callback));
    }

    /**
     * 创建群聊
     * @param userIds 用户ID列表
     * @param callback 结果回调
     */
    public IAsyncResult createGroupAsync(Iterable<String> userIds, IAsyncCallback<ApiDataResult<String>> callback) {
        JSONObject jBody = new JSONObject();

        JSONArray jMembers = new JSONArray();
        JSONObjectExtensions.putOpt(jBody, "members", jMembers);

        // An empty iterable sends an empty members list.
        for (String userId : userIds) {
            jMembers.put(userId);
        }

        // From the reply, only the "groupJID" field is read as a String into the result's data.
        return new AsyncResult(getSimpleApiDataResult("https://m.imhost.example/chat/chatgroup/createGroup", getBytesByJsonObject(jBody), "groupJID", String.class, callback));
    }

    /**
     * 群成员邀请
     */
    public IAsyncResult addGroupMembersAsync(String groupJid, Iterable<String> userIds, IAsyncCallback<ApiResult> callback) {
        // Invitation and removal build the same body shape, a group JID plus a member list, and
        // differ only in the endpoint they post to.
        JSONObject jBody = new JSONObject();
        JSONObjectExtensions.putOpt(jBody, "groupJID", groupJid);

        JSONArray jArray = new JSONArray();
        JSONObjectExtensions.putOpt(jBody, "members", jArray);

        for (String userId : userIds) {
            jArray.put(userId);
        }

        return new AsyncResult(getApiResult("https://m.imhost.example/chat/chatgroup/addGroupMember", getBytesByJsonObject(jBody), callback));
    }

    /**
     * 群成员剔除
     */
    public IAsyncResult deleteGroupMembersAsync(String groupJid, Iterable<String> userIds, IAsyncCallback<ApiResult> callback) {
        JSONObject jBody = new JSONObject();
        JSONObjectExtensions.putOpt(jBody, "groupJID", groupJid);

        JSONArray jArray = new JSONArray();
        JSONObjectExtensions.putOpt(jBody, "members", jArray);

        for (String userId : userIds) {
            jArray.put(userId);
        }

        return new AsyncResult(getApiResult("https://m.imhost.example/chat/chatgroup/deleteGroupMember", getBytesByJsonObject(jBody), callback));
    }

    /**
     * 获取群组信息
     */
    public IAsyncResult getGroupInfoAsync(String groupJid, final IAsyncCallback<ApiDataResult<DiscussGroup>> listener) {
        String url = "https://m.imhost.example/chat/chatgroup/getGroup?groupJID=" + getUrlEncoderString(groupJid, "utf-8");

        // The reply is converted by hand rather than by a generic helper because the group model
        // sits in a nested "group" object.
        return new AsyncResult(getJsonObjectAsync(url, new AsyncCallbackWrapper<JSONObject>(listener) {
            @Override
            public void onComplete(JSONObject jsonObject) {
                ApiDataResult<DiscussGroup> dataResult = new ApiDataResult<DiscussGroup>();
                // Status fields are filled first; the group is parsed only when resultCode is 0,
                // so on failure data is left unset.
                fillModel(jsonObject, dataResult);

                if (dataResult.resultCode == 0) {
                    dataResult.data = new DiscussGroup();
                    fillModel(jsonObject.optJSONObject("group"), dataResult.data);
                }

                // listener may be null; the request still runs and its result is simply discarded.
                if (listener != null) {
                    listener.onComplete(dataResult);
                }
            }
        }));
    }

    /**
     * 退出群聊
     */
    public IAsyncResult exitGroupAsync(String groupJid, IAsyncCallback<ApiResult> callback) {
        // Only the group JID is sent; the body does not name the user who is leaving.
        JSONObject jBody = new JSONObject();
        JSONObjectExtensions.putOpt(jBody, "groupJID", groupJid);

        return new AsyncResult(getApiResult("https://m.imhost.example/chat/chatgroup/quitGroup", getBytesByJsonObject(jBody), callback));
    }

    /**
     * Inverse of contentTypeToXmppSubType: "clt_au" gives audio, while any unknown, null or empty
     * subtype such as "xyz" falls back to text.
     */
    public static int xmppSubTypeToContentType(String subType) {
        if (MESSAGE_SUBTYPE_IMAGE.equals(subType)) {
            return ChatMessage.CONTENT_TYPE_IMAGE;
        } else if (MESSAGE_SUBTYPE_AUDIO.equals(subType)) {
            return ChatMessage.CONTENT_TYPE_AUDIO;
        }

        return ChatMessage.CONTENT_TYPE_TEXT;
    }

    /**
     * Any content type other than image or audio, including unknown values, maps to the text
     * subtype "".
     */
    public static String contentTypeToXmppSubType(int contentType) {
        if (ChatMessage.CONTENT_TYPE_IMAGE == contentType) {
            return MESSAGE_SUBTYPE_IMAGE;
        } else if (ChatMessage.CONTENT_TYPE_AUDIO == contentType) {
            return MESSAGE_SUBTYPE_AUDIO;
        }

        return MESSAGE_SUBTYPE_TEXT;
    }

}

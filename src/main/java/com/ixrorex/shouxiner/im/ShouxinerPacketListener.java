/*
 * Turns incoming XMPP packets into app models and broadcasts them as push events. IQ get requests
 * are answered through a connection that the client's state listener shares statically. Chat and
 * group chat messages have their users looked up asynchronously, are saved to the current user's
 * database, and are then pushed with a new-message notification; a group chat from an unknown
 * group first fetches and saves the group. Normal messages carry a sub type in an extension that
 * selects a system notice (comment, praise, topic recommendation, service message fetch or group
 * membership change), each read from a JSON body.
 */
package com.ixrorex.shouxiner.im;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncComplete;
import com.ixrorex.shouxiner.CrashReportException;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.biz.UserManager;
import com.ixrorex.shouxiner.db.IDbModel;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.helper.DiscussGroupHelper;
import com.ixrorex.shouxiner.helper.MessageHelper;
import com.ixrorex.shouxiner.model.ChatMessage;
import com.ixrorex.shouxiner.model.Comment;
import com.ixrorex.shouxiner.model.DiscussGroup;
import com.ixrorex.shouxiner.model.DiscussGroupChatMessage;
import com.ixrorex.shouxiner.model.ImMessage;
import com.ixrorex.shouxiner.model.LoginUser;
import com.ixrorex.shouxiner.model.Praise;
import com.ixrorex.shouxiner.model.ServiceChatMessage;
import com.ixrorex.shouxiner.model.SingleChatMessage;
import com.ixrorex.shouxiner.model.User;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShouxinerPacketListener implements PacketListener {

    private static final String TAG = ShouxinerPacketListener.class.getName();

    /**
     * Shared by every listener instance; the client's state listener sets it on authentication and
     * clears it on a normal close. While it is null, IQ get requests get no reply.
     */
    private static XMPPConnection mConnection = null;

    public static void setConnection(XMPPConnection connection) {
        ShouxinerPacketListener.mConnection = connection;
    }

    @Override
    public void processPacket(Packet packet) throws SmackException.NotConnectedException {

        // Each IQ get is answered with an empty result IQ sent back to its sender; other IQ types,
        // and any IQ that arrives while the connection is null, get no reply.
        if (packet instanceof IQ && mConnection != null
                && ((IQ) packet).getType() == IQ.Type.GET) {
            mConnection.sendPacket(IQ.createResultIQ((IQ) packet));
        }

        if (packet instanceof Message) {
            final Message msg = (Message) packet;
            // A delayed-delivery element marks a stored or offline message, and its stamp becomes
            // the creation time, so such messages keep their send time instead of the time they
            // arrive.
            DelayInformation delayInfo = (DelayInformation) msg.getExtension("delay", "urn:xmpp:delay");
            final boolean isDelayMsg = delayInfo != null;
            final long msgCreateTimestamp = isDelayMsg ? delayInfo.getStamp().getTime() : (new Date().getTime());
            final Message.Type msgType = msg.getType();
            if (Message.Type.chat == msgType) {
                final String subType = getSubType(msg);
                final SingleChatMessage cm = new SingleChatMessage();
                cm.fromUserId = JidHelper.getUserIdByJid(msg.getFrom());
                cm.toUserId = JidHelper.getUserIdByJid(msg.getTo());
                cm.contentType = ImService.xmppSubTypeToContentType(subType);
                cm.setRawContent(msg.getBody());
                // Only audio messages keep their default read state; every other content type is
                // marked read on arrival.
                if (cm.contentType != ChatMessage.CONTENT_TYPE_AUDIO) {
                    cm.isReaded = true;
                }
                cm.createTime = msgCreateTimestamp;

                AppService appSev = AppService.getInstance();
                LoginUser loginUser = appSev.getCurrentUser();
                // Messages sent by the logged-in user are dropped here, so copies of one's own
                // messages are neither stored nor pushed.
                if (cm.fromUserId != loginUser.uid) // not from login user
                {
                    insertChatMessageAndSendPushEvent("com.ixrorex.shouxiner.im.PushEvent.ChatMessage", cm);
                }
            } else if (Message.Type.groupchat == msgType) {
                final String subType = getSubType(msg);
                final DiscussGroupChatMessage cm = new DiscussGroupChatMessage();
                // In group chat the bare JID names the group and the resource holds the sender's
                // numeric id; for example, a resource of 1234 gives sender id 1234.
                cm.discussGroupJid = JidHelper.getJidWithoutResource(msg.getFrom());
                try {
                    cm.fromUserId = Long.parseLong(JidHelper.getJidResource(msg.getFrom()));
                } catch (NumberFormatException e) {
                    // If the resource does not parse as a long, the message is dropped silently
                    // and nothing is stored or pushed.
                    return;
                }
                cm.contentType = ImService.xmppSubTypeToContentType(subType);
                cm.setRawContent(msg.getBody());
                if (cm.contentType != ChatMessage.CONTENT_TYPE_AUDIO) {
                    cm.isReaded = true;
                }
                cm.createTime = msgCreateTimestamp;

                checkDiscussGroupAndSendPushEvent(cm);
            } else if (Message.Type.normal == msgType) {
                final String subType = getSubType(msg);
                // Comment notices are pushed but not saved, and their user is built from the JSON
                // body rather than looked up.
                if ("sys_comment".equals(subType)) {
                    final JSONObject jBody = getJSONObjectByString(msg.getBody());
                    final Comment c = new Comment();
                    c.topicId = jBody.optLong("topicid");
                    c.userId = jBody.optLong("sender");
                    c.setUser(new User());
                    ((User) c.getUser()).uid = c.userId;
                    c.getUser().userName = jBody.optString("sender_name");
                    c.getUser().icon = jBody.optString("sender_avatar");
                    c.content = jBody.optString("comment");
                    sendPushEvent("com.ixrorex.shouxiner.im.PushEvent.CommentMsg", c);
                } else if ("sys_praise".equals(subType)) {
                    final JSONObject jBody = getJSONObjectByString(msg.getBody());
                    final Praise p = new Praise();
                    p.topicId = jBody.optLong("topicid");
                    p.userId = jBody.optLong("sender");
                    p.user = new User();
                    ((User) p.user).uid = p.userId;
                    p.user.userName = jBody.optString("sender_name");
                    p.user.icon = jBody.optString("sender_avatar");
                    p.createTime = msgCreateTimestamp;
                    // Praise notices are saved as well as pushed; fillUsers is false because the
                    // sender was already built from the body, so no user lookup is made.
                    insertModelAndSendPushEvent("com.ixrorex.shouxiner.im.PushEvent.PraiseMsg", p, false);
                } else if ("sys_award".equals(subType)) {
                    // not handled
                } else if ("sys_tcreate".equals(subType)) {
                    // not handled
                } else if ("sys_trecommend".equals(subType)) {
                    JSONObject jBody = getJSONObjectByString(msg.getBody());
                    long topicId = jBody.optLong("topicid");
                    // Only the topic id is pushed; the rest of the body is not read.
                    sendPushEvent("com.ixrorex.shouxiner.im.PushEvent.TopicRecommented", topicId);
                } else if ("sys_direct".equals(subType)) {
                    final JSONObject jBody = getJSONObjectByString(msg.getBody());
                    // The body only names the service message by mid. The message itself is
                    // fetched from the app service, and only while a user is logged in.
                    final String mid = jBody.optString("mid");
                    final AppService appSev = AppService.getInstance();
                    if (appSev.isLogined()) {
                        appSev.getServiceMessagesByMidsAsync(mid, new AsyncCallbackWrapper<ApiDataResult<List<ServiceChatMessage>>>() {
                            @Override
                            public void onComplete(ApiDataResult<List<ServiceChatMessage>> result) {
                                // Only the first message of a result with code zero and a
                                // non-empty list is stored and pushed; other results are dropped.
                                if (result.resultCode == 0 && result.data != null && result.data.size() > 0) {
                                    insertChatMessageAndSendPushEvent("com.ixrorex.shouxiner.im.PushEvent.ServiceMessage", result.data.get(0));
                                }
                            }
                        });
                    }
                } else if ("grp_mem".equals(subType)) { // 讨论组人员变化
                    final JSONObject jBody = getJSONObjectByString(msg.getBody());
                    if (jBody != null) {
                        // A body holds either newMembers or quitMembers. newMembers wins when both
                        // are present, and quitMembers is read only when newMembers is absent.
                        JSONArray jaNewUsers = jBody.optJSONArray("newMembers"), jaQuitUsers = null;
                        if (jaNewUsers == null) jaQuitUsers = jBody.optJSONArray("quitMembers");
                        JSONArray jaUsers = jaNewUsers != null ? jaNewUsers : jaQuitUsers;
                        final Long[] chgUids = new Long[jaUsers.length()];
                        JSONObject jou;
                        for (int i = 0; i < jaUsers.length(); i++) {
                            jou = jaUsers.optJSONObject(i);
                            // Each array entry is an object whose jid is turned into a user id, so
                            // two entries give a two-element uid array for one lookup.
                            chgUids[i] = JidHelper.getUserIdByJid(jou.optString("jid"));
                        }
                        final String pushAction = jaNewUsers != null ? "com.ixrorex.shouxiner.im.PushEvent.GroupChatNewMember" : "com.ixrorex.shouxiner.im.PushEvent.GroupChatQuitMember";
                        final DiscussGroupNotify notify = new DiscussGroupNotify();
                        // The group id is parsed from the sender JID with the same helper used for
                        // user ids.
                        notify.discussGroupId = JidHelper.getUserIdByJid(msg.getFrom());
                        // Membership notices are pushed but never stored. They go straight to
                        // PushEvent, so no new-message notification is raised.
                        UserManager.safeGetUsersByUidsAsync(new AsyncCallbackWrapper<User[]>() {
                            @Override
                            public void onComplete(User[] result) {
                                notify.users = result;
                                PushEvent.sendPushEvent(pushAction, notify);
                            }
                        }, chgUids);
                    }
                }
            }
        }
    }

    /**
     * Used for praise notices. The push event is sent before the database write is queued, and the
     * write is skipped when no user database is open. With fillUsers false, the callback runs at
     * once on the caller's thread.
     */
    private void insertModelAndSendPushEvent(final String pushAction, final Serializable model, boolean fillUsers) {
        IAsyncComplete<Void> iac = new IAsyncComplete<Void>() {
            @Override
            public void onComplete(Void result) {
                sendPushEvent(pushAction, model);
                UserDbService udb = UserDbService.getCurrentUserInstance();
                if (udb != null) udb.replaceModelAsync(null, (IDbModel) model);
            }
        };
        if (fillUsers) {
            fillUsers(model, iac);
        } else iac.onComplete(null);
    }

    /**
     * Users are filled in first, then the message is queued for insertion and pushed. The push
     * still happens when no user database is open, so the event can carry a message that was never
     * stored.
     */
    private void insertChatMessageAndSendPushEvent(final String pushAction, final ImMessage cMsg) {
        fillUsers(cMsg, new IAsyncComplete<Void>() {
            @Override
            public void onComplete(Void result) {
                UserDbService udb = UserDbService.getCurrentUserInstance();
                if (udb != null) {
                    String chatId = null;
                    if (cMsg instanceof SingleChatMessage) {
                        // A single chat is keyed by the sender's id as a string, so sender 42
                        // gives chat id "42"; a group chat uses the group's bare JID. Any other
                        // message type leaves chatId null.
                        chatId = "" + ((SingleChatMessage) cMsg).fromUserId;
                    } else if (cMsg instanceof DiscussGroupChatMessage) {
                        chatId = ((DiscussGroupChatMessage) cMsg).discussGroupJid;
                    }
                    //服务消息或未注册的会话计入未读数
                    boolean isUnread = (cMsg instanceof ServiceChatMessage) || !ChatManager.isRegisterChat(chatId);
                    udb.insertChatMessageAsync(cMsg, false, isUnread, null);
                }
                // The push is sent right after the insert is queued, without waiting for its
                // result.
                sendPushEvent(pushAction, cMsg);
            }
        });
    }

    /**
     * 填充消息、评论和点赞中的用户对象
     */
    private void fillUsers(final Serializable model, final IAsyncComplete<Void> complete) {
        // A null model leaves complete uncalled, so nothing downstream is stored or pushed.
        if (model != null) {
            Long[] uids = null;
            if (model instanceof SingleChatMessage) {
                SingleChatMessage sModel = ((SingleChatMessage) model);
                // The order of uids fixes the order of the results: for a single chat, result[0]
                // is the sender and result[1] the recipient, and the callback below reads them
                // back by the same positions.
                uids = new Long[]{
                        sModel.fromUserId,
                        sModel.toUserId
                };
            } else if (model instanceof DiscussGroupChatMessage) {
                DiscussGroupChatMessage sModel = ((DiscussGroupChatMessage) model);
                uids = new Long[]{
                        sModel.fromUserId
                };
            } else if (model instanceof ServiceChatMessage) {
                ServiceChatMessage sModel = ((ServiceChatMessage) model);
                uids = new Long[]{
                        sModel.fromUserId,
                        sModel.toUserId
                };
            } else if (model instanceof Comment) {
                Comment sModel = ((Comment) model);
                uids = new Long[]{
                        sModel.userId,
                        sModel.replyToUid
                };
            } else if (model instanceof Praise) {
                Praise sModel = ((Praise) model);
                uids = new Long[]{
                        sModel.userId
                };
            } else {
                // An unknown model type is reported to the crash service, but the lookup still
                // runs with a null uid array; if it answers, the callback sets no users but still
                // calls complete.
                CrashReport.postCatchedException(new CrashReportException("不支持的model类型：" + model.getClass().getName(), new RuntimeException()));
            }
            UserManager.safeGetUsersByUidsAsync(new AsyncCallbackWrapper<User[]>() {
                @Override
                public void onComplete(User[] result) {
                    if (model instanceof SingleChatMessage) {
                        SingleChatMessage sModel = ((SingleChatMessage) model);
                        sModel.fromUser = result[0];
                        sModel.toUser = result[1];
                    } else if (model instanceof DiscussGroupChatMessage) {
                        DiscussGroupChatMessage sModel = ((DiscussGroupChatMessage) model);
                        sModel.fromUser = result[0];
                    } else if (model instanceof ServiceChatMessage) {
                        ServiceChatMessage sModel = ((ServiceChatMessage) model);
                        sModel.fromUser = result[0];
                        sModel.toUser = result[1];
                    } else if (model instanceof Comment) {
                        Comment sModel = ((Comment) model);
                        sModel.setUser(result[0]);
                        sModel.setReplyToUser(result[1]);
                    } else if (model instanceof Praise) {
                        Praise sModel = ((Praise) model);
                        sModel.user = result[0];
                    }
                    // complete is optional; with a null callback the users are only filled in.
                    if (complete != null) complete.onComplete(null);
                }
            }, uids);
        }
    }

    /**
     * With no user database open, the group message is dropped entirely. Otherwise each path ends
     * in insertChatMessageAndSendPushEvent: a known group goes straight there, and an unknown
     * group is first fetched, named from its members, given a generated icon and saved. A fetch
     * with a non-zero code or an error still stores and pushes the message without the group.
     */
    private void checkDiscussGroupAndSendPushEvent(final DiscussGroupChatMessage cMsg) {
        final UserDbService udb = UserDbService.getCurrentUserInstance();
        if (udb != null) {
            udb.checkDiscussGroupExistsAsync(cMsg.discussGroupJid, new AsyncCallbackWrapper<Boolean>() {
                @Override
                public void onComplete(Boolean dgExists) {
                    if (!dgExists) {
                        ImService.getInstance().getGroupInfoAsync(cMsg.discussGroupJid, new AsyncCallbackWrapper<ApiDataResult<DiscussGroup>>() {
                            @Override
                            public void onComplete(ApiDataResult<DiscussGroup> dgInfo) {
                                if (dgInfo.resultCode == 0) {
                                    final DiscussGroup dg = dgInfo.data;
                                    UserManager.safeGetUsersByUidsAsync(new AsyncCallbackWrapper<User[]>() {
                                        @Override
                                        public void onComplete(User[] result) {
                                            // Null entries in the lookup result are skipped, so
                                            // five member ids with one null result give a name and
                                            // icon built from four users.
                                            List<User> membersUser = new ArrayList<User>(result.length);
                                            for (int i = 0; i < result.length; i++) {
                                                if (result[i] != null) membersUser.add(result[i]);
                                            }

                                            dg.name = DiscussGroupHelper.generateName(membersUser);
                                            DiscussGroupHelper.generateIconAsync(dg.jid, membersUser, new AsyncCallbackWrapper<String>() {
                                                @Override
                                                public void onComplete(String iconPath) {
                                                    dg.icon = iconPath;
                                                    // The group is saved only after its icon is
                                                    // generated, and the message insert and push follow
                                                    // in the same callback.
                                                    udb.replaceModelAsync(null, dg);
                                                    insertChatMessageAndSendPushEvent("com.ixrorex.shouxiner.im.PushEvent.GroupChatMessage", cMsg);
                                                }
                                            });
                                        }
                                    }, dg.getMembersId());
                                } else {
                                    insertChatMessageAndSendPushEvent("com.ixrorex.shouxiner.im.PushEvent.GroupChatMessage", cMsg);
                                }
                            }

                            @Override
                            public void onError(ErrorInfo info) {
                                insertChatMessageAndSendPushEvent("com.ixrorex.shouxiner.im.PushEvent.GroupChatMessage", cMsg);
                            }
                        });
                    } else {
                        insertChatMessageAndSendPushEvent("com.ixrorex.shouxiner.im.PushEvent.GroupChatMessage", cMsg);
                    }
                }
            });
        }
    }

    /**
     * Every push goes through PushEvent. Only the three chat message types also raise a
     * notification, whose text is the sender's user name, a colon and a space, then the message
     * text, or only the message text when fromUser is null.
     */
    private void sendPushEvent(String action, Serializable extra) {
        PushEvent.sendPushEvent(action, extra);
        if (extra instanceof SingleChatMessage || extra instanceof DiscussGroupChatMessage || extra instanceof ServiceChatMessage) {
            ImMessage msg = (ImMessage) extra;
            String nTxt = (msg.fromUser != null ? msg.fromUser.userName + ": " : "") + MessageHelper.getImMessageText(msg);
            NotificationManager.notifyNewMessage(1, nTxt);
        }
    }

    /**
     * The aSmack build the app was made with read the message's sub type into Message; Smack 4.0
     * has no such field, so it is read from the "subType" value of the message's extensions.
     */
    private static String getSubType(Message msg) {
        // The first DefaultPacketExtension that carries a subType value wins. A message without
        // one returns null, which matches none of the system notice branches.
        for (PacketExtension ext : msg.getExtensions()) {
            if (ext instanceof DefaultPacketExtension) {
                String subType = ((DefaultPacketExtension) ext).getValue("subType");
                if (subType != null)
                    return subType;
            }
        }
        return null;
    }

    /**
     * Any parse failure, including a null or malformed body, is printed and gives a null result.
     */
    private JSONObject getJSONObjectByString(String str) {
        JSONObject object = null;
        try {
            object = new JSONObject(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
}

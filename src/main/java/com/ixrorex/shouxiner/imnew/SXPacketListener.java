/*
 * Turns incoming instant-messaging packets into local messages, database rows, push events and
 * notifications. Each packet is version-checked against its target kind and unpacked, then routed
 * to a handler. Private and group chat handlers follow the same chain: look the message up by id,
 * then by sid when the id is unknown or soft-deleted, and then update the row, record it as sent
 * from another device, or insert it as new. Publish messages store a placeholder first and then
 * fetch the full service message by pmsgid. preProcessPacket batches the user, group and account
 * lookups for a list of packets before they are processed one at a time. Every step continues
 * inside an async callback, so code after a call does not wait for it, and most handlers stop
 * silently when there is no current-user database.
 */
package com.ixrorex.shouxiner.imnew;

import android.text.TextUtils;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncComplete;
import com.ixrorex.shouxiner.App;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.biz.ChatGroupManager;
import com.ixrorex.shouxiner.biz.PublishAccountManager;
import com.ixrorex.shouxiner.biz.UserManager;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.fragment.message.MessageListFragment;
import com.ixrorex.shouxiner.imnew.core.model.MessagePacket;
import com.ixrorex.shouxiner.imnew.model.ChatGroup;
import com.ixrorex.shouxiner.imnew.model.ChatMessage;
import com.ixrorex.shouxiner.imnew.model.GroupChatMessage;
import com.ixrorex.shouxiner.imnew.model.GroupUpdateMessage;
import com.ixrorex.shouxiner.imnew.model.IMPack;
import com.ixrorex.shouxiner.imnew.model.PrivateChatMessage;
import com.ixrorex.shouxiner.imnew.model.PublishAccount;
import com.ixrorex.shouxiner.imnew.model.PublishMessage;
import com.ixrorex.shouxiner.imnew.model.ReadMessage;
import com.ixrorex.shouxiner.imnew.model.SXIMMessage;
import com.ixrorex.shouxiner.imnew.model.ShouxinerMessage;
import com.ixrorex.shouxiner.interactiveclass.model.Message;
import com.ixrorex.shouxiner.interactiveclass.model.message.MessageEventPoster;
import com.ixrorex.shouxiner.model.ImMessage;
import com.ixrorex.shouxiner.model.ServiceChatMessage;
import com.ixrorex.shouxiner.model.User;
import com.ixrorex.shouxiner.parser.ubb.Ubb;
import com.ixrorex.shouxiner.service.NettyPushService;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class SXPacketListener {
    private static final String TAG = SXPacketListener.class.getName();

    /**
     * Lazily created single instance, guarded by the synchronized getInstance; the listener keeps
     * no other state.
     */
    private static SXPacketListener mInstance;

    private SXPacketListener() {
    }

    public static synchronized SXPacketListener getInstance() {
        if (mInstance == null) {
            mInstance = new SXPacketListener();
        }
        return mInstance;
    }

    public void processPacket(MessagePacket packet) throws Exception {
        // Decodes the raw transport bytes into an IMPack and handles it exactly as the IMPack
        // overload does.
        processPacket(IMPack.unpack(packet.getMessage()));
    }

    /**
     * A packet is dropped when its version is newer than the client supports. Targets 1, 2, 5, 3,
     * 4 and 8 each have a branch. Target 7 passes the version check but has no branch, so it is
     * accepted and then ignored here. Each cast assumes SXIMMessage.unpack returned the subclass
     * matching the target; a mismatch throws ClassCastException to the caller.
     */
    public void processPacket(IMPack packet) throws Exception {
        if (!checkPacketVersion(packet))
            return;

        SXIMMessage msg = SXIMMessage.unpack(packet.data, packet.target);
        if (msg.target == 1) {
            PrivateChatMessage cMsg = (PrivateChatMessage) msg;
            // Chat content is decoded from its UBB text before storage, and the message starts out
            // as read. Only the new-message path with audio content sets it back to unread.
            cMsg.setContentFromUbb(cMsg.msg);
            cMsg.isReaded = true;
            processUMSG(cMsg);
        } else if (msg.target == 2) {
            GroupChatMessage cMsg = (GroupChatMessage) msg;
            cMsg.setContentFromUbb(cMsg.msg);
            cMsg.isReaded = true;
            processGMSG(cMsg);
        } else if (msg.target == 5) {
            GroupUpdateMessage cMsg = (GroupUpdateMessage) msg;
            processUpdateGroupMSG(cMsg);
        } else if (msg.target == 3) {
            PublishMessage cMsg = (PublishMessage) msg;
            processPMSG(cMsg);
        } else if (msg.target == 4) {
            ShouxinerMessage cMsg = (ShouxinerMessage) msg;
            processShouxinerMSG(cMsg);
        } else if (msg.target == 8) {
            Message cMsg = (Message) msg;
            processCourseMSG(cMsg);
        }
    }

    /**
     * Returns true only when the packet version is at most the TARGET_VERSION of the class for
     * that target. For example, a target-1 packet whose version is one above
     * PrivateChatMessage.TARGET_VERSION returns false. Any target not listed also returns false.
     */
    private boolean checkPacketVersion(IMPack p) {
        switch (p.target) {
            case 1:
                return p.version <= PrivateChatMessage.TARGET_VERSION;
            case 2:
                return p.version <= GroupChatMessage.TARGET_VERSION;
            case 5:
                return p.version <= GroupUpdateMessage.TARGET_VERSION;
            case 3:
                return p.version <= PublishMessage.TARGET_VERSION;
            case 8:
                return p.version <= Message.TARGET_VERSION;
            case 4:
                return p.version <= ShouxinerMessage.TARGET_VERSION;
            case 7:
                return p.version <= ReadMessage.TARGET_VERSION;
        }

        return false;
    }

    /**
     * Ignores the packet when a live row with the same id already exists, so a redelivered message
     * is stored only once. A missing row, or one with stats 2 (soft-deleted), continues to the sid
     * check.
     */
    private void processUMSG(final PrivateChatMessage msg) {
        final UserDbService udb = UserDbService.getCurrentUserInstance();
        if (udb == null)
            return;

        udb.getUMSGByIdAsync(msg.id, new AsyncCallbackWrapper<PrivateChatMessage>() {
            @Override
            public void onComplete(PrivateChatMessage m) {
                if (m == null || m.stats == 2) {
                    // A non-zero sid ties the packet to a message that some device of this user
                    // sent, so the local row is looked up by sid before deciding what to do.
                    if (msg.sid != 0) {
                        udb.getUMSGBySidAsync(msg.sid, new AsyncCallbackWrapper<PrivateChatMessage>() {
                            @Override
                            public void onComplete(PrivateChatMessage m) {
                                super.onComplete(m);

                                //本地按sid找到软删除的记录则更新,否则按其它设备发送的消息处理
                                if (m != null && m.stats == 2) {
                                    updatePrivateChatMessage(msg);
                                } else {
                                    receivePrivateChatMessageFormOtherDevice(msg);
                                }
                            }
                        });
                    } else {
                        // A sid of 0 marks a plain incoming message. Audio stays unread until it
                        // is played, and call is true, so a notification may be posted.
                        if (msg.contentType == ChatMessage.CONTENT_TYPE_AUDIO) {
                            msg.isReaded = false;
                        }
                        insertPrivateChatMessageAndSendPushEvent(msg, true);
                    }
                }
            }
        });
    }

    /**
     * Users are filled first so that the recent-contact update can read fromUser and toUser. The
     * local row found by sid is then given the server id and timestamp, and only after that write
     * completes is the recent contact refreshed.
     */
    private void updatePrivateChatMessage(final PrivateChatMessage cMsg) {
        fillUsers(cMsg, new IAsyncComplete<Void>() {
            @Override
            public void onComplete(Void v) {
                final UserDbService udb = UserDbService.getCurrentUserInstance();
                if (udb == null)
                    return;

                udb.updateUMSG(cMsg.sid, cMsg.id, cMsg.ts, new AsyncCallbackWrapper<Void>() {
                    @Override
                    public void onComplete(Void v) {
                        udb.updateUMSGRecentContact(cMsg, true, false, null);
                    }
                });
            }
        });
    }

    /**
     * The row is stored with localStats 1 and sid 0, so it is inserted fresh rather than matched
     * to an existing sid. At the same time the unread messages of conversation type 0 with cMsg.to
     * are reported read. Their ids are sent to the server in a ReadMessage, the contact's
     * new-message count is reset to 0, and the list badge is refreshed.
     */
    private void receivePrivateChatMessageFormOtherDevice(final PrivateChatMessage cMsg) {
        cMsg.localStats = 1;
        cMsg.sid = 0;

        final UserDbService udb = UserDbService.getCurrentUserInstance();

        AsyncCallbackWrapper unreadCountCallback = new AsyncCallbackWrapper<Integer>() {
            public void onComplete(Integer count) {
                // A null or zero unread count skips both the read report and the count reset.
                if (count != null && count != 0) {
                    udb.getUnreadIdsAsync(0, cMsg.to, count, new AsyncCallbackWrapper<List<Long>>() {
                        public void onComplete(List<Long> ids) {
                            if (ids != null && ids.size() != 0) {
                                ReadMessage readPacket = new ReadMessage();
                                readPacket.id = new long[ids.size()];
                                // Copies the boxed ids into the primitive long array the
                                // ReadMessage carries; one id gives an array of length 1.
                                for (int i = 0; i < ids.size(); i++) {
                                    readPacket.id[i] = ids.get(i);
                                }
                                NettyPushService.send(App.getAppContext(), readPacket);
                            }

                            udb.updateRecentContactNewMessageCountAsync(0, cMsg.to, 0, new AsyncCallbackWrapper<Void>() {
                                @Override
                                public void onComplete(Void v) {
                                    MessageListFragment.updateMessageNewCount();
                                }
                            });
                        }
                    });
                }
            }
        };

        udb.getUnreadCountAsync(cMsg.to, unreadCountCallback);

        // This runs straight after the unread lookup starts, without waiting for it. call is
        // false, so no notification is posted for a message this user sent.
        insertPrivateChatMessageAndSendPushEvent(cMsg, false);
    }

    /**
     * The conversation key is the other party. When the current user sent the message the key is
     * to, otherwise it is from. For example, with current uid 100, from "100" and to "200",
     * isSendMyself is true and the key is "200". The message counts as unread only when that chat
     * is not registered as open and stats is 0.
     */
    private void insertPrivateChatMessageAndSendPushEvent(final PrivateChatMessage cMsg, final boolean call) {
        fillUsers(cMsg, new IAsyncComplete<Void>() {
            @Override
            public void onComplete(Void v) {
                final UserDbService udb = UserDbService.getCurrentUserInstance();
                if (udb == null)
                    return;

                String targetId = null;
                boolean isSendMyself = false;
                boolean isNotReaded = false;
                // from is a string, so the numeric uid is converted to a string for an exact text
                // comparison.
                if (cMsg.from.equals(String.valueOf(AppService.getInstance().getCurrentUser().uid))) {
                    isSendMyself = true;
                    targetId = cMsg.to;
                } else {
                    isSendMyself = false;
                    targetId = cMsg.from;
                }

                if (ChatManager.isRegisterChat(targetId) || cMsg.stats != 0) {
                    isNotReaded = false;
                } else {
                    isNotReaded = true;
                }

                udb.insertUMSGAsync(cMsg, isSendMyself, isNotReaded, null);

                sendPushEvent("com.ixrorex.shouxiner.imnew.PushEvent.PrivateChatMessage",
                        cMsg, call, (!isSendMyself && isNotReaded) ? true : false);
            }
        });
    }

    /**
     * Builds the uid list by message type: private gives [from, to], group gives [from], service
     * gives [fromUserId]. The callback assigns users by position, which relies on the returned
     * array following the order of ids. Long.valueOf throws NumberFormatException for a
     * non-numeric id. Any other type leaves ids null, assigns nothing, and still calls complete.
     */
    private void fillUsers(Serializable msg, final IAsyncComplete<Void> complete) {
        Long[] ids = null;
        final Serializable finalMsg = msg;

        if (msg instanceof PrivateChatMessage) {
            ids = new Long[2];
            PrivateChatMessage privateMsg = (PrivateChatMessage) msg;
            ids[0] = Long.valueOf(privateMsg.from);
            ids[1] = Long.valueOf(privateMsg.to);
        } else if (msg instanceof GroupChatMessage) {
            ids = new Long[1];
            GroupChatMessage groupMsg = (GroupChatMessage) msg;
            ids[0] = Long.valueOf(groupMsg.from);
        } else if (msg instanceof ServiceChatMessage) {
            ids = new Long[1];
            ServiceChatMessage serviceMsg = (ServiceChatMessage) msg;
            ids[0] = Long.valueOf(serviceMsg.fromUserId);
        }

        UserManager.safeGetUsersByUidsAsync(new AsyncCallbackWrapper<User[]>() {
            @Override
            public void onComplete(User[] users) {
                if (finalMsg instanceof PrivateChatMessage) {
                    PrivateChatMessage privateMsg = (PrivateChatMessage) finalMsg;
                    privateMsg.fromUser = users[0];
                    privateMsg.toUser = users[1];
                } else if (finalMsg instanceof GroupChatMessage) {
                    GroupChatMessage groupMsg = (GroupChatMessage) finalMsg;
                    groupMsg.fromUser = users[0];
                } else if (finalMsg instanceof ServiceChatMessage) {
                    ServiceChatMessage serviceMsg = (ServiceChatMessage) finalMsg;
                    serviceMsg.fromUser = users[0];
                }

                if (complete != null) {
                    complete.onComplete(null);
                }
            }
        }, ids);
    }

    /**
     * Mirrors processUMSG for group chat: an existing live row by id stops processing, a non-zero
     * sid leads to a sid lookup, and otherwise the message is inserted as new.
     */
    private void processGMSG(final GroupChatMessage msg) {
        final UserDbService udb = UserDbService.getCurrentUserInstance();
        if (udb == null)
            return;

        udb.getGMSGByIdAsync(msg.id, new AsyncCallbackWrapper<GroupChatMessage>() {
            @Override
            public void onComplete(GroupChatMessage m) {
                if (m == null || m.stats == 2) {
                    if (msg.sid != 0) {
                        udb.getGMSGBySidAsync(msg.sid, new AsyncCallbackWrapper<GroupChatMessage>() {
                            @Override
                            public void onComplete(GroupChatMessage m) {
                                //本地按sid找到软删除的记录则更新,否则按其它设备发送的消息处理
                                if (m != null && m.stats == 2) {
                                    updateGroupChatMessage(msg);
                                } else {
                                    receiveGroupChatMessageFormOtherDevice(msg);
                                }
                            }
                        });
                    } else {
                        if (msg.contentType == ChatMessage.CONTENT_TYPE_AUDIO) {
                            msg.isReaded = false;
                        }
                        insertGroupChatMessageAndSendPushEvent(msg, true);
                    }
                }
            }
        });
    }

    /**
     * The sender and then the group are filled in order before the row found by sid gets the
     * server id and timestamp. The group recent contact is updated only after that write
     * completes.
     */
    private void updateGroupChatMessage(final GroupChatMessage cMsg) {
        fillUsers(cMsg, new IAsyncComplete<Void>() {
            @Override
            public void onComplete(Void v) {
                fillGroup(cMsg, new IAsyncComplete<Void>() {
                    @Override
                    public void onComplete(Void v) {
                        final UserDbService udb = UserDbService.getCurrentUserInstance();
                        if (udb == null)
                            return;

                        udb.updateGMSG(cMsg.sid, cMsg.id, cMsg.ts, new AsyncCallbackWrapper<Void>() {
                            @Override
                            public void onComplete(Void v) {
                                udb.updateGMSGRecentContact(cMsg, true, false, null);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Same as the private case, but the unread ids and the count reset use conversation type 2,
     * and cMsg.to is the group id.
     */
    private void receiveGroupChatMessageFormOtherDevice(final GroupChatMessage cMsg) {
        cMsg.localStats = 1;
        cMsg.sid = 0;

        final UserDbService udb = UserDbService.getCurrentUserInstance();

        AsyncCallbackWrapper unreadCountCallback = new AsyncCallbackWrapper<Integer>() {
            public void onComplete(Integer count) {
                if (count != null && count != 0) {
                    udb.getUnreadIdsAsync(2, cMsg.to, count, new AsyncCallbackWrapper<List<Long>>() {
                        public void onComplete(List<Long> ids) {
                            if (ids != null && ids.size() != 0) {
                                ReadMessage readPacket = new ReadMessage();
                                readPacket.id = new long[ids.size()];
                                for (int i = 0; i < ids.size(); i++) {
                                    readPacket.id[i] = ids.get(i);
                                }
                                NettyPushService.send(App.getAppContext(), readPacket);
                            }

                            udb.updateRecentContactNewMessageCountAsync(2, cMsg.to, 0, new AsyncCallbackWrapper<Void>() {
                                @Override
                                public void onComplete(Void v) {
                                    MessageListFragment.updateMessageNewCount();
                                }
                            });
                        }
                    });
                }
            }
        };

        // The insert below starts without waiting for this lookup, and call is false, so no
        // notification is posted.
        udb.getUnreadCountAsync(cMsg.to, unreadCountCallback);

        insertGroupChatMessageAndSendPushEvent(cMsg, false);
    }

    /**
     * The conversation key is always the group id in to. isSendMyself only marks the stored row
     * and keeps the badge event from firing for the user's own messages.
     */
    private void insertGroupChatMessageAndSendPushEvent(final GroupChatMessage cMsg, final boolean call) {
        fillUsers(cMsg, new IAsyncComplete<Void>() {
            @Override
            public void onComplete(Void v) {
                fillGroup(cMsg, new IAsyncComplete<Void>() {
                    @Override
                    public void onComplete(Void v) {
                        final UserDbService udb = UserDbService.getCurrentUserInstance();
                        if (udb == null)
                            return;

                        String targetId = cMsg.to;
                        boolean isSendMyself = false;
                        boolean isNotReaded = false;


                        if (cMsg.from.equals(String.valueOf(AppService.getInstance().getCurrentUser().uid))) {
                            isSendMyself = true;
                        }

                        // The same read rule as private chat: an open chat or a non-zero stats
                        // means the message is not counted as unread.
                        if (ChatManager.isRegisterChat(targetId) || cMsg.stats != 0) {
                            isNotReaded = false;
                        } else {
                            isNotReaded = true;
                        }

                        udb.insertGMSGAsync(cMsg, isSendMyself, isNotReaded, null);

                        sendPushEvent("com.ixrorex.shouxiner.imnew.PushEvent.GroupChatMessage", cMsg, call, (!isSendMyself && isNotReaded) ? true : false);
                    }
                });
            }
        });
    }

    /**
     * Parses to as the group id and fetches the group at the version carried in gver. A null model
     * returns without calling complete, so the caller's chain stops there.
     */
    private void fillGroup(final GroupChatMessage model, final IAsyncComplete<Void> complete) {
        if (model == null) return;

        long gid = Long.valueOf(model.to);
        long gver = model.gver;

        ChatGroupManager.safeGetChatGroupByGidAndGverAsync(new AsyncCallbackWrapper<ChatGroup>() {
            @Override
            public void onComplete(ChatGroup group) {
                model.group = group;

                if (complete != null) {
                    complete.onComplete(null);
                }
            }
        }, gid, gver);
    }

    /**
     * Publish messages carry no sid, so only the id check applies: an unknown or soft-deleted id
     * is inserted, and anything else is ignored.
     */
    private void processPMSG(final PublishMessage msg) {
        final UserDbService udb = UserDbService.getCurrentUserInstance();
        if (udb == null)
            return;

        udb.getPMSGByIdAsync(msg.id, new AsyncCallbackWrapper<PublishMessage>() {
            @Override
            public void onComplete(PublishMessage m) {
                if (m == null || m.stats == 2) {
                    insertPublishMessageAndSendPushEvent(msg);
                }
            }
        });
    }

    /**
     * The publish account is filled first. The unread flag is then taken from the account id in
     * from and from stats, before a placeholder row is inserted. The full message is fetched by
     * pmsgid only after that insert completes and only while logged in. A non-zero resultCode or
     * empty data leaves just the placeholder.
     */
    private void insertPublishMessageAndSendPushEvent(final PublishMessage cMsg) {
        fillPublishAccount(cMsg, new IAsyncComplete<Void>() {
            @Override
            public void onComplete(Void v) {
                final UserDbService udb = UserDbService.getCurrentUserInstance();
                if (udb == null)
                    return;

                boolean isNotReaded = false;
                if (!ChatManager.isRegisterChat(cMsg.from) && cMsg.stats == 0) isNotReaded = true;

                // Copied to a final local so the nested anonymous callbacks can capture it.
                final boolean finalIsNotReaded = isNotReaded;
                udb.insertPMSGAsync(cMsg, new AsyncCallbackWrapper<Void>() {
                    @Override
                    public void onComplete(Void v) {
                        AppService appService = AppService.getInstance();
                        if (appService != null && appService.isLogined()) {
                            appService.getServiceMessagesByMidsAsync(cMsg.pmsgid,
                                    new AsyncCallbackWrapper<ApiDataResult<List<ServiceChatMessage>>>() {
                                        @Override
                                        public void onComplete(ApiDataResult<List<ServiceChatMessage>> result) {
                                            if (result.resultCode == 0) {
                                                if (result.data != null && result.data.size() > 0) {
                                                    // Only the first returned service message is used.
                                                    // cMsg.id links the stored message to the
                                                    // placeholder row.
                                                    insertRealPublishMessageAndSendPushEvent(
                                                            result.data.get(0), cMsg.id, finalIsNotReaded);
                                                }
                                            }
                                        }
                                    });
                        }
                    }
                });
            }
        });
    }

    /**
     * Parses from as the publish account id, stores the fetched account on the model, and then
     * calls complete. A null model returns without calling complete.
     */
    private void fillPublishAccount(final PublishMessage model, final IAsyncComplete<Void> complete) {
        if (model == null) return;

        PublishAccountManager.safeGetPublishAccountByPidAsync(Long.valueOf(model.from), new AsyncCallbackWrapper<PublishAccount>() {
            @Override
            public void onComplete(PublishAccount account) {
                model.account = account;

                if (complete != null) {
                    complete.onComplete(null);
                }
            }
        });
    }

    /**
     * cMsg is the ServiceChatMessage from the API, so fillUsers sets its fromUser. The push event
     * and notification are sent even when there is no user database, and call is always true here.
     */
    private void insertRealPublishMessageAndSendPushEvent(final ImMessage cMsg, final long id, final boolean isNotReaded) {
        fillUsers(cMsg, new IAsyncComplete<Void>() {
            @Override
            public void onComplete(Void v) {
                final UserDbService udb = UserDbService.getCurrentUserInstance();
                if (udb != null) {
                    udb.insertRealPMSGAsync((ServiceChatMessage) cMsg, false, isNotReaded, id, null);
                }

                sendPushEvent("com.ixrorex.shouxiner.imnew.PushEvent.PublishChatMessage",
                        cMsg, true, isNotReaded);
            }
        });
    }

    private void processShouxinerMSG(final ShouxinerMessage message) {
        // Messages with empty text are skipped; otherwise the UBB text is reduced to a summary and
        // shown with the message uri.
        if (!TextUtils.isEmpty(message.msg)) {
            NotificationManager.notifyShouxinerMessage(Ubb.toSummaryString(message.msg), message.uri);
        }
    }

    /**
     * Copies the primitive gid array into boxed Longs for the database and manager calls; a null
     * id array throws NullPointerException here. The local rows for these groups are deleted
     * first, then the groups are requested again by gid, and only then is the UpdateUI event sent.
     * The returned groups are not used here.
     */
    private void processUpdateGroupMSG(final GroupUpdateMessage message) {
        final long[] ids = message.id;
        final Long[] gids = new Long[ids.length];

        for (int i = 0; i < ids.length; i++) {
            gids[i] = ids[i];
        }

        AsyncCallbackWrapper deleteCallback = new AsyncCallbackWrapper<Void>() {
            @Override
            public void onComplete(Void v) {
                ChatGroupManager.safeGetChatGroupsByGidsAsync(new AsyncCallbackWrapper<ChatGroup[]>() {
                    @Override
                    public void onComplete(ChatGroup[] groups) {
                        sendPushEvent("com.ixrorex.shouxiner.imnew.PushEvent.UpdateUI", null, false, false);
                    }
                }, gids);
            }
        };

        final UserDbService udb = UserDbService.getCurrentUserInstance();
        // When there is no user database nothing is deleted and no UpdateUI event is sent, even
        // though the callback was already built.
        if (udb == null)
            return;

        udb.deleteChatGroupsByGidsAsync(deleteCallback, gids);
    }

    /**
     * Posts the message only while an interactive course is running and its id equals the
     * message's courseid; all other course messages are dropped.
     */
    private void processCourseMSG(Message message) {
        if (RuntimeConfig.getInstance().getIsInInteractiveCourse() &&
                RuntimeConfig.getInstance().getCourseId().equals(message.courseid)) {

            MessageEventPoster.post(message);
        }
    }

    /**
     * Always sends the main event with args, and sends a second tab-count event when isNotReaded
     * is true. With call set, a notification is chosen by type. Private chat is keyed by from with
     * type "0" and the sender name. Group chat is keyed by to with type "2" and the group name.
     * Service messages pass the sender uid, or 0 when there is no sender.
     */
    private void sendPushEvent(String action, Serializable args, boolean call, boolean isNotReaded) {
        PushEvent.sendPushEvent(action, args);

        if (isNotReaded) {
            PushEvent.sendPushEvent("com.ixrorex.shouxiner.imnew.PushEvent.UpdateTabNewCount", null);
        }

        if (call) {
            if (args instanceof PrivateChatMessage || args instanceof GroupChatMessage) {
                ChatMessage msg = (ChatMessage) args;

                // The notification text is the sender name followed by a colon and a space, then
                // the message text; with no sender there is no prefix.
                String userNamePrefix = msg.fromUser != null ? msg.fromUser.userName + ": " : "";
                String content = userNamePrefix + MessageHelper.getImMessageText(msg);

                if (args instanceof PrivateChatMessage) {
                    NotificationManager.notifyChatNewMessage(1,
                            content,
                            msg.from,
                            msg.fromUser != null ? msg.fromUser.userName : "",
                            "0");
                } else if (args instanceof GroupChatMessage) {
                    GroupChatMessage cMsg = (GroupChatMessage) args;
                    // Both a missing group and a group with a null name become an empty title.
                    String groupName = cMsg.group != null ? cMsg.group.name : "";

                    NotificationManager.notifyChatNewMessage(1,
                            content,
                            msg.to,
                            groupName == null ? "" : groupName,
                            "2");
                }
            } else if (args instanceof ServiceChatMessage) {
                ImMessage msg = (ImMessage) args;

                String userNamePrefix = msg.fromUser != null ? msg.fromUser.userName + ": " : "";
                String content = userNamePrefix + MessageHelper.getImMessageText(msg);

                User fromUser = msg.fromUser;
                String fromUserName = fromUser != null ? fromUser.userName : "";
                // Missing sender details fall back to empty strings for name and icon.
                String fromUserIcon = fromUser != null ? fromUser.icon : "";

                NotificationManager.notifyServiceNewMessage(1,
                        content,
                        fromUser != null ? fromUser.uid : 0L,
                        fromUserName,
                        fromUserIcon);
            }
        }
    }

    /*尝试无阻塞加载即将处理的数据,集中查询多次网络为一次*/
    public void preProcessPacket(final List<IMPack> packets, final AsyncCallbackWrapper<Void> complete) throws Exception {
        // Each map is used as a set of ids; the empty-string values are never read, and only
        // keySet is passed on.
        final HashMap<Long, String> userIds = new HashMap<>();
        final HashMap<Long, String> groupIds = new HashMap<>();
        final HashMap<Long, String> publishAccountIds = new HashMap<>();

        for (IMPack p : packets) {
            // A packet that fails the version check is skipped, as processPacket drops it too.
            if (!checkPacketVersion(p))
                continue;

            SXIMMessage msg = SXIMMessage.unpack(p.data, p.target);
            // Only targets 1, 2 and 3 add ids; packets of other targets are unpacked but add
            // nothing.
            if (msg.target == 1) {
                PrivateChatMessage cMsg = (PrivateChatMessage) msg;
                Long from = Long.valueOf(cMsg.from), to = Long.valueOf(cMsg.to);
                if (!userIds.containsKey(from)) {
                    userIds.put(from, "");
                }
                if (!userIds.containsKey(to)) {
                    userIds.put(to, "");
                }
            } else if (msg.target == 2) {
                GroupChatMessage cMsg = (GroupChatMessage) msg;
                Long from = Long.valueOf(cMsg.from), to = Long.valueOf(cMsg.to);
                if (!userIds.containsKey(from)) {
                    userIds.put(from, "");
                }
                if (!groupIds.containsKey(to)) {
                    groupIds.put(to, "");
                }
            } else if (msg.target == 3) {
                PublishMessage cMsg = (PublishMessage) msg;
                Long from = Long.valueOf(cMsg.from);
                if (!publishAccountIds.containsKey(from)) {
                    publishAccountIds.put(from, "");
                    // A publish account id is also queued as a user id, but only the first time
                    // that account appears in the batch.
                    userIds.put(from, "");
                }
            }
        }

        // Runs the three batch lookups one after another, users first, then groups, then publish
        // accounts, and ignores their results. complete is called only after the account lookup
        // returns, and it may be null.
        UserManager.safeGetUsersByUidsAsync(new AsyncCallbackWrapper<User[]>() {
            @Override
            public void onComplete(User[] users) {
                ChatGroupManager.safeGetChatGroupsByGidsAsync(new AsyncCallbackWrapper<ChatGroup[]>() {
                    @Override
                    public void onComplete(ChatGroup[] groups) {
                        PublishAccountManager.safeGetPublishAccountByPidsAsync(new AsyncCallbackWrapper<PublishAccount[]>() {
                            @Override
                            public void onComplete(PublishAccount[] accounts) {
                                if (complete != null) {
                                    complete.onComplete(null);
                                }
                            }
                        }, publishAccountIds.keySet());
                    }
                }, groupIds.keySet());
            }
        }, userIds.keySet());
    }
}

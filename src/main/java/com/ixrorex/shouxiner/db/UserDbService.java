/*
 * Stores and reads one logged-in user's local data in a per-user SQLite file: users, class groups,
 * topics, discussion groups, chat messages of several kinds, chat groups, publish accounts,
 * recent-contact rows and search history. One cached instance is created from the current user's
 * uid, and most public methods pass SQL and bind arguments to the inherited queryAsync,
 * firstOrDefaultAsync, execSQLAsync or startAsync, which report the result through an
 * IAsyncCallback. The message-insert methods first save the message, then create or update the
 * matching RecentContact row while holding one shared lock. That row holds the preview text,
 * unread count and last-contact time. onCreate builds the schema from an asset script, and
 * onUpgrade applies one step per version up to DbVersion.
 */
package com.ixrorex.shouxiner.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.CoderHelper;
import com.ixrorex.common.Environment;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.ISyncWrapper;
import com.ixrorex.shouxiner.App;
import com.ixrorex.shouxiner.CrashReportException;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.helper.MessageHelper;
import com.ixrorex.shouxiner.imnew.model.ChatGroup;
import com.ixrorex.shouxiner.imnew.model.GroupChatMessage;
import com.ixrorex.shouxiner.imnew.model.PrivateChatMessage;
import com.ixrorex.shouxiner.imnew.model.PublishAccount;
import com.ixrorex.shouxiner.imnew.model.PublishMessage;
import com.ixrorex.shouxiner.model.ChatMessage;
import com.ixrorex.shouxiner.model.DiscussGroup;
import com.ixrorex.shouxiner.model.DiscussGroupChatMessage;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.model.ImMessage;
import com.ixrorex.shouxiner.model.RecentContact;
import com.ixrorex.shouxiner.model.ServiceChatMessage;
import com.ixrorex.shouxiner.model.SingleChatMessage;
import com.ixrorex.shouxiner.model.Topic;
import com.ixrorex.shouxiner.model.User;
import com.ixrorex.shouxiner.module.ask.model.SearchHistory;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 用户数据的DB操作类
 */

public class UserDbService extends SQLiteDbService {

    private static final String TAG = UserDbService.class.getName();
    /**
     * Schema version handed to the base class and returned by getDbVersion; raising it makes
     * onUpgrade run, so each increase needs a matching case in its switch.
     */
    private static final int DbVersion = 20;

    /**
     * Guarded by mInstanceLock; null until the first getInstance call and again after
     * resetInstance.
     */
    static UserDbService mInstance;      // 当前DB服务的引用
    static Object mInstanceLock = new Object();

    private UserDbService(Context context, String dbFileName, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, dbFileName, factory, version);
    }

    /**
     * Only the first call builds the instance, naming the file "<userId>.db" (uid 1001 gives
     * "1001.db"). Later calls return that same object whatever userId they pass, so code that
     * switches users must call resetInstance before asking for the next user's instance.
     */
    private static UserDbService getInstance(long userId) {
        synchronized (mInstanceLock) {
            if (mInstance == null) {
                String dbName = userId + ".db";
                mInstance = new UserDbService(Environment.getAppContext(), dbName, null, DbVersion);
            }

            return mInstance;
        }
    }

    /**
     * Returns null when nobody is logged in, so every caller has to check for null before using
     * the result.
     */
    public static UserDbService getCurrentUserInstance() {
        AppService appService = AppService.getInstance();

        if (appService.isLogined()) {
            return getInstance(appService.getCurrentUser().uid);
        }
        return null;
    }

    /**
     * Closes the cached service through CoderHelper and clears it under the same lock as
     * getInstance, so the next getCurrentUserInstance opens the file of whichever user is logged
     * in then.
     */
    public static void resetInstance() {
        synchronized (mInstanceLock) {
            CoderHelper.close(mInstance);
            mInstance = null;
        }
    }

    @Override
    protected int getDbVersion() {
        return DbVersion;
    }

    /**
     * The table name comes from the class's simple name in brackets, so the model class has to
     * match a table that has an id column; for example, Topic.class reads from [Topic].
     */
    public <T> void getModelByIdAsync(final Class<T> tClass, final int id, IAsyncCallback<T> callback) {
        firstOrDefaultAsync(tClass, "select * from [" + tClass.getSimpleName() + "] where id = ?", new Object[]{id}, callback);
    }

    public void getUserByUidAsync(final long uid, IAsyncCallback<User> callback) throws DbException {
        firstOrDefaultAsync(User.class, "select * from [User] where uid = ?", new Object[]{uid}, callback);
    }

    /**
     * The uids are joined straight into the IN list, so uids 3 and 7 give "uid in (3,7)". With no
     * uids the list is "()", which SQLite accepts and which matches no row.
     */
    public void getUsersByUidsAsync(IAsyncCallback<List<User>> callback, Long... uids) throws DbException {
        queryAsync(User.class, String.format("select * from [User] where uid in (%s)", TextUtils.join(",", uids)), null, callback);
    }

    public void getUserByUserNameAsync(final String userName, IAsyncCallback<User> callback) {
        firstOrDefaultAsync(User.class, "select * from [User] where userName = ?", new Object[]{userName}, callback);
    }

    public void getUserByJidAsync(final String jid, IAsyncCallback<User> callback) {
        firstOrDefaultAsync(User.class, "select * from [User] where jid = ?", new Object[]{jid}, callback);
    }

    public void getUserListAsync(IAsyncCallback<List<User>> callback) {
        queryAsync(User.class, "select * from [User] order by userName", null, callback);
    }

    /**
     * Deletes every user whose groupsIdentity text contains "[<gid>:"; the complete argument is
     * not passed on, so execSQLAsync gets a null callback.
     */
    public void getDelUserByGid(final long gid, IAsyncCallback<Void> complete) {
        // The pattern expects groupsIdentity to hold entries that begin with "[gid:"; in SQLite
        // LIKE the bracket is an ordinary character, so only % acts as a wildcard here.
        String where = " groupsIdentity   like '%[" + gid + ":%'";
        execSQLAsync("delete from [User] where" + where, new Object[0], null);
    }


    /**
     * Uses the Long.class query overload, so each row's single uid column becomes one list
     * element.
     */
    public void getAllUserIdsAsync(IAsyncCallback<List<Long>> callback) {
        queryAsync(Long.class, "select uid from [User]", null, callback);
    }

    /**
     * where is a comma-separated uid list such as " 12, ,34": each part is trimmed and blanks are
     * dropped, leaving ["12","34"], which gives two "?" placeholders bound to those strings. A
     * null or blank list yields "in ()" and an empty result.
     */
    public void getUserListByIdsAsync(final String where, IAsyncCallback<List<User>> callback) {
        List<String> ids = new LinkedList<>();
        if (where != null) {
            for (String id : where.split(",")) {
                String trimmed = id.trim();
                if (trimmed.length() > 0)
                    ids.add(trimmed);
            }
        }
        // One "?" per surviving id keeps the values bound as arguments rather than spliced into
        // the SQL text.
        String placeholders = TextUtils.join(",", Collections.nCopies(ids.size(), "?"));
        queryAsync(User.class, "select * from [User] where uid in (" + placeholders + ")", ids.toArray(), callback);
    }

    /**
     * Matches any user whose groupsIdentity text contains the digits of groupId anywhere, ordered
     * by userName.
     */
    public void getUserListByGroupIdAsync(final long groupId, IAsyncCallback<List<User>> callback) {
        String where = " groupsIdentity  like '%" + groupId + "%'";
        queryAsync(User.class, "select * from [User] where" + where + " order by userName", null, callback);
    }

    public void getUserListByUserTypeAsync(final int userType, IAsyncCallback<List<User>> callback) {
        queryAsync(User.class, "select * from [User] where userType = ? order by userName", new Object[]{userType}, callback);
    }

    /**
     * The pattern ":<identity>]" matches the part after the colon in each bracketed groupsIdentity
     * entry, so a user matches if any of their entries carries that identity.
     */
    public void getUserListByUserIdentityAsync(final int identity, IAsyncCallback<List<User>> callback) {
        String where = " groupsIdentity like '%" + ":" + identity  + "]%'";
        queryAsync(User.class, "select * from [User] where" + where + " order by userName", null, callback);
    }

    /**
     * The flag is bound as 1 or 0 because the column stores the boolean as an integer.
     */
    public void getUserListByUserActivatedAsync(final boolean activated, IAsyncCallback<List<User>> callback) {
        queryAsync(User.class, "select * from [User] where activated = ? order by userName", new Object[]{activated ? 1 : 0}, callback);
    }

    public void updateUserIconAsync(final long uid, final String icon, IAsyncCallback<Void> callback) {
        execSQLAsync("update [User] set icon=? where uid = ?", new Object[]{icon, uid}, callback);
    }

    public void updateUserNameAsync(final long uid, final String userName, IAsyncCallback<Void> callback) {
        execSQLAsync("update [User] set userName=? where uid = ?", new Object[]{userName, uid}, callback);
    }

    /**
     * Group is an SQL keyword, so the table name is always written in brackets here and in quotes
     * in the upgrade steps.
     */
    public void getGroupListAsync(IAsyncCallback<List<Group>> callback) {
        queryAsync(Group.class, "select * from [Group] order by nickName", null, callback);
    }

    public void getGroupIdListAsync(IAsyncCallback<List<Long>> callback) {
        queryAsync(Long.class, "select gid from [Group] order by nickName", null, callback);
    }

    public void getGroupListByGroupTypeAsync(final int groupType, IAsyncCallback<List<Group>> callback) {
        queryAsync(Group.class, "select * from [Group] where groupType = ? order by nickName", new Object[]{groupType}, callback);
    }

    public void updateGroupAvatarAsync(final long gid, final String avatar, IAsyncCallback<Void> callback) {
        execSQLAsync("update [Group] set avatar=? where gid = ?", new Object[]{avatar, gid}, callback);
    }

    public void updateGroupNameAsync(final long gid, final String nickName, IAsyncCallback<Void> callback) {
        execSQLAsync("update [Group] set nickName=? where gid = ?", new Object[]{nickName, gid}, callback);
    }

    public void updateGroupSignAsync(final long gid, final String gsign, IAsyncCallback<Void> callback) {
        execSQLAsync("update [Group] set sign=? where gid = ?", new Object[]{gsign, gid}, callback);
    }

    public void updateGroupPoemAsync(final long gid, final String poemName, final String poem, IAsyncCallback<Void> callback) {
        execSQLAsync("update [Group] set poemName=?,poemContent=? where gid = ?",
                new Object[]{poemName, poem, gid}, callback);
    }

    public void updateGroupPromiseAsync(final long gid, final String promise, IAsyncCallback<Void> callback) {
        execSQLAsync("update [Group] set vow=? where gid = ?", new Object[]{promise, gid}, callback);
    }

    /**
     * Runs the two-class query inside startAsync, so each result row fills a Topic and the User
     * who wrote it, newest topics first.
     */
    public void getTopicListAsync(final long groupId, IAsyncCallback<List<Topic>> callback) {
        startAsync(new ISyncWrapper<List<Topic>>() {
            @Override
            public List<Topic> run() {
                // The groupId filter sits in the ON clause; for an inner join this selects the
                // same rows as a WHERE clause, and topics whose author has no User row are left
                // out.
                return query(Topic.class, User.class, "select t.*,u.* from [Topic] as t " +
                        "inner join [User] as u " +
                        "on t.groupId=? and t.AuthorId=u.Uid order by createTime desc", groupId);
            }

        }, callback);
    }

    /**
     * Each topic is written with replaceModel inside one startAsync body, so the callback fires
     * once, after all topics are written.
     */
    public void insertTopicAsync(IAsyncCallback<Void> callback, final Topic... topics) {
        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                for (Topic topic : topics)
                    replaceModel(topic);
                return null;
            }
        }, callback);
    }

    /**
     * Deletes by tid one row at a time; an empty tids array runs no SQL and still completes.
     */
    public void deleteTopicAsync(IAsyncCallback<Void> callback, final Long... tids) {
        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                for (long tid : tids)
                    execSQL("delete from [Topic] where tid = ?", tid);
                return null;
            }
        }, callback);
    }

    /**
     * Thin async wrapper so deleteOldTopics runs inside startAsync and its outcome reaches the
     * callback.
     */
    public void deleteOldTopicsAsync(final long groupId, final int reserveCount, IAsyncCallback<Void> callback) {
        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                deleteOldTopics(groupId, reserveCount);
                return null;
            }
        }, callback);
    }

    /**
     * Keeps the newest reserveCount topics of a group by createTime and deletes the older ones.
     */
    private void deleteOldTopics(long groupId, int reserveCount) {
        // "limit ?,1" with offset reserveCount-1 reads the createTime of the reserveCount-th
        // newest topic; with reserveCount 5 it skips 4 rows and returns the 5th.
        long deleteBeforeTime = firstOrDefault(long.class, "select createTime from [Topic] where groupId = ? order by createTime desc limit ?,1", groupId, reserveCount - 1);
        // The delete runs only when that time is positive, and because it uses strict "<" any
        // topic sharing the cut-off time is kept as well.
        if (deleteBeforeTime > 0)
            execSQL("delete from [Topic] where groupId = ? and createTime < ?", groupId, deleteBeforeTime);
    }

    //region 讨论组

    public void getDiscussGroupListAsync(IAsyncCallback<List<DiscussGroup>> callback) {
        // A left join keeps discussion groups that have no RecentContact row yet; their
        // RecentContact part is simply empty.
        queryAsync(DiscussGroup.class, RecentContact.class,
                "select dg.*,rc.* from [DiscussGroup] as dg left join [RecentContact] as rc on dg.jid = rc.contactId order by dg.name", null, callback);
    }

    /**
     * Removes a discussion group's messages, then its recent-contact row, then the group itself,
     * all inside one startAsync body, so the callback fires once after all three statements.
     */
    public void deleteDiscussGroupAsync(final String jid, IAsyncCallback<Void> callback) {
        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                execSQL("delete from [DiscussGroupChatMessage] where discussGroupJid = ?", jid);
                execSQL("delete from [RecentContact] where contactType = ? and contactId = ?", RecentContact.CONTACT_TYPE_DISSCUSS_GROUP, jid);
                execSQL("delete from [DiscussGroup] where jid = ?", jid);
                return null;
            }
        }, callback);
    }

    /**
     * The members string is passed to getUserListByIdsAsync as its comma-separated uid list.
     */
    public void getDiscussGroupMembersAsync(DiscussGroup group, IAsyncCallback<List<User>> callback) {
        // An empty member string is reported to the crash reporter but does not stop the lookup;
        // that lookup then uses "in ()" and returns no users.
        if (TextUtils.isEmpty(group.getMembersRaw())) {
            CrashReportException soeEx = new CrashReportException("bad MembersRaw", new RuntimeException());
            CrashReport.postCatchedException(soeEx);
        }
        getUserListByIdsAsync(group.getMembersRaw(), callback);
    }

    public void updateDiscussGroupMembersAsync(DiscussGroup group, IAsyncCallback<Void> callback) {
        execSQLAsync("update DiscussGroup set members=? where jid=?", new Object[]{group.getMembersRaw(), group.jid}, callback);
    }

    public void updateDiscussGroupNameAsync(DiscussGroup group, IAsyncCallback<Void> callback) {
        execSQLAsync("update DiscussGroup set name=? where jid=?", new Object[]{group.name, group.jid}, callback);
    }

    public void updateDiscussGroupIconAsync(DiscussGroup group, IAsyncCallback<Void> callback) {
        execSQLAsync("update DiscussGroup set icon=? where jid=?", new Object[]{group.icon, group.jid}, callback);
    }

    /**
     * Answers true when at least one DiscussGroup row has the jid, by counting inside startAsync.
     */
    public void checkDiscussGroupExistsAsync(final String jid, IAsyncCallback<Boolean> callback) {
        startAsync(new ISyncWrapper<Boolean>() {
            @Override
            public Boolean run() {
                return firstOrDefault(Integer.class, "select count(*) from DiscussGroup where jid = ?", jid) > 0;
            }
        }, callback);
    }

    public void getDiscussGroupByJidAsync(final String jid, IAsyncCallback<DiscussGroup> callback) {
        startAsync(new ISyncWrapper<DiscussGroup>() {
            @Override
            public DiscussGroup run() {
                return getDiscussGroupByJid(jid);
            }
        }, callback);
    }

    private DiscussGroup getDiscussGroupByJid(String jid) {
        return firstOrDefault(DiscussGroup.class, "select * from [DiscussGroup] where jid = ?", jid);
    }

    //endregion

    //region 讨论组聊天消息

    public void getDiscussGroupChatMessageListAsync(String discussGroupJid, IAsyncCallback<List<DiscussGroupChatMessage>> callback) {
        // The jid filter is in the inner join's ON clause, so each message comes back with its
        // sender's User row, oldest first, and messages whose sender has no User row are left out.
        queryAsync(DiscussGroupChatMessage.class, User.class,
                "select cm.*,u.* from [DiscussGroupChatMessage] as cm inner join [User] as u on cm.discussGroupJid = ? and cm.fromUserId = u.uid order by createTime", new Object[]{discussGroupJid}, callback);
    }

    /**
     * The boolean is passed as a bind argument as it is; how it is stored depends on the base
     * class's argument binding.
     */
    public void updateDiscussGroupChatMessageIsReadedAsync(final int id, final boolean isReaded, IAsyncCallback<Void> callback) {
        execSQLAsync("update DiscussGroupChatMessage set isReaded = ? where id = ?", new Object[]{isReaded, id}, callback);
    }

    //endregion

    //region 单聊消息

    public void getSingleChatMessageListAsync(final long userId, IAsyncCallback<List<SingleChatMessage>> callback) {
        // Loads every message sent to or from userId, oldest first, then fills in both ends from
        // one map of all users instead of running one query per message.
        startAsync(new ISyncWrapper<List<SingleChatMessage>>() {
            @Override
            public List<SingleChatMessage> run() {
                List<SingleChatMessage> msgs = query(SingleChatMessage.class, User.class,
                        "select * from [SingleChatMessage] where fromUserId = ? or toUserId = ? order by createTime", userId, userId);
                // On a null or empty result the user table is not read, and the list is returned
                // as it came back.
                if (msgs != null && msgs.size() > 0) {
                    HashMap<Long, User> userDict = getAllUserDict();
                    for (SingleChatMessage m : msgs) {
                        // A uid of zero or less leaves fromUser or toUser null, and a uid missing
                        // from the map also gives null.
                        if (m.fromUserId > 0) {
                            m.fromUser = userDict.get(m.fromUserId);
                        }
                        if (m.toUserId > 0) {
                            m.toUser = userDict.get(m.toUserId);
                        }
                    }
                }
                return msgs;
            }
        }, callback);
    }

    /**
     * Reads the whole User table in one query and indexes it by uid; if two rows share a uid, the
     * later row in the result replaces the earlier one.
     */
    private HashMap<Long, User> getAllUserDict() {
        List<User> users = query(User.class, "select * from [User]");
        HashMap<Long, User> userDict = new HashMap<>();
        for (User user : users)
            userDict.put(user.uid, user);
        return userDict;
    }

    public void updateSingleChatMessageIsReadedAsync(final int id, final boolean isReaded, IAsyncCallback<Void> callback) {
        execSQLAsync("update SingleChatMessage set isReaded = ? where id = ?", new Object[]{isReaded, id}, callback);
    }

    //endregion

    public void insertChatMessageAsync(final ImMessage newMsg, final boolean isSend, IAsyncCallback<Void> callback) {
        insertChatMessageAsync(newMsg, isSend, false, callback);
    }

    /**
     * Saves one message of the older model types, then keeps the RecentContact row for its
     * conversation up to date. The contact is the other party for single chats, the group jid for
     * discussion groups, and the sender for service messages.
     */
    public void insertChatMessageAsync(final ImMessage newMsg, final boolean isSend,
                                       final boolean isUpdateNewMessageCount, IAsyncCallback<Void> callback) {
        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                // The message is stored before the contact row is touched, so a failure in the
                // contact step happens after the message has already been saved.
                replaceModel(newMsg);
                int contactType;
                String contactId, contactName = null, icon = null;
                String previewText = MessageHelper.getImMessageText(newMsg);

                User user;
                if (newMsg instanceof SingleChatMessage) {
                    SingleChatMessage scm = (SingleChatMessage) newMsg;
                    contactType = RecentContact.CONTACT_TYPE_USER;
                    // When sending, the conversation is keyed by the receiver's uid; when
                    // receiving, by the sender's uid. Both are turned into strings such as "42".
                    if (isSend) {
                        contactId = "" + scm.toUserId;
                        user = scm.toUser;
                    } else {
                        contactId = "" + scm.fromUserId;
                        user = scm.fromUser;
                    }
                    if (user != null) {
                        contactName = user.userName;
                        icon = user.icon;
                    }
                } else if (newMsg instanceof DiscussGroupChatMessage) {
                    // The cast to ChatMessage gives access to fromUser and contentType, which the
                    // preview prefix below needs.
                    ChatMessage m = (ChatMessage) newMsg;
                    contactType = RecentContact.CONTACT_TYPE_DISSCUSS_GROUP;
                    // Discussion groups use their jid string as contactId, and the name and icon
                    // are read from the stored DiscussGroup row, since the message does not carry
                    // them.
                    contactId = ((DiscussGroupChatMessage) newMsg).discussGroupJid;
                    DiscussGroup discussGroup = getDiscussGroupByJid(contactId);
                    if (discussGroup != null) {
                        contactName = discussGroup.name;
                        icon = discussGroup.icon;
                    }
                    // 内容类型为 4 的消息不加发送者前缀
                    if (m.fromUser != null && m.contentType != ChatMessage.CONTENT_TYPE_CHANGE)
                        previewText = m.fromUser.userName + ": " + previewText;
                } else if (newMsg instanceof ServiceChatMessage) {
                    // Service messages are keyed by the sender's uid; name and icon come from the
                    // attached fromUser when it is present.
                    ServiceChatMessage scm = (ServiceChatMessage) newMsg;
                    contactType = RecentContact.CONTACT_TYPE_SERVICE;
                    contactId = "" + scm.fromUserId;
                    if (scm.fromUser != null) {
                        contactName = scm.fromUser.userName;
                        icon = scm.fromUser.icon;
                    }
                } else {
                    // Any other message type is reported to the crash reporter and falls through
                    // with contactType USER and a null contactId.
                    CrashReportException ex = new CrashReportException("bad newMsg type", new RuntimeException());
                    CrashReport.postCatchedException(ex);
                    contactType = RecentContact.CONTACT_TYPE_USER;
                    contactId = null;
                }
                // The count-then-insert-or-update below holds this lock, so two messages for the
                // same contact handled by this instance cannot both see a count of zero and both
                // insert a row.
                synchronized (mUpdateRecentContactLock) {
                    int recentMsgCount = firstOrDefault(Integer.class,
                            "select count(*) from [RecentContact] where contactType = ? and contactId = ?", contactType, contactId);
                    // No row yet: a new RecentContact is built. Its unread count starts at 1 only
                    // when isUpdateNewMessageCount is set, and in this method that does not depend
                    // on isSend.
                    if (recentMsgCount <= 0) {
                        RecentContact recent = new RecentContact();
                        recent.contactName = contactName;
                        recent.icon = icon;
                        recent.lastMessage = previewText;
                        recent.newMessageCount = isUpdateNewMessageCount ? 1 : 0;
                        // createTime is used as stored; when it is zero or negative, the current
                        // wall-clock time in milliseconds is used instead.
                        recent.lastContactedTime = newMsg.createTime > 0 ? newMsg.createTime : new Date().getTime();
                        recent.contactType = contactType;
                        recent.contactId = contactId;
                        replaceModel(recent);
                    } else {
                        // The existing row always gets the latest name, icon, preview and time;
                        // the unread counter is raised in SQL only for received messages with
                        // counting turned on.
                        String sql = "update [RecentContact] set contactName=?, icon=?, lastMessage=?";
                        if (!isSend) {
                            if (isUpdateNewMessageCount)
                                sql += ", newMessageCount=newMessageCount+1";
                        }
                        sql += ", lastContactedTime = ? where contactType = ? and contactId = ?";
                        execSQL(sql, contactName, icon, previewText,
                                newMsg.createTime > 0 ? newMsg.createTime : new Date().getTime(),
                                contactType, contactId);
                    }
                }
                return null;
            }
        }, callback);
    }

    /**
     * Shared by every method that reads and then writes RecentContact, so their check-then-write
     * steps do not interleave; it is per instance, so only calls on the same instance are
     * serialized.
     */
    private final Object mUpdateRecentContactLock = new Object();

    /**
     * Writes a message's content and read flag back to its table, chosen from the runtime type:
     * SingleChatMessage or DiscussGroupChatMessage.
     */
    public void updateChatMessageContentReadedAsync(final ChatMessage msg, IAsyncCallback<Void> callback) {
        String table = null;
        if (msg instanceof SingleChatMessage)
            table = "SingleChatMessage";
        else if (msg instanceof DiscussGroupChatMessage)
            table = "DiscussGroupChatMessage";
        else {
            // Other types are reported to the crash reporter, but the method still goes on to the
            // update below with table still null.
            CrashReportException soeEx = new CrashReportException("不支持的msg type", new RuntimeException());
            CrashReport.postCatchedException(soeEx);
        }

        execSQLAsync(String.format("update [%s] set content = ?,isReaded=? where id = ?", table),
                new Object[]{msg.getRawContent(), msg.isReaded, msg.id}, callback);
    }

    /**
     * Adds up the unread counters of all recent contacts; with no RecentContact rows, SQL SUM
     * returns NULL rather than 0.
     */
    public void getNewMessageCountAsync(IAsyncCallback<Integer> callback) {
        firstOrDefaultAsync(Integer.class, "select sum(newMessageCount) from [RecentContact]", null, callback);
    }

    /**
     * Newest conversation first, which is the order lastContactedTime is kept for by the insert
     * methods.
     */
    public void getRecentContactListAsync(IAsyncCallback<List<RecentContact>> callback) {
        queryAsync(RecentContact.class, "select * from [RecentContact] order by lastContactedTime desc", null, callback);
    }

    public void getRecentContactByContactIdAsync(final String contactId, IAsyncCallback<RecentContact> callback) {
        startAsync(new ISyncWrapper<RecentContact>() {
            @Override
            public RecentContact run() {
                return getRecentContactByContactId(contactId);
            }
        }, callback);
    }

    /**
     * Matches on contactId alone, so if the same id exists under two contact types, whichever row
     * SQLite returns first is used.
     */
    private RecentContact getRecentContactByContactId(String contactId) {
        return firstOrDefault(RecentContact.class, "select * from [RecentContact] where contactId = ?", contactId);
    }

    /**
     * Like the icon update below, this matches rows by contactId alone, whatever their
     * contactType.
     */
    public void updateRecentContactNameAsync(RecentContact contact, IAsyncCallback<Void> callback) {
        execSQLAsync("update RecentContact set contactName=? where contactId=?", new Object[]{contact.contactName, contact.contactId}, callback);
    }

    public void updateRecentContactIconAsync(RecentContact contact, IAsyncCallback<Void> callback) {
        execSQLAsync("update RecentContact set icon=? where contactId=?", new Object[]{contact.icon, contact.contactId}, callback);
    }

    /**
     * Both type and id are needed because the table's unique index is on the pair.
     */
    public void deleteRecentContactAsync(int contactType, String contactId, IAsyncCallback<Void> callback) {
        execSQLAsync("delete from [RecentContact] where contactType = ? and contactId = ?", new Object[]{contactType, contactId}, callback);
    }

    /**
     * Sets the counter to an absolute value, for example 0 once a conversation has been opened,
     * rather than adding to it.
     */
    public void updateRecentContactNewMessageCountAsync(int contactType, String contactId, int newMessageCount, IAsyncCallback<Void> callback) {
        execSQLAsync("update [RecentContact] set newMessageCount=? where contactType = ? and contactId = ?", new Object[]{newMessageCount, contactType, contactId}, callback);
    }

    public void getServiceChatMessageListAsync(long fromUserId, IAsyncCallback<List<ServiceChatMessage>> callback) {
        queryAsync(ServiceChatMessage.class, "select * from [ServiceChatMessage] where fromUserId = ? order by createTime", new Object[]{fromUserId}, callback);
    }

    /**
     * Removes all private messages sent to or from uid, then that user's recent-contact row,
     * inside one startAsync body.
     */
    public void deleteChatAndMsgByUidAsync(final long uid, IAsyncCallback<Void> callback) throws DbException {
        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                execSQL("delete from [PrivateChatMessage] where fromid = ? or toid = ?", uid, uid);
                execSQL("delete from [RecentContact] where contactType = ? and contactId = ?", RecentContact.CONTACT_TYPE_USER, uid);
                return null;
            }
        }, callback);
    }

    public void getUMSGByIdAsync(long id, IAsyncCallback<PrivateChatMessage> callback) throws DbException {
        firstOrDefaultAsync(PrivateChatMessage.class, "select * from [PrivateChatMessage] where id = ?", new Object[]{id}, callback);
    }

    public void getUMSGBySidAsync(long sid, IAsyncCallback<PrivateChatMessage> callback) throws DbException {
        firstOrDefaultAsync(PrivateChatMessage.class, "select * from [PrivateChatMessage] where sid = ?", new Object[]{sid}, callback);
    }


    /**
     * Synchronous lookup by sid; it runs on the caller's thread.
     */
    public PrivateChatMessage getUMSGBySid(long sid) {
        return firstOrDefault(PrivateChatMessage.class, "select * from [PrivateChatMessage] where sid = ?", sid);
    }

    /**
     * Finds the row by sid and sets its id and ts, so a stored message that only had a sid gets
     * its id and time filled in.
     */
    public void updateUMSG(long sid, long id, long ts, IAsyncCallback<Void> callback) {
        execSQLAsync("update [PrivateChatMessage] set id = ?,ts = ? where sid = ?", new Object[]{id, ts, sid}, callback);
    }

    public void updateUMSGStats(long sid, int localStats, IAsyncCallback<Void> callback) {
        execSQLAsync("update [PrivateChatMessage] set localStats = ? where sid = ?", new Object[]{localStats, sid}, callback);
    }

    /**
     * Same recent-contact upsert as insertUMSGAsync, but it does not store the message. Use it
     * when the PrivateChatMessage row already exists and only the conversation summary must
     * change.
     */
    public void updateUMSGRecentContact(final PrivateChatMessage newMsg, final boolean isSend,
                                        final boolean isUpdateNewMessageCount, IAsyncCallback<Void> callback) {
        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                String contactId, contactName = null, icon = null;
                String previewText = com.ixrorex.shouxiner.imnew.MessageHelper.getImMessageText(newMsg);

                User user;
                // newMsg.to or newMsg.from is already a string and is used directly as contactId.
                if (isSend) {
                    contactId = newMsg.to;
                    user = newMsg.toUser;
                } else {
                    contactId = newMsg.from;
                    user = newMsg.fromUser;
                }

                if (user != null) {
                    contactName = user.userName;
                    icon = user.icon;
                }
                // Holds the shared lock so the existence check, the ordering checks and the write
                // below run as one step against other contact updates on this instance.
                synchronized (mUpdateRecentContactLock) {
                    int recentMsgCount = firstOrDefault(Integer.class,
                            "select count(*) from [RecentContact] where contactType = ? and contactId = ?", RecentContact.CONTACT_TYPE_USER, contactId);
                    if (recentMsgCount <= 0) {
                        RecentContact recent = new RecentContact();
                        recent.contactName = contactName;
                        recent.icon = icon;
                        recent.lastMessage = previewText;
                        // A new row starts unread only for a received message with counting on;
                        // sent messages, or counting off, give 0.
                        recent.newMessageCount = isSend || !isUpdateNewMessageCount ? 0 : 1;
                        // ts is in seconds and RecentContact keeps milliseconds, so ts 1500 is
                        // stored as 1,500,000; if ts is not positive, the current time is used.
                        recent.lastContactedTime = newMsg.ts > 0 ? newMsg.ts * 1000 : new Date().getTime();
                        recent.contactType = RecentContact.CONTACT_TYPE_USER;
                        recent.contactId = contactId;
                        recent.lastMsgId = newMsg.id;
                        recent.lastMsgSid = newMsg.sid;
                        replaceModel(recent);
                    } else {
                        // Ordering guard: a message that is older than the one already shown must
                        // not replace the preview. Example: the stored lastMsgId is 50 and a
                        // message with id 40 arrives, so isContinue becomes false.
                        boolean isContinue = true;
                        // Messages with an id of zero cannot be ordered by id, so they are
                        // compared by time: the stored lastContactedTime against ts times 1000.
                        if (newMsg.id != 0) {
                            int lastMsgId = firstOrDefault(Integer.class,
                                    "select max(lastMsgId) from [RecentContact] where contactType = ? and contactId = ?", RecentContact.CONTACT_TYPE_USER, contactId);
                            if (lastMsgId > newMsg.id) {
                                isContinue = false;
                            }
                        } else {
                            long lastContactedTime = firstOrDefault(Long.class,
                                    "select max(lastContactedTime) from [RecentContact] where contactType = ? and contactId = ?", RecentContact.CONTACT_TYPE_USER, contactId);
                            if (lastContactedTime > newMsg.ts * 1000) {
                                isContinue = false;
                            }
                        }
                        // Only a message at least as new as the stored one rewrites name, icon,
                        // preview, time and the last id or sid.
                        if (isContinue) {
                            String sql = "update [RecentContact] set contactName=?, icon=?, lastMessage=?";
                            if (!isSend) {
                                if (isUpdateNewMessageCount)
                                    sql += ", newMessageCount=newMessageCount+1";
                            }
                            // A message with an id stores it in lastMsgId; one without stores its
                            // sid in lastMsgSid, and the same value is bound in the argument list
                            // below.
                            if (newMsg.id != 0)
                                sql += ", lastMsgId = ?";
                            else
                                sql += ", lastMsgSid = ?";
                            sql += ", lastContactedTime = ? where contactType = ? and contactId = ?";
                            execSQL(sql, contactName, icon, previewText,
                                    newMsg.id != 0 ? newMsg.id : newMsg.sid,
                                    newMsg.ts > 0 ? newMsg.ts * 1000 : new Date().getTime(),
                                    0, contactId);
                        } else {
                            // An older message does not change the preview, but a received message
                            // with counting on still adds one to the unread count, so late
                            // arrivals are not missed.
                            if (!isSend && isUpdateNewMessageCount) {
                                execSQL("update [RecentContact] set newMessageCount=newMessageCount+1 where contactType = ? and contactId = ?", RecentContact.CONTACT_TYPE_USER, contactId);
                            }
                        }
                    }
                }
                return null;
            }
        }, callback);
    }

    /**
     * Stores a PrivateChatMessage and then performs the same recent-contact upsert as
     * updateUMSGRecentContact. Keep the two bodies matched when changing either one.
     */
    public void insertUMSGAsync(final PrivateChatMessage newMsg, final boolean isSend,
                                final boolean isUpdateNewMessageCount, IAsyncCallback<Void> callback) {
        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                // replaceModel runs before the contact step and outside the lock, so the message
                // is saved even if the contact update later fails.
                replaceModel(newMsg);
                String contactId, contactName = null, icon = null;
                String previewText = com.ixrorex.shouxiner.imnew.MessageHelper.getImMessageText(newMsg);

                User user;
                if (isSend) {
                    contactId = newMsg.to;
                    user = newMsg.toUser;
                } else {
                    contactId = newMsg.from;
                    user = newMsg.fromUser;
                }

                if (user != null) {
                    contactName = user.userName;
                    icon = user.icon;
                }
                synchronized (mUpdateRecentContactLock) {
                    int recentMsgCount = firstOrDefault(Integer.class,
                            "select count(*) from [RecentContact] where contactType = ? and contactId = ?", RecentContact.CONTACT_TYPE_USER, contactId);
                    if (recentMsgCount <= 0) {
                        RecentContact recent = new RecentContact();
                        recent.contactName = contactName;
                        recent.icon = icon;
                        recent.lastMessage = previewText;
                        recent.newMessageCount = isSend || !isUpdateNewMessageCount ? 0 : 1;
                        recent.lastContactedTime = newMsg.ts > 0 ? newMsg.ts * 1000 : new Date().getTime();
                        recent.contactType = RecentContact.CONTACT_TYPE_USER;
                        recent.contactId = contactId;
                        recent.lastMsgId = newMsg.id;
                        recent.lastMsgSid = newMsg.sid;
                        replaceModel(recent);
                    } else {
                        // Same ordering guard as updateUMSGRecentContact: compare by id when the
                        // message has one, otherwise by time in milliseconds.
                        boolean isContinue = true;
                        if (newMsg.id != 0) {
                            int lastMsgId = firstOrDefault(Integer.class,
                                    "select max(lastMsgId) from [RecentContact] where contactType = ? and contactId = ?", RecentContact.CONTACT_TYPE_USER, contactId);
                            if (lastMsgId > newMsg.id) {
                                isContinue = false;
                            }
                        } else {
                            long lastContactedTime = firstOrDefault(Long.class,
                                    "select max(lastContactedTime) from [RecentContact] where contactType = ? and contactId = ?", RecentContact.CONTACT_TYPE_USER, contactId);
                            if (lastContactedTime > newMsg.ts * 1000) {
                                isContinue = false;
                            }
                        }
                        if (isContinue) {
                            String sql = "update [RecentContact] set contactName=?, icon=?, lastMessage=?";
                            if (!isSend) {
                                if (isUpdateNewMessageCount)
                                    sql += ", newMessageCount=newMessageCount+1";
                            }
                            if (newMsg.id != 0)
                                sql += ", lastMsgId = ?";
                            else
                                sql += ", lastMsgSid = ?";
                            sql += ", lastContactedTime = ? where contactType = ? and contactId = ?";
                            execSQL(sql, contactName, icon, previewText,
                                    newMsg.id != 0 ? newMsg.id : newMsg.sid,
                                    newMsg.ts > 0 ? newMsg.ts * 1000 : new Date().getTime(),
                                    0, contactId);
                        } else {
                            if (!isSend && isUpdateNewMessageCount) {
                                execSQL("update [RecentContact] set newMessageCount=newMessageCount+1 where contactType = ? and contactId = ?", RecentContact.CONTACT_TYPE_USER, contactId);
                            }
                        }
                    }
                }
                return null;
            }
        }, callback);
    }

    /**
     * Pages backwards through a conversation: rows with rawid at or below currentPos, newest first
     * by ts and then rawid. Page 2 with limit 20 skips 40 rows and returns the next 20.
     */
    public void getUMSGListByUidAsync(final long userId, final int page, final int limit, final long currentPos, IAsyncCallback<List<PrivateChatMessage>> callback) {
        startAsync(new ISyncWrapper<List<PrivateChatMessage>>() {
            @Override
            public List<PrivateChatMessage> run() {
                // Pinning the pages to currentPos keeps offsets stable while new messages arrive,
                // because new rows normally get a larger rawid and fall outside the bound.
                List<PrivateChatMessage> msgs = query(PrivateChatMessage.class, User.class,
                        "select * from [PrivateChatMessage] where (fromid = ? or toid = ?) and rawid <= ? order by ts desc,rawid desc limit ?,?",
                        userId, userId, currentPos, page * limit, limit);
                if (msgs != null && msgs.size() > 0) {
                    HashMap<Long, User> userDict = getAllUserDict();
                    for (PrivateChatMessage m : msgs) {
                        // from and to must be decimal uid strings, because Long.valueOf throws
                        // NumberFormatException otherwise; ids of zero or less are left without a
                        // User.
                        if (Long.valueOf(m.from) > 0)
                            m.fromUser = userDict.get(Long.valueOf(m.from));
                        if (Long.valueOf(m.to) > 0)
                            m.toUser = userDict.get(Long.valueOf(m.to));
                    }
                }
                return msgs;
            }
        }, callback);
    }

    /**
     * Deletes only the messages that fromUid sent to group gid, not the whole group history.
     */
    public void deleteGMSGByGidAsync(String gid, long fromUid, IAsyncCallback<Void> callback) {
        execSQLAsync("delete from [GroupChatMessage] where toid = ? and fromid = ?", new Object[]{gid, fromUid}, callback);
    }

    public void getGMSGByIdAsync(long id, IAsyncCallback<GroupChatMessage> callback) throws DbException {
        firstOrDefaultAsync(GroupChatMessage.class, "select * from [GroupChatMessage] where id = ?", new Object[]{id}, callback);
    }

    public void getGMSGBySidAsync(long sid, IAsyncCallback<GroupChatMessage> callback) throws DbException {
        firstOrDefaultAsync(GroupChatMessage.class, "select * from [GroupChatMessage] where sid = ?", new Object[]{sid}, callback);
    }

    public GroupChatMessage getGMSGBySid(long sid) {
        return firstOrDefault(GroupChatMessage.class, "select * from [GroupChatMessage] where sid = ?", sid);
    }

    /**
     * Group counterpart of updateUMSG: the row found by sid gets its id and ts filled in.
     */
    public void updateGMSG(long sid, long id, long ts, IAsyncCallback<Void> callback) {
        execSQLAsync("update [GroupChatMessage] set id = ?,ts = ? where sid = ?", new Object[]{id, ts, sid}, callback);
    }

    public void updateGMSGStats(long sid, int localStats, IAsyncCallback<Void> callback) {
        execSQLAsync("update [GroupChatMessage] set localStats = ? where sid = ?", new Object[]{localStats, sid}, callback);
    }

    /**
     * Group counterpart of updateUMSGRecentContact: it does not store the message, and the contact
     * is the group id in newMsg.to, stored under CONTACT_TYPE_DISSCUSS_GROUP.
     */
    public void updateGMSGRecentContact(final GroupChatMessage newMsg, final boolean isSend,
                                        final boolean isUpdateNewMessageCount, IAsyncCallback<Void> callback) {
        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                // Name and icon come from the attached group object; if it is absent they stay
                // null and are written as null.
                String contactId = newMsg.to, contactName = null, icon = null;
                String previewText = com.ixrorex.shouxiner.imnew.MessageHelper.getImMessageText(newMsg);

                if (newMsg.group != null) {
                    contactName = newMsg.group.name;
                    icon = newMsg.group.image;
                }
                // Received group messages get a "sender name: " prefix on the preview, so
                // newMsg.fromUser must be set whenever isSend is false.
                if (!isSend)
                    previewText = newMsg.fromUser.userName + ": " + previewText;

                // Same lock and the same create-or-update rules as the private-message version, so
                // all contact updates on this instance run one at a time.
                synchronized (mUpdateRecentContactLock) {
                    int recentMsgCount = firstOrDefault(Integer.class,
                            "select count(*) from [RecentContact] where contactType = ? and contactId = ?", RecentContact.CONTACT_TYPE_DISSCUSS_GROUP, contactId);
                    if (recentMsgCount <= 0) {
                        RecentContact recent = new RecentContact();
                        recent.contactName = contactName;
                        recent.icon = icon;
                        recent.lastMessage = previewText;
                        recent.newMessageCount = isSend || !isUpdateNewMessageCount ? 0 : 1;
                        recent.lastContactedTime = newMsg.ts > 0 ? newMsg.ts * 1000 : new Date().getTime();
                        recent.contactType = RecentContact.CONTACT_TYPE_DISSCUSS_GROUP;
                        recent.contactId = contactId;
                        recent.lastMsgId = newMsg.id;
                        recent.lastMsgSid = newMsg.sid;
                        replaceModel(recent);
                    } else {
                        // Ordering guard as in the private-chat methods: a smaller id than the
                        // stored lastMsgId, or an earlier time for messages without an id, keeps
                        // the current preview.
                        boolean isContinue = true;
                        if (newMsg.id != 0) {
                            int lastMsgId = firstOrDefault(Integer.class,
                                    "select max(lastMsgId) from [RecentContact] where contactType = ? and contactId = ?", RecentContact.CONTACT_TYPE_DISSCUSS_GROUP, contactId);
                            if (lastMsgId > newMsg.id) {
                                isContinue = false;
                            }
                        } else {
                            long lastContactedTime = firstOrDefault(Long.class,
                                    "select max(lastContactedTime) from [RecentContact] where contactType = ? and contactId = ?", RecentContact.CONTACT_TYPE_DISSCUSS_GROUP, contactId);
                            if (lastContactedTime > newMsg.ts * 1000) {
                                isContinue = false;
                            }
                        }
                        if (isContinue) {
                            String sql = "update [RecentContact] set contactName=?, icon=?, lastMessage=?";
                            if (!isSend) {
                                if (isUpdateNewMessageCount)
                                    sql += ", newMessageCount=newMessageCount+1";
                            }
                            if (newMsg.id != 0)
                                sql += ", lastMsgId = ?";
                            else
                                sql += ", lastMsgSid = ?";
                            sql += ", lastContactedTime = ? where contactType = ? and contactId = ?";
                            execSQL(sql, contactName, icon, previewText,
                                    newMsg.id != 0 ? newMsg.id : newMsg.sid,
                                    newMsg.ts > 0 ? newMsg.ts * 1000 : new Date().getTime(),
                                    2, contactId);
                        } else {
                            if (!isSend && isUpdateNewMessageCount) {
                                execSQL("update [RecentContact] set newMessageCount=newMessageCount+1 where contactType = ? and contactId = ?", RecentContact.CONTACT_TYPE_DISSCUSS_GROUP, contactId);
                            }
                        }
                    }
                }
                return null;
            }
        }, callback);
    }

    /**
     * Stores a GroupChatMessage, then runs the same group recent-contact upsert as
     * updateGMSGRecentContact; the two bodies should stay matched.
     */
    public void insertGMSGAsync(final GroupChatMessage newMsg, final boolean isSend,
                                final boolean isUpdateNewMessageCount, IAsyncCallback<Void> callback) {
        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                // Saved before any contact work and outside the lock, as in insertUMSGAsync.
                replaceModel(newMsg);
                String contactId = newMsg.to, contactName = null, icon = null;
                String previewText = com.ixrorex.shouxiner.imnew.MessageHelper.getImMessageText(newMsg);

                if (newMsg.group != null) {
                    contactName = newMsg.group.name;
                    icon = newMsg.group.image;
                }
                // Here too a received message requires fromUser, whose userName starts the
                // preview.
                if (!isSend)
                    previewText = newMsg.fromUser.userName + ": " + previewText;

                synchronized (mUpdateRecentContactLock) {
                    int recentMsgCount = firstOrDefault(Integer.class,
                            "select count(*) from [RecentContact] where contactType = ? and contactId = ?", RecentContact.CONTACT_TYPE_DISSCUSS_GROUP, contactId);
                    if (recentMsgCount <= 0) {
                        RecentContact recent = new RecentContact();
                        recent.contactName = contactName;
                        recent.icon = icon;
                        recent.lastMessage = previewText;
                        recent.newMessageCount = isSend || !isUpdateNewMessageCount ? 0 : 1;
                        recent.lastContactedTime = newMsg.ts > 0 ? newMsg.ts * 1000 : new Date().getTime();
                        recent.contactType = RecentContact.CONTACT_TYPE_DISSCUSS_GROUP;
                        recent.contactId = contactId;
                        recent.lastMsgId = newMsg.id;
                        recent.lastMsgSid = newMsg.sid;
                        replaceModel(recent);
                    } else {
                        boolean isContinue = true;
                        if (newMsg.id != 0) {
                            int lastMsgId = firstOrDefault(Integer.class,
                                    "select max(lastMsgId) from [RecentContact] where contactType = ? and contactId = ?", RecentContact.CONTACT_TYPE_DISSCUSS_GROUP, contactId);
                            if (lastMsgId > newMsg.id) {
                                isContinue = false;
                            }
                        } else {
                            long lastContactedTime = firstOrDefault(Long.class,
                                    "select max(lastContactedTime) from [RecentContact] where contactType = ? and contactId = ?", RecentContact.CONTACT_TYPE_DISSCUSS_GROUP, contactId);
                            if (lastContactedTime > newMsg.ts * 1000) {
                                isContinue = false;
                            }
                        }
                        if (isContinue) {
                            String sql = "update [RecentContact] set contactName=?, icon=?, lastMessage=?";
                            if (!isSend) {
                                if (isUpdateNewMessageCount)
                                    sql += ", newMessageCount=newMessageCount+1";
                            }
                            if (newMsg.id != 0)
                                sql += ", lastMsgId = ?";
                            else
                                sql += ", lastMsgSid = ?";
                            sql += ", lastContactedTime = ? where contactType = ? and contactId = ?";
                            execSQL(sql, contactName, icon, previewText,
                                    newMsg.id != 0 ? newMsg.id : newMsg.sid,
                                    newMsg.ts > 0 ? newMsg.ts * 1000 : new Date().getTime(),
                                    2, contactId);
                        } else {
                            if (!isSend && isUpdateNewMessageCount) {
                                execSQL("update [RecentContact] set newMessageCount=newMessageCount+1 where contactType = ? and contactId = ?", RecentContact.CONTACT_TYPE_DISSCUSS_GROUP, contactId);
                            }
                        }
                    }
                }
                return null;
            }
        }, callback);
    }

    /**
     * Whole history of group gid, oldest first, each message joined to its sender's User row;
     * messages from senders with no User row do not appear.
     */
    public void getGMSGListByGidAsync(String gid, IAsyncCallback<List<GroupChatMessage>> callback) {
        queryAsync(GroupChatMessage.class, User.class,
                "select cm.*,u.* from [GroupChatMessage] as cm inner join [User] as u on cm.toid = ? and cm.fromid = u.uid order by cm.ts", new Object[]{gid}, callback);
    }

    /**
     * Paged variant with the same paging rules as getUMSGListByUidAsync: rawid at or below
     * currentPos, newest first, skipping page times limit rows.
     */
    public void getGMSGListByGidAsync(String gid, int page, int limit, long currentPos, IAsyncCallback<List<GroupChatMessage>> callback) {
        String sql = "select cm.*,u.* from [GroupChatMessage] as cm ";
        // Uses a join with a WHERE clause instead of ON; for an inner join it returns the same
        // rows.
        sql += "inner join [User] as u where cm.toid = ? and cm.fromid = u.uid ";
        sql += "and cm.rawid <= ? ";
        sql += "order by cm.ts desc,cm.rawid desc limit ?,?";
        queryAsync(GroupChatMessage.class, User.class, sql,
                new Object[]{gid, currentPos, page * limit, limit}, callback);
    }

    /**
     * Despite its parameter name, this matches the value against the fromid column and deletes
     * every publish message from that sender.
     */
    public void deletePMSGBySidAsync(String sid, IAsyncCallback<Void> callback) {
        execSQLAsync("delete from [PublishMessage] where fromid = ?", new Object[]{sid}, callback);
    }

    public void getPMSGByIdAsync(long id, IAsyncCallback<PublishMessage> callback) throws DbException {
        firstOrDefaultAsync(PublishMessage.class, "select * from [PublishMessage] where id = ?", new Object[]{id}, callback);
    }

    /**
     * Stores one PublishMessage inside startAsync; it does not touch RecentContact.
     */
    public void insertPMSGAsync(final PublishMessage newMsg, IAsyncCallback<Void> callback) {
        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                replaceModel(newMsg);
                return null;
            }
        }, callback);
    }

    /**
     * Stores a ServiceChatMessage and keeps the service contact's RecentContact row up to date,
     * ordering by the id passed in rather than by a field of the message.
     */
    public void insertRealPMSGAsync(final ServiceChatMessage newMsg, final boolean isSend, final boolean isUpdateNewMessageCount,
                                    final long id, IAsyncCallback<Void> callback) {
        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                replaceModel(newMsg);
                int contactType;
                String contactId, contactName = null, icon = null;
                String previewText = MessageHelper.getImMessageText(newMsg);

                contactType = RecentContact.CONTACT_TYPE_SERVICE;
                // The contact is keyed by the sender's uid as a string.
                contactId = "" + newMsg.fromUserId;
                if (newMsg.fromUser != null) {
                    contactName = newMsg.fromUser.userName;
                    icon = newMsg.fromUser.icon;
                }
                synchronized (mUpdateRecentContactLock) {
                    int recentMsgCount = firstOrDefault(Integer.class,
                            "select count(*) from [RecentContact] where contactType = ? and contactId = ?", contactType, contactId);
                    if (recentMsgCount <= 0) {
                        RecentContact recent = new RecentContact();
                        recent.contactName = contactName;
                        recent.icon = icon;
                        recent.lastMessage = previewText;
                        recent.newMessageCount = isSend || !isUpdateNewMessageCount ? 0 : 1;
                        // Unlike insertChatMessageAsync, createTime is treated as seconds here and
                        // multiplied by 1000.
                        recent.lastContactedTime = newMsg.createTime > 0 ? newMsg.createTime * 1000 : new Date().getTime();
                        recent.contactType = contactType;
                        recent.contactId = contactId;
                        recent.lastMsgId = id;
                        replaceModel(recent);
                    } else {
                        // With no id/time fallback, only the passed-in id decides whether the
                        // preview is replaced: a stored lastMsgId above it keeps the current text.
                        Boolean isContinue = true;
                        int lastMsgId = firstOrDefault(Integer.class,
                                "select max(lastMsgId) from [RecentContact] where contactType = ? and contactId = ?", contactType, contactId);
                        if (lastMsgId > id) {
                            isContinue = false;
                        }
                        if (isContinue) {
                            String sql = "update [RecentContact] set contactName=?, icon=?, lastMessage=?";
                            if (!isSend) {
                                if (isUpdateNewMessageCount)
                                    sql += ", newMessageCount=newMessageCount+1";
                            }
                            sql += ", lastMsgId = ?";
                            sql += ", lastContactedTime = ? where contactType = ? and contactId = ?";
                            execSQL(sql, contactName, icon, previewText, id,
                                    newMsg.createTime > 0 ? newMsg.createTime * 1000 : new Date().getTime(),
                                    contactType, contactId);
                        } else {
                            if (!isSend && isUpdateNewMessageCount) {
                                execSQL("update [RecentContact] set newMessageCount=newMessageCount+1 where contactType = ? and contactId = ?", contactType, contactId);
                            }
                        }
                    }
                }
                return null;
            }
        }, callback);
    }

    /**
     * Looks up one chat group by gid; the callback receives whatever firstOrDefaultAsync reports
     * when no row matches.
     */
    public void getChatGroupByGidAsync(final long gid, IAsyncCallback<ChatGroup> callback) throws DbException {
        firstOrDefaultAsync(ChatGroup.class, "select * from [ChatGroup] where gid = ?", new Object[]{gid}, callback);
    }

    /**
     * The gids are spliced into an IN list, so gids 5 and 9 give "in (5,9)"; an empty array
     * matches no row.
     */
    public void getChatGroupsByGidsAsync(IAsyncCallback<List<ChatGroup>> callback, Long... gids) throws DbException {
        queryAsync(ChatGroup.class, String.format("select * from [ChatGroup] where gid in (%s)", TextUtils.join(",", gids)), null, callback);
    }

    /**
     * Deletes the group row, and only on success goes on to delete its members, passing the
     * caller's callback to that second step.
     */
    public void deleteChatGroupByGidAsync(final long gid, final IAsyncCallback<Void> complete) {
        execSQLAsync("delete from [ChatGroup] where gid = ?", new Object[]{gid}, new IAsyncCallback<Void>() {
            @Override
            public void onError(ErrorInfo error) {
                // A failed group delete is reported to the caller as completion with null, and the
                // member rows are left untouched.
                complete.onComplete(null);
            }

            @Override
            public void onComplete(Void result) {
                deleteChatGroupMemberByGidAsync(gid, complete);
            }
        });
    }

    /**
     * Batch form of deleteChatGroupByGidAsync, with the same chaining: group rows first, then
     * member rows with the same gids, and a failure reported as completion.
     */
    public void deleteChatGroupsByGidsAsync(final IAsyncCallback<Void> complete, final Long... gids) {
        execSQLAsync(String.format("delete from [ChatGroup] where gid in (%s)", TextUtils.join(",", gids)),
                new Object[0], new IAsyncCallback<Void>() {
                    @Override
                    public void onError(ErrorInfo error) {
                        complete.onComplete(null);
                    }

                    @Override
                    public void onComplete(Void result) {
                        deleteChatGroupMembersByGidsAsync(complete, gids);
                    }
                });
    }

    /**
     * Clears everything held for one chat group: its messages, its recent-contact row, the group
     * and its members, in that order inside one startAsync body.
     */
    public void deleteChatGroupAndMsgByGidAsync(final long gid, IAsyncCallback<Void> callback) {
        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                execSQL("delete from [GroupChatMessage] where toid = ?", gid);
                execSQL("delete from [RecentContact] where contactType = ? and contactId = ?", RecentContact.CONTACT_TYPE_DISSCUSS_GROUP, gid);
                execSQL("delete from [ChatGroup] where gid = ?", gid);
                execSQL("delete from [ChatGroupMember] where gid = ?", gid);
                return null;
            }
        }, callback);
    }

    public void getChatGroupMemberListAsync(long gid, IAsyncCallback<List<ChatGroup.ChatGroupMember>> callback) {
        queryAsync(ChatGroup.ChatGroupMember.class, "select * from [ChatGroupMember] where gid = ?", new Object[]{gid}, callback);
    }

    /**
     * Synchronous member list for callers that are already off the main thread or inside another
     * startAsync body.
     */
    public List<ChatGroup.ChatGroupMember> getChatGroupMemberList(long gid) {
        return query(ChatGroup.ChatGroupMember.class, "select * from [ChatGroupMember] where gid = ?", gid);
    }

    public void deleteChatGroupMemberByGidAsync(long gid, IAsyncCallback<Void> callback) {
        execSQLAsync("delete from [ChatGroupMember] where gid = ?", new Object[]{gid}, callback);
    }

    public void deleteChatGroupMembersByGidsAsync(IAsyncCallback<Void> callback, Long... gids) {
        execSQLAsync(String.format("delete from [ChatGroupMember] where gid in (%s)", TextUtils.join(",", gids)),
                new Object[0], callback);
    }

    /**
     * A left join keeps chat groups that have no recent-contact row, ordered by group name.
     */
    public void getChatGroupListAsync(IAsyncCallback<List<ChatGroup>> callback) {
        queryAsync(ChatGroup.class, RecentContact.class,
                "select dg.*,rc.* from [ChatGroup] as dg left join [RecentContact] as rc on dg.gid = rc.contactId order by dg.name", null, callback);
    }

    public void getPublishAccountByPidAsync(long pid, IAsyncCallback<PublishAccount> callback) throws DbException {
        firstOrDefaultAsync(PublishAccount.class, "select * from [PublishAccount] where pid = ?", new Object[]{pid}, callback);
    }

    /**
     * Same splicing of ids into an IN list as the other batch lookups.
     */
    public void getPublishAccountsByPidsAsync(IAsyncCallback<List<PublishAccount>> callback, Long... pids) throws DbException {
        queryAsync(PublishAccount.class, String.format("select * from [PublishAccount] where pid in (%s)", TextUtils.join(",", pids)), null, callback);
    }

    /**
     * New-model counterpart of updateChatMessageContentReadedAsync: the table is chosen between
     * PrivateChatMessage and GroupChatMessage.
     */
    public void updateChatMessageContentReadedAsync(final com.ixrorex.shouxiner.imnew.model.ChatMessage msg, IAsyncCallback<Void> callback) {
        String table = null;
        if (msg instanceof PrivateChatMessage)
            table = "PrivateChatMessage";
        else if (msg instanceof GroupChatMessage)
            table = "GroupChatMessage";
        else {
            CrashReportException soeEx = new CrashReportException("不支持的msg type", new RuntimeException());
            CrashReport.postCatchedException(soeEx);
            // Unsupported types are reported to the crash reporter and end with onError(null), so
            // the callback must tolerate a null error and no update runs.
            callback.onError(null);
            return;
        }
        Log.d(TAG, "Message " + msg.id + " set to " + (msg.isReaded ? "readed" : "unreaded"));
        execSQLAsync(String.format("update [%s] set content = ?,isReaded=? where id = ?", table),
                new Object[]{msg.getRawContent(), msg.isReaded, msg.id}, callback);
    }

    /**
     * Returns up to limit ids, newest first, from messages in the chosen conversation whose stats
     * is 0. chatType 0 matches private messages by sender, 2 matches group messages by group id
     * and 1 matches publish messages by sender.
     */
    public void getUnreadIdsAsync(final int chatType, final String ownerId, int limit, IAsyncCallback<List<Long>> callback) throws DbException {
        String table = null;
        String userField = null;
        if (chatType == 0) {
            table = "PrivateChatMessage";
            userField = "fromid";
        } else if (chatType == 2) {
            table = "GroupChatMessage";
            userField = "toid";
        } else if (chatType == 1) {
            table = "PublishMessage";
            userField = "fromid";
        }
        if (table != null) {
            // For any other chatType, table stays null and no query is started.
            queryAsync(Long.class,
                    "select id from [" + table + "] where " + userField + " = ? and stats = ? order by id desc limit 0," + limit,
                    new Object[]{ownerId, 0}, callback);
        }
    }

    /**
     * Reads the unread counter of the first RecentContact row with this contactId, whatever its
     * type.
     */
    public void getUnreadCountAsync(final String ownerId, IAsyncCallback<Integer> callback) {
        String sql = "select newMessageCount from RecentContact where contactId = ?";
        firstOrDefaultAsync(Integer.class, sql, new Object[]{ownerId}, callback);
    }

    /**
     * Renames a recent contact under the shared lock, so it cannot interleave with the insert
     * methods' check-then-write steps.
     */
    public void updateRecentContactName(final int contactType, final long gid, final String name, IAsyncCallback<Void> callback) {
        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                synchronized (mUpdateRecentContactLock) {
                    execSQL("update [RecentContact] set contactName=? where contactType = ? and contactId = ?", name, contactType, gid);
                    return null;
                }
            }
        }, callback);
    }

    /**
     * All saved searches of one type, newest ts first; the type is turned into the stored typeName
     * text by SearchHistory.convertType.
     */
    public void getSearchHistoryListAsync(final SearchHistory.Type type, IAsyncCallback<List<SearchHistory>> callback) {
        String sql = "SELECT * FROM [SearchHistory] WHERE [typeName]=? ORDER BY [ts] DESC";
        queryAsync(SearchHistory.class, sql, new Object[]{
                SearchHistory.convertType(type)
        }, callback);
    }

    /**
     * Saves a search in two stages: it first queries for an earlier row with the same type and
     * text, and the callback then either reuses that row or stores the new one.
     */
    public void saveSearchHistoryAsync(final SearchHistory history, final IAsyncCallback<SearchHistory> complete) {
        IAsyncCallback<List<SearchHistory>> wrapper = new AsyncCallbackWrapper<List<SearchHistory>>() {
            @Override
            public void onComplete(List<SearchHistory> result) {
                super.onComplete(result);
                SearchHistory saveHistory;
                // With no match, the caller's object is saved as it is; with a match, the newest
                // matching row (highest id) is reused, so its id makes replaceModel overwrite it
                // rather than add a second row.
                if (result == null || result.size() == 0) {
                    saveHistory = history;
                } else {
                    // 若之前已有相同文字的搜索记录，则次数+1，其余为最新信息
                    saveHistory = result.get(0);
                    saveHistory.times++;
                }

                // typeName is always taken from the new history's type, and ts is set to the
                // current time in whole seconds.
                saveHistory.typeName = SearchHistory.convertType(history.type);
                saveHistory.ts = (int) (System.currentTimeMillis() / 1000);

                // This write runs inside the query callback, not inside startAsync, so it happens
                // on whichever thread delivers that callback.
                replaceModel(saveHistory);

                // 限制条数为10条
                limitSearchHistoryAsync(10, saveHistory.type, null);
                // complete receives the saved object while the trim above was only started, so the
                // list may briefly hold more than 10 rows.
                if (complete != null) {
                    complete.onComplete(saveHistory);
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                super.onError(error);
                if (complete != null) {
                    complete.onError(error);
                }
            }
        };
        String sql = "SELECT * FROM [SearchHistory] WHERE [typeName]=? AND [text]=? ORDER BY [id] DESC";
        queryAsync(SearchHistory.class, sql, new Object[]{
                SearchHistory.convertType(history.type),
                history.text
        }, wrapper);
    }

    /**
     * Applies the usual limit of 10 to the ASK search type.
     */
    public void limitAskSearchHistoryAsync(IAsyncCallback<Void> complete) {
        limitSearchHistoryAsync(10, SearchHistory.Type.ASK, complete);
    }

    /**
     * 将指定类型保存的搜索历史删到最后只各有limit条
     *
     * @param limit    保留条数
     * @param type     搜索类型
     * @param complete 完成后的回调
     */
    public void limitSearchHistoryAsync(final int limit, final SearchHistory.Type type, IAsyncCallback<Void> complete) {
        startAsync(new ISyncWrapper<Void>() {
            @Override
            public Void run() {
                final String type_name = SearchHistory.convertType(type);
                // Keeps the limit newest rows of one type by ts and deletes the rest of that type.
                // With 12 rows and limit 10, the two oldest go, and other types are not touched.
                String sql = "DELETE FROM [SearchHistory] WHERE [typeName]=? AND [id] NOT IN ( "
                        + "SELECT [id] FROM [SearchHistory] WHERE [typeName]=? ORDER BY [ts] DESC LIMIT ?)";
                execSQL(sql, type_name, type_name, limit);
                return null;
            }
        }, complete);
    }

    // 处理数据库文件表及内容的升级
    @Override
    public void onCreate(SQLiteDatabase db) {
        // A new database gets its full schema from statements read out of an app asset by
        // getSqlsByAssets, not from the upgrade steps below.
        LinkedList<String> sqls = getSqlsByAssets("db_user_create.sql");

        // All statements run in one transaction; if any fails, endTransaction runs without
        // setTransactionSuccessful, so none of them stay and the exception propagates.
        db.beginTransaction();
        try {
            for (String sql : sqls) {
                db.execSQL(sql);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Applies one step per pass. Opening a version-15 file at version 20 runs the 15→16,
            // 16→17, 17→18, 18→19 and 19→20 steps in that order.
            while (oldVersion < newVersion) {
                // 从某版本升级到当前的DB版本
                switch (oldVersion) {
                    // Each case must set oldVersion to the version it reaches, or the while loop
                    // repeats the same step.
                    case 12:
                        upgradeDbFromV12ToV13(db);
                        oldVersion = 13;
                        break;
                    case 13:
                        upgradeDbFromV13ToV14(db);
                        oldVersion = 14;
                        break;
                    case 14:
                        upgradeDbFromV14ToV15(db);
                        oldVersion = 15;
                        break;
                    case 15:
                        upgradeDbFromV15ToV16(db);
                        oldVersion = 16;
                        break;
                    case 16:
                        upgradeDbFromV16ToV17(db);
                        oldVersion = 17;
                        break;
                    case 17:
                        upgradeDbFromV17ToV18(db);
                        oldVersion = 18;
                        break;
                    case 18:
                        upgradeDbFromV18ToV19(db);
                        oldVersion = 19;
                        break;
                    case 19:
                        upgradeDbFromV19ToV20(db);
                        oldVersion = 20;
                        break;

                    default:    // 没有对应的升级步骤, 直接退出更新
                        return;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();

            // The Toast is posted to the main thread because this callback can run on a background
            // thread. The exception is rethrown, so the whole upgrade is rolled back and the
            // version stays, and the next open runs it again.
            App.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(App.getAppContext(), "升级数据库失败，您可能无法正常使用APP！", Toast.LENGTH_SHORT).show();
                }
            });
            throw new RuntimeException(e);
        }
    }

    /**
     * Adds columns with defaults, so rows already in these tables stay valid under the NOT NULL
     * rule.
     */
    private void upgradeDbFromV12ToV13(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE User ADD COLUMN isVipp INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE Topic ADD COLUMN honorIconUrl VARCHAR(300)");
        db.execSQL("ALTER TABLE Topic ADD COLUMN authorIsVipp  INT NOT NULL DEFAULT 0");
    }

    private void upgradeDbFromV13ToV14(SQLiteDatabase db) {
        // 'Group' is quoted because GROUP is an SQL keyword.
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN banji INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN nianji INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN avatar VARCHAR(300)");
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN banner VARCHAR(300)");
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN sign NVARCHAR(100)");
    }

    private void upgradeDbFromV14ToV15(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN poemName NVARCHAR(100)");
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN poemContent NVARCHAR(600)");
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN vow NVARCHAR(600)");
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN songName NVARCHAR(100)");
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN songLyric NVARCHAR(600)");
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN songContent VARCHAR(300)");
    }

    private void upgradeDbFromV15ToV16(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE 'User' ADD COLUMN vipLevel INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE 'User' ADD COLUMN vippLevel INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE 'Topic' ADD COLUMN authorVipLevel INT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE 'Topic' ADD COLUMN authorVippLevel INT NOT NULL DEFAULT 0");
    }

    private void upgradeDbFromV16ToV17(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN teacherUid BIGINT NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN teacherUserName NVARCHAR(50)");
    }

    private void upgradeDbFromV17ToV18(SQLiteDatabase db) {

        // Creates the tables of the newer chat model, each with a unique index on its server-side
        // key: gid, (gid, uid), pid or message id.
        db.execSQL("CREATE TABLE [ChatGroup] ([gid] BIGINT NOT NULL,[name] NVARCHAR(50) NOT NULL,[image] VARCHAR(255),[max_members] INT NOT NULL,[setting] BIGINT,[version] INT NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX [im_group_gid] ON [ChatGroup] ([gid])");
        db.execSQL("CREATE TABLE [ChatGroupMember] ([id] INTEGER PRIMARY KEY,[gid] BIGINT NOT NULL,[uid] BIGINT NOT NULL,[nickname] NVARCHAR(128) NOT NULL,[permission] BIGINT)");
        db.execSQL("CREATE UNIQUE INDEX [im_group_member] ON [ChatGroupMember] ([gid],[uid])");
        db.execSQL("CREATE INDEX [im_group_members] ON [ChatGroupMember] ([gid])");
        db.execSQL("CREATE TABLE [PublishAccount] ([pid] BIGINT NOT NULL,[name] NVARCHAR(128) NOT NULL,[logo] VARCHAR(255),[introduction] TEXT)");
        db.execSQL("CREATE UNIQUE INDEX [im_publish_id] ON [PublishAccount] ([pid])");
        // rawid is an INTEGER PRIMARY KEY and so serves as the rowid; the paged message queries
        // filter and order on it.
        db.execSQL("CREATE TABLE [PrivateChatMessage] ([rawid] INTEGER PRIMARY KEY,[fromid] VARCHAR(128) NOT NULL,[toid] VARCHAR(128) NOT NULL,[id] BIGINT,[sid] BIGINT,[ts] INT NOT NULL,[stats] INT NOT NULL,[msg] TEXT,[isReaded] INT NOT NULL,[contentType] INT NOT NULL,[content] TEXT,[localStats] INT NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX [im_private_message_id] ON [PrivateChatMessage] ([id])");
        db.execSQL("CREATE TABLE [GroupChatMessage] ([rawid] INTEGER PRIMARY KEY,[fromid] VARCHAR(128) NOT NULL,[toid] VARCHAR(128) NOT NULL,[id] BIGINT,[sid] BIGINT,[ts] INT NOT NULL,[stats] INT NOT NULL,[msg] TEXT,[gver] INT,[isReaded] INT NOT NULL,[contentType] INT NOT NULL,[content] TEXT,[localStats] INT NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX [im_group_message_id] ON [GroupChatMessage] ([id])");
        db.execSQL("CREATE TABLE [PublishMessage] ([fromid] VARCHAR(128) NOT NULL,[id] BIGINT NOT NULL,[ts] INT NOT NULL,[stats] INT NOT NULL,[pmsgid] VARCHAR(255) NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX [im_publish_message_id] ON [PublishMessage] ([id])");

        // The older chat tables and RecentContact are dropped, so their stored conversations and
        // messages are lost during this step.
        db.execSQL("DROP TABLE [RecentContact]");
        db.execSQL("DROP TABLE [DiscussGroup]");
        db.execSQL("DROP TABLE [SingleChatMessage]");
        db.execSQL("DROP TABLE [DiscussGroupChatMessage]");

        // RecentContact is rebuilt with lastMsgId and lastMsgSid, which the ordering guards in the
        // insert methods read, and with contactId as BIGINT.
        db.execSQL("CREATE TABLE [RecentContact] ([id] INTEGER PRIMARY KEY,[contactName] NVARCHAR(50),[icon] VARCHAR(300),[lastMessage] TEXT,[newMessageCount] INT NOT NULL,[lastContactedTime] BIGINT NOT NULL,[contactType] INT NOT NULL,[contactId] BIGINT NOT NULL, [lastMsgId] BIGINT NOT NULL, [lastMsgSid] BIGINT NOT NULL)");
        // The unique (contactType, contactId) index allows one recent-contact row per
        // conversation, which is the rule the count-then-insert logic relies on.
        db.execSQL("CREATE UNIQUE INDEX [i_recentcontact_contact] ON [RecentContact] ([contactType],[contactId])");

    }

    private void upgradeDbFromV18ToV19(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE 'Group' ADD COLUMN defaultChatGroup BIGINT");
    }

    /**
     * Adds the table used by the search-history methods; its id is the rowid that
     * saveSearchHistoryAsync reuses when a search repeats.
     */
    private void upgradeDbFromV19ToV20(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE [SearchHistory] "
                + "([id] INTEGER PRIMARY KEY, [text] NVARCHAR(128), "
                + "[typeName] VARCHAR(32), [times] INTEGER, [ts] INTEGER)"
        );
    }
}

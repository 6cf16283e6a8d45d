/*
 * Maps page names to Activity classes and opens the page a name refers to. registerPage stores a
 * PageInfo in a static SparseArray keyed by stringHashCode and keeps the application context.
 * startPage looks a name up by that same hash and then does one of four things: it sends a local
 * tab-change broadcast; it fetches a chat group, user or publish account asynchronously and then
 * opens ChatActivity or ServiceListActivity; it launches the registered Activity with the
 * arguments; or, for an unregistered name, it shows a toast. registerPage must run first, because
 * it is the only place mContext is set.
 */
package com.ixrorex.shouxiner.scheme.shouxiner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.widget.Toast;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.shouxiner.App;
import com.ixrorex.shouxiner.activity.ChatActivity;
import com.ixrorex.shouxiner.activity.ServiceListActivity;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.biz.ChatGroupManager;
import com.ixrorex.shouxiner.biz.PublishAccountManager;
import com.ixrorex.shouxiner.biz.UserManager;
import com.ixrorex.shouxiner.imnew.model.ChatGroup;
import com.ixrorex.shouxiner.imnew.model.PublishAccount;
import com.ixrorex.shouxiner.model.User;
import com.ixrorex.shouxiner.util.BroadcastUtil;

import java.util.ArrayList;
import java.util.List;

public interface IShouxinerPage {
    /**
     * Page names used as registry keys; startPage compares six of them to choose a special branch.
     */
    static final String PAGE_LIVE_VIDEO = "microcourse-room";
    static final String PAGE_INTERACTIVE_CLASS = "microcourse-roomV2";
    static final String PAGE_TOPIC_DETAIL = "topic-detail";
    static final String PAGE_USER_ACTIVITY_HOME = "user-activity-home";
    static final String PAGE_USER_HOME = "user-home";
    static final String PAGE_USER_WENWEN_HOME = "user-wenwen-home";
    static final String PAGE_USER_VISITOR_HOME = "user-visitor-home";
    static final String PAGE_GROUP_TOPIC_LIST = "group-topic-list";
    static final String PAGE_GROUP_CHAT = "im-group-chat";
    static final String PAGE_PRIVACY_CHAT = "im-privacy-chat";
    static final String PAGE_PUB_MSG_LIST = "im-pubaccount-msglist";
    static final String PAGE_HONOR_HOME = "student-honor-home";
    static final String PAGE_HONOR_CREATE = "create-honor";
    static final String PAGE_TAB_COURSE = "course-detail";
    static final String PAGE_TAB_SCHOOL_HOME = "school-home";
    static final String PAGE_TAB_SCHOOL_MICROCOURSE = "school-microcourse";
    static final String PAGE_TAB_GROWUP_IMPRESS = "growup-my-impress";
    static final String PAGE_TAB_NOTICE = "circle_tab_notice";
    static final String PAGE_TAB_HOMEWORK = "circle_tab_homework";
    static final String PAGE_TAB_VOTE = "circle_tab_vote";
    static final String PAGE_TAB_VOTE_DETAIL = "asks-vote-detail";
    static final String PAGE_TAB_GROUPON = "tab-groupon";
    static final String PAGE_TAB_STUDENT_SCORE = "student-score-home";
    static final String PAGE_TAB_ANSWER_DETAIL = "asks-question-answer-detail";
    static final String PAGE_TAB_ANSWER_TA = "ta-asks";
    static final String PAGE_TAB_QUESTION_DETAIL = "asks-question-detail";
    static final String PAGE_ASKS_HOME = "asks-home";
    static final String PAGE_ASKS_QUESTION_ANSWER = "asks-question-answer";
    static final String PAGE_ASKS_QUESTION_CREATER = "asks-question-creater";
    static final String PAGE_ASKS_QUESTION_SEARCH = "asks-question-search";

    <T extends Activity> void registerPage(Context baseContext, String pageName, int command, Class<T> pageType);
    /**
     * For the group, private and publish-account names, args must be non-null, because getArg is
     * called on it.
     */
    void startPage(String pageName, CommandArgument args);
    CommandInfo[] getPages();

    /**
     * Lazily creates the single shared implementation on the first call, then returns it on every
     * later call.
     */
    static class Factory {
        private static IShouxinerPage mInstance;
        public static IShouxinerPage getInstance() {
            IShouxinerPage ret;
            if (mInstance == null) {
                mInstance = new ShouxinerPageImpl();
            }
            ret = mInstance;
            return ret;
        }
    }

    static class ShouxinerPageImpl implements IShouxinerPage {

        /**
         * Static and shared, so the context from the latest registerPage call is the one used for
         * every launch and toast.
         */
        private static Context mContext;
        /**
         * Adds the Activity class to launch to the name and number that CommandInfo already holds.
         */
        static class PageInfo extends CommandInfo {
            public Class<?> pageType;
        }

        /**
         * Keyed by the split hash of the page name rather than the name itself, so two names with
         * the same hash share one slot.
         */
        private static SparseArray<PageInfo> mPages = new SparseArray<PageInfo>();

        @Override
        public <T extends Activity> void registerPage(Context baseContext, String pageName, int command, Class<T> pageType) {
            // Uses the application context so that the static field holds no Activity; starting
            // activities from it is why each launch adds FLAG_ACTIVITY_NEW_TASK.
            mContext = baseContext.getApplicationContext();
            int pageHashCode = stringHashCode(pageName);
            PageInfo p = new PageInfo();
            p.commandName = pageName;
            // The int passed as command is kept as the command version.
            p.commandVersion = command;
            p.pageType = pageType;
            // put replaces any earlier entry with the same hash, so re-registering a name, or
            // registering a colliding name, overwrites it.
            mPages.put(pageHashCode, p);
        }

        @Override
        public void startPage(String pageName, CommandArgument args) {
            int pageHashCode = stringHashCode(pageName);
            // Even the specially handled names below must be registered, or they fall through to
            // the unsupported toast.
            PageInfo p = mPages.get(pageHashCode);
            if (p != null) {
                // The homework and notice tabs start no Activity; they broadcast a local
                // tab-change intent carrying 1 for homework or 2 for notice.
                if (PAGE_TAB_HOMEWORK.equals(pageName)) {
                    Intent intent = new Intent();
                    intent.setAction("com.ixrorex.shouxiner.tabchange");
                    intent.putExtra("com.ixrorex.shouxiner.tabchange", 1);
                    BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
                } else if (PAGE_TAB_NOTICE.equals(pageName)) {
                    Intent intent = new Intent();
                    intent.setAction("com.ixrorex.shouxiner.tabchange");
                    intent.putExtra("com.ixrorex.shouxiner.tabchange", 2);
                    BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
                } else if (PAGE_TAB_VOTE.equals(pageName)) {
                } else if (PAGE_GROUP_CHAT.equals(pageName)) {
                    //need get groupid
                    long groupId = args.getArg("id", (long)0);
                    // 0 is the default when "id" is absent, so a missing or zero id does nothing.
                    if (groupId != 0) {
                        // First fetches the group's version by id, then makes sure the group is
                        // loaded through ChatGroupManager, and only then opens the chat.
                        AsyncCallbackWrapper<ApiDataResult<List<ChatGroup>>> cb = new AsyncCallbackWrapper<ApiDataResult<List<ChatGroup>>>() {
                            @Override
                            public void onComplete(ApiDataResult<List<ChatGroup>> result) {
                                // A success result with an empty list does nothing; a nonzero code
                                // shows the server's resultMsg.
                                if(result.resultCode == 0 && result.data.size() > 0) {
                                    final ChatGroup g = result.data.get(0);
                                    // The chat is opened with the gid and name from the API result
                                    // g, not from the group passed to onComplete.
                                    ChatGroupManager.safeGetChatGroupByGidAndGverAsync(new AsyncCallbackWrapper<ChatGroup>() {
                                        @Override
                                        public void onComplete(ChatGroup group) {
                                            Intent intent = new Intent(App.getAppContext(), ChatActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            // Concatenating with "" turns the numeric id into a
                                            // decimal string for the chatid extra.
                                            intent.putExtra("chatid", ""
                                                    + g.gid);
                                            intent.putExtra("chat_title",
                                                    g.name);
                                            // Group chats pass chat_type "2"; the private chat
                                            // branch below passes "0".
                                            intent.putExtra("chat_type",
                                                    "2");
                                            mContext.startActivity(intent);
                                        }
                                    }, g.gid, g.version);
                                } else if(result.resultCode != 0) {
                                    Toast.makeText(mContext, result.resultMsg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        };
                        // The API takes a list of ids, so the single id is wrapped in a
                        // one-element list.
                        List<Long> l = new ArrayList<Long>();
                        l.add(groupId);
                        AppService.getInstance().getGroupChatVersionByID(l, cb);
                    }
                } else if (PAGE_PRIVACY_CHAT.equals(pageName)) {
                    long privacyId = args.getArg("id", (long)0);
                    if (privacyId != 0) {
                        // Looks up the user by uid, then opens a private chat titled with the
                        // user's name.
                        UserManager.safeGetUserByUidAsync(privacyId, new AsyncCallbackWrapper<User>() {
                            @Override
                            public void onComplete(User user) {
                                Intent intent = new Intent(App.getAppContext(), ChatActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("chatid", "" + user.uid);
                                intent.putExtra("chat_title", user.userName);
                                intent.putExtra("chat_type", "0");
                                mContext.startActivity(intent);
                            } });
                    }
                } else if (PAGE_PUB_MSG_LIST.equals(pageName)) {
                    long pubid = args.getArg("id", (long)0);
                    if (pubid != 0) {
                        // Loads the publish account, then opens ServiceListActivity instead of
                        // ChatActivity.
                        PublishAccountManager.safeGetPublishAccountByPidAsync(pubid, new AsyncCallbackWrapper<PublishAccount>() {
                            @Override
                            public void onComplete(final PublishAccount account) {
                                try {
                                    Intent intent = new Intent(App.getAppContext(), ServiceListActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // The account is repacked as a User: pid becomes uid and logo
                                    // becomes icon, and it is sent as the "ServiceListData" extra.
                                    User u = new User();
                                    u.userName = account.name;
                                    u.uid = account.pid;
                                    u.icon = account.logo;
                                    intent.putExtra("ServiceListData", u);
                                    mContext.startActivity(intent);
                                } catch (NumberFormatException e) { e.printStackTrace(); }
                            } });
                    }
                } else {
                    // Default path: launches the registered class and passes the arguments and the
                    // page name as extras.
                    Intent intent = new Intent(mContext, p.pageType);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("command_argument", args);
                    intent.putExtra("command_name", pageName);
                    mContext.startActivity(intent);
                }
            } else {
                // Unregistered names show a long toast that asks the user to upgrade the client.
                Toast.makeText(mContext, "抱歉，当前客户端不支持此功能，请升级到最新版本", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public CommandInfo[] getPages() {
            // SparseArray keeps its keys sorted, so the array follows ascending hash order, not
            // registration order.
            CommandInfo[] infos = new CommandInfo[mPages.size()];
            for(int i=0;i<mPages.size();i++) {
                infos[i] = mPages.valueAt(i);
            }
            return infos;
        }

        /**
         * Hashes the two halves separately and adds the results. For "user-home", the length is 9
         * and mid is 4, giving "user" plus "-home". Strings shorter than 2 characters are hashed
         * whole.
         */
        private static int stringHashCode(String s) {
            int leng= s.length();
            int ret = 0;
            if (leng > 1) {
                int mid=leng/2;
                String s1 = s.substring(0, mid);
                String s2 = s.substring(mid,leng);
                // The int addition can overflow and wrap, which only changes the key value;
                // lookups still match because both register and start use this same function.
                ret = s1.hashCode() + s2.hashCode();
            } else {
                ret = s.hashCode();
            }
            return ret;
        }
    }
}

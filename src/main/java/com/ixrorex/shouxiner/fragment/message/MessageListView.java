package com.ixrorex.shouxiner.fragment.message;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.App;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.ChatActivity;
import com.ixrorex.shouxiner.activity.ServiceListActivity;
import com.ixrorex.shouxiner.adapter.MessageListAdapter;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.biz.ChatGroupManager;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.imnew.MessageHelper;
import com.ixrorex.shouxiner.imnew.model.ChatGroup;
import com.ixrorex.shouxiner.imnew.model.GroupChatMessage;
import com.ixrorex.shouxiner.imnew.model.PrivateChatMessage;
import com.ixrorex.shouxiner.imnew.model.ReadMessage;
import com.ixrorex.shouxiner.model.LoginUser;
import com.ixrorex.shouxiner.model.RecentContact;
import com.ixrorex.shouxiner.model.ServiceChatMessage;
import com.ixrorex.shouxiner.model.User;
import com.ixrorex.shouxiner.service.NettyPushService;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.view.SwipeListView;

import java.util.ArrayList;
import java.util.List;

public class MessageListView {
    private LinearLayout rootView;
    private SwipeListView messagelist;
    public MessageListAdapter listAdapter;
    private LayoutInflater inflater = LayoutInflater.from(App.getAppContext());
    private Activity mActivity;
    private MessageListReceiver messageListReceiver;
    private MessageListAdapter.Viewholder viewholder;
    public static String EXTRA_LASTMESSAGE = "lastmsg";
    public static String EXTRA_LASTTIME = "lasttime";
    /**
     * A Handler built this way posts to the looper of the thread that creates this object, and any
     * message simply reloads the list.
     */
    private Handler mUpdateHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            getData();
        }
    };
    private View view;
    /**
     * Inflates with no parent, so the root layout's own layout params are not applied until a
     * caller attaches the returned view.
     */
    public MessageListView(Activity activity) {
        this.mActivity = activity;
        view = inflater.inflate(R.layout.fragment_messagelist,null);
    }
    public View bindViews() {
        rootView = (LinearLayout) view.findViewById(R.id.message_root);
        messagelist = (SwipeListView) view.findViewById(R.id.messagelist);

        // The adapter starts empty. getData later swaps in a new list, and addNewData edits that
        // list in place.
        listAdapter = new MessageListAdapter(mActivity, new ArrayList<RecentContact>(),messagelist);
        // Passes the swipe list's right-hand view width to the adapter.
        listAdapter.setRightWidth(messagelist.getRightViewWidth());
        messagelist.setAdapter(listAdapter);

        getData();
        return view;
    }

    public void startReceiver()
    {
        // Registration happens only while the field is null, and unregisterReceiver does not clear
        // it, so a later call does not register again.
        if(messageListReceiver == null)
        {
            messageListReceiver = new MessageListReceiver();
            IntentFilter intentFilter_private = new IntentFilter();
            intentFilter_private.addAction("com.ixrorex.shouxiner.imnew.PushEvent.PrivateChatMessage");
            intentFilter_private.addAction("com.ixrorex.shouxiner.imnew.PushEvent.GroupChatMessage");
            intentFilter_private.addAction("com.ixrorex.shouxiner.imnew.PushEvent.PublishChatMessage");
            intentFilter_private.addAction("com.ixrorex.shouxiner.activity.ChatActivity.chat_action");
            intentFilter_private.addAction("com.ixrorex.shouxiner.imnew.PushEvent.UpdateUI");
            BroadcastUtil.getLocalBroadcastInstance().registerReceiver(messageListReceiver,intentFilter_private);

            // One extra reload five seconds after registering, in case pushes arrived before the
            // receiver existed.
            mUpdateHandler.sendEmptyMessageDelayed(0, 5000);
        }
    }
    private void getData() {

        // With no per-user database there is nothing to load, and the current rows are kept.
        if(UserDbService.getCurrentUserInstance() == null){return;}

        UserDbService.getCurrentUserInstance().getRecentContactListAsync(new IAsyncCallback<List<RecentContact>>() {
            @Override
            public void onComplete(List<RecentContact> recentContacts) {
                LoginUser user = AppService.getInstance().getCurrentUser();
                List<RecentContact> tmpRecentCtnList = new ArrayList<>();
                if(recentContacts != null) {
                    for (RecentContact ctn : recentContacts) {
                        // Drops the row whose id equals the logged-in user's uid. Ids are compared
                        // as strings, so the uid is turned into text first.
                        if (!ctn.contactId.equals(user.uid + "")) {
                            tmpRecentCtnList.add(ctn);
                        }
                    }
                }
                listAdapter.mRecentContacts = tmpRecentCtnList;
                listAdapter.notifyDataSetChanged();
                // The listener is set again on every load. It reads the adapter's list at click
                // time, not the list from this load.
                messagelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        if (listAdapter.mRecentContacts.get(position).contactType == 1) {
                            try {
                                Intent intent = new Intent(App.getAppContext(), ServiceListActivity.class);
                                User user = new User();
                                user.userName = listAdapter.mRecentContacts.get(position).contactName;
                                // A service contact id that is not numeric is only logged and no
                                // screen opens, but the read receipt and badge reset below still
                                // run.
                                user.uid = Long.parseLong(listAdapter.mRecentContacts.get(position).contactId);
                                user.icon = listAdapter.mRecentContacts.get(position).icon;
                                intent.putExtra("ServiceListData", user);
                                mActivity.startActivity(intent);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Intent intent = new Intent(App.getAppContext(), ChatActivity.class);
                            intent.putExtra("chatid", listAdapter.mRecentContacts.get(position).contactId);
                            intent.putExtra("chat_title", listAdapter.mRecentContacts.get(position).contactName);
                            // chat_type is passed as text, not as an int.
                            intent.putExtra("chat_type", listAdapter.mRecentContacts.get(position).contactType + "");
                            mActivity.startActivity(intent);
                        }
                        //---------发送已读消息-----------
                        UserDbService.getCurrentUserInstance().getUnreadIdsAsync(listAdapter.mRecentContacts.get(position).contactType,
                                listAdapter.mRecentContacts.get(position).contactId, listAdapter.mRecentContacts.get(position).newMessageCount, new AsyncCallbackWrapper<List<Long>>() {
                            @Override
                            public void onComplete(List<Long> ids) {
                                // A receipt is sent only when at least one unread id comes back.
                                // The ids are copied into the message's long array.
                                if (ids != null && ids.size() != 0) {
                                    ReadMessage message = new ReadMessage();
                                    message.id = new long[ids.size()];
                                    for (int i = 0; i < ids.size(); i++) {
                                        message.id[i] = ids.get(i);
                                    }
                                    NettyPushService.send(mActivity, message);
                                }
                            }
                        });
                        // Clears the badge on screen and in memory before the database write
                        // finishes, then refreshes the fragment's total once the write completes.
                        viewholder = (MessageListAdapter.Viewholder) view.getTag();
                        viewholder.mNew_msg_count.setText("0");
                        viewholder.mNew_msg_count.setVisibility(View.GONE);
                        listAdapter.mRecentContacts.get(position).newMessageCount = 0;
                        UserDbService.getCurrentUserInstance().updateRecentContactNewMessageCountAsync(listAdapter.mRecentContacts.get(position).contactType, listAdapter.mRecentContacts.get(position).contactId, 0
                        , new AsyncCallbackWrapper<Void>(){
                                @Override
                                public void onComplete(Void data) {
                                   MessageListFragment.updateMessageNewCount();
                                }
                            });
                    }
                });
            }

            @Override
            public void onError(ErrorInfo errorInfo) {

            }
        });

    }
    public void showView() {
        // Does nothing before bindViews has run, so no load starts while the views do not exist.
        if (rootView != null) {
            getData();

            rootView.setVisibility(View.VISIBLE);
        }
    }
    public void unregisterReceiver() {
        BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(messageListReceiver);
    }
    public void hideView() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }
    /**
     * Returns false until bindViews has set the root view.
     */
    public boolean isVisibly() {
        if (rootView != null) {
            return rootView.getVisibility() == View.VISIBLE;
        }
        return false;
    }
    class MessageListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.ixrorex.shouxiner.imnew.PushEvent.PrivateChatMessage".equals(action)){
                LoginUser user = AppService.getInstance().getCurrentUser();
                RecentContact newConnContact = new RecentContact();
                PrivateChatMessage privateChatMessage = (PrivateChatMessage) intent.getSerializableExtra("extra_data");
                if(privateChatMessage.fromUser != null) {
                    newConnContact.contactName = privateChatMessage.fromUser.userName;
                    newConnContact.icon = privateChatMessage.fromUser.icon;
                }
                newConnContact.contactId = privateChatMessage.from;
                newConnContact.contactType = 0;
                // The push timestamp is in seconds and the list uses milliseconds, so 1500 becomes
                // 1500000.
                newConnContact.lastContactedTime = privateChatMessage.ts * 1000L;
                newConnContact.lastMessage = MessageHelper.getImMessageText(privateChatMessage);

                // When the sender is the current user, the row belongs to the other side. Its id,
                // name and icon are taken from the recipient. In that case toUser is read without
                // a null check.
                if(newConnContact.contactId.equals(user.uid + "")) {
                    newConnContact.contactName = privateChatMessage.toUser.userName;
                    newConnContact.icon = privateChatMessage.toUser.icon;
                    newConnContact.contactId = privateChatMessage.to;
                }

                // isMyMessage is based on the original sender, not on the possibly swapped contact
                // id.
                addNewData(privateChatMessage.from.equals(user.uid + ""), newConnContact);
            } else if ("com.ixrorex.shouxiner.imnew.PushEvent.GroupChatMessage".equals(action)) {
                final LoginUser user = AppService.getInstance().getCurrentUser();
                final GroupChatMessage discussGroupChatMessage = (GroupChatMessage) intent.getSerializableExtra("extra_data");

                // The group is looked up by the id in "to" and its version. A null result adds no
                // row.
                ChatGroupManager.safeGetChatGroupByGidAndGverAsync(new AsyncCallbackWrapper<ChatGroup>() {
                    @Override
                    public void onComplete(ChatGroup data) {
                        if(data != null){
                            RecentContact newConnContact = new RecentContact();
                            newConnContact.contactName = data.name;
                            newConnContact.icon = data.image;
                            newConnContact.contactId = data.gid + "";
                            newConnContact.contactType = 2;
                            newConnContact.lastContactedTime = discussGroupChatMessage.ts * 1000L;
                            newConnContact.lastMessage = MessageHelper.getImMessageText(discussGroupChatMessage);

                            // Other members' messages are shown as "name: text". The user's own
                            // messages stay unprefixed.
                            if(discussGroupChatMessage.fromUser != null && discussGroupChatMessage.fromUser.uid != AppService.getInstance().getCurrentUser().uid){
                                newConnContact.lastMessage = discussGroupChatMessage.fromUser.userName + ": " + newConnContact.lastMessage;
                            }
                            Log.e("MessageList", "Add group message, session id: " + discussGroupChatMessage.to);
                            addNewData(discussGroupChatMessage.from.equals(user.uid + ""), newConnContact);
                        }

                    }
                }, Long.valueOf(discussGroupChatMessage.to), discussGroupChatMessage.gver);

            } else if ("com.ixrorex.shouxiner.imnew.PushEvent.PublishChatMessage".equals(action)){
                RecentContact newConnContact = new RecentContact();
                ServiceChatMessage serviceChatMessage = (ServiceChatMessage)intent.getSerializableExtra("extra_data");
                if(serviceChatMessage.fromUser != null) {
                    newConnContact.contactName = serviceChatMessage.fromUser.userName;
                    newConnContact.icon = serviceChatMessage.fromUser.icon;
                }
                newConnContact.contactId = serviceChatMessage.fromUserId + "";
                newConnContact.contactType = 1;
                newConnContact.lastContactedTime = serviceChatMessage.createTime * 1000L;
                newConnContact.lastMessage = MessageHelper.getImMessageText(serviceChatMessage);
                // Service messages never count as the user's own, so each one raises the unread
                // count.
                addNewData(false, newConnContact);
            }else if ("com.ixrorex.shouxiner.activity.ChatActivity.chat_action".equals(action)) {

                getData();
            } else if("com.ixrorex.shouxiner.imnew.PushEvent.UpdateUI".equals(action)) {
                getData();
            }
        }
        /**
         * Moves the contact to the top, newest first, replacing the old row object but keeping its
         * database id.
         */
        private void addNewData(boolean isMyMessage, RecentContact newRecentContact) {
            boolean hasSameContact = false;
            RecentContact fromListRecentContact = null;
            for(RecentContact recentContact: listAdapter.mRecentContacts ){
                // Matches on contact type and contactId together.
                if(recentContact.contactType == newRecentContact.contactType && recentContact.contactId.equals(newRecentContact.contactId)) {
                    hasSameContact = true;
                    fromListRecentContact = recentContact;
                    break;
                }
            }
            if(hasSameContact) {
                newRecentContact.id = fromListRecentContact.id;

                // Another person's message adds one to the previous count, so 3 becomes 4. For the
                // user's own message the old count is not carried over.
                if(!isMyMessage)
                    newRecentContact.newMessageCount = fromListRecentContact.newMessageCount + 1;

                listAdapter.mRecentContacts.remove(fromListRecentContact);
                listAdapter.mRecentContacts.add(0, newRecentContact);
            } else {
                if(!isMyMessage) {
                    newRecentContact.newMessageCount = 1;
                }
                listAdapter.mRecentContacts.add(0, newRecentContact);
            }
            listAdapter.notifyDataSetChanged();
        }
    }
}

package com.ixrorex.shouxiner.fragment.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.TabbarService;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.fragment.FragmentBase;
import com.ixrorex.shouxiner.model.LoginUser;
import com.ixrorex.shouxiner.model.RecentContact;

import java.util.List;

/**
 * 消息列表：the recent conversations (MessageListView). updateMessageNewCount() adds up the unread
 * counts of the stored conversations and publishes the total as the message badge (tab item 1).
 */
public class MessageListFragment extends FragmentBase {

    private MessageListView mMessageListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMessageListView = new MessageListView(getActivity());
        View view = mMessageListView.bindViews();
        mMessageListView.startReceiver();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMessageListView != null) {
            mMessageListView.showView();
        }
    }

    @Override
    public void onDestroy() {
        if (mMessageListView != null) {
            mMessageListView.unregisterReceiver();
        }
        super.onDestroy();
    }

    /**
     * Counts the unread messages of all conversations (without the one with the user himself, as
     * the list shows them) and sends the total to the tab bar.
     */
    public static void updateMessageNewCount() {
        UserDbService db = UserDbService.getCurrentUserInstance();
        if (db == null) {
            return;
        }
        db.getRecentContactListAsync(new IAsyncCallback<List<RecentContact>>() {
            @Override
            public void onComplete(List<RecentContact> recentContacts) {
                LoginUser user = AppService.getInstance().getCurrentUser();
                int count = 0;
                if (recentContacts != null) {
                    for (RecentContact contact : recentContacts) {
                        if (user != null && (user.uid + "").equals(contact.contactId)) {
                            continue;
                        }
                        if (contact.newMessageCount > 0) {
                            count += contact.newMessageCount;
                        }
                    }
                }
                TabbarService.setTabItemNewCount(1, count);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
            }
        });
    }
}

/*
 * Message tab that stacks a message-list panel and a contacts panel in one FrameLayout and lets a
 * two-button radio group show one and hide the other. bindViews builds both panels, starts the
 * message list's receiver and clicks the left button so the message list appears first. onDestroy
 * stops that receiver and clears the cached instance, so newInstance creates a new fragment
 * afterwards. A result code of RESULT_SHOW_CHAT_LIST for request 4321 switches back to the message
 * list.
 */
package com.ixrorex.shouxiner.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.MainActivity;
import com.ixrorex.shouxiner.fragment.message.ContactsView;
import com.ixrorex.shouxiner.fragment.message.MessageListView;

public class MessageFragment extends FragmentBase
        implements RadioGroup.OnCheckedChangeListener, MainActivity.ActiveTabChanged {
    private FrameLayout mFragmentMessageLayout;
    private RadioGroup mMsg_title_group;
    private RadioButton mMsg_title_leftbtn;
    private RadioButton mMsg_title_rightbtn;

    private MessageListView messageListView;
    private ContactsView contactsView;
    /**
     * Cached instance shared by newInstance; cleared in onDestroy.
     */
    private static MessageFragment messageFragment;
    /**
     * Result code a launched activity returns to bring the message list back into view.
     */
    public static final int RESULT_SHOW_CHAT_LIST = 100;



    public static MessageFragment newInstance () {
        if (messageFragment==null) {
            messageFragment = new MessageFragment();
        }
        return messageFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView =  super.onCreateView(inflater, container, savedInstanceState);
        bindViews(mView);
        return mView;
    }


    @Override
    @LayoutRes
    public int getLayoutResId() {
        return R.layout.fragment_message;
    }

    @Override
    public void onTabActive(Activity activity) {

    }

    @Override
    public void onTabUnactive(Activity activity) {

    }

    @Override
    public void updateNewMessageCount(int count) {

    }

    private void bindViews(View mView) {
        mFragmentMessageLayout = (FrameLayout) mView.findViewById(R.id.fragment_message);
        mMsg_title_group=(RadioGroup) mView.findViewById(R.id.msg_title_group);
        mMsg_title_leftbtn=(RadioButton) mView.findViewById(R.id.msg_title_leftbtn);
        mMsg_title_rightbtn=(RadioButton) mView.findViewById(R.id.msg_title_rightbtn);
        // The listener is registered before performClick below, so that initial click already runs
        // onCheckedChanged.
        mMsg_title_group.setOnCheckedChangeListener(this);

        contactsView = new ContactsView(getActivity());
        messageListView = new MessageListView(getActivity());
        mFragmentMessageLayout.addView(contactsView.bindViews());
        mFragmentMessageLayout.addView(messageListView.bindViews());
        // Started here and stopped in onDestroy; the two calls are paired.
        messageListView.startReceiver();
        mMsg_title_leftbtn.performClick();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.msg_title_leftbtn:
                contactsView.hideView();
                messageListView.showView();
                break;
            case R.id.msg_title_rightbtn:
                contactsView.showView();
                messageListView.hideView();
                break;
        }
    }

    /**
     * True only while the contacts panel reports itself visible; false before bindViews has run.
     */
    public boolean trackContact() {
        if (contactsView != null) {
            return contactsView.isVisibly();
        }
        return false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // messageListView is built in bindViews, so this expects the view to have been created.
        messageListView.unregisterReceiver();
        messageFragment=null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive while the fragment is detached are ignored.
        if (isAdded()) {
            switch (requestCode) {
                case 4321:
                    switch (resultCode){
                        case RESULT_SHOW_CHAT_LIST:
                            // RadioGroup.check does nothing if the left button is already checked,
                            // so the panels are only switched when the contacts panel was showing.
                            mMsg_title_group.check(R.id.msg_title_leftbtn);
                            break;
                    }
                    break;
            }
        }
    }
}

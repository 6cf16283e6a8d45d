/*
 * Hosts two panes in one frame, a message list and a contacts view, and switches between them with
 * the radio group in the title bar. When started with chat extras, such as from a notification,
 * onResume forwards to ChatActivity or ServiceListActivity and sets mIsFromBackground, so the left
 * title button and Back also start MainActivity. onPause strips those extras so a later resume
 * does not forward again. The message list's receiver is started while binding views and
 * unregistered in onDestroy.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixrorex.shouxiner.App;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.fragment.message.ContactsView;
import com.ixrorex.shouxiner.fragment.message.MessageListView;
import com.ixrorex.shouxiner.model.User;
import com.ixrorex.shouxiner.util.NotificationUtil;
import com.ixrorex.shouxiner.view.TitleView;

public class MessageActivity extends FragmentActivityBase implements RadioGroup.OnCheckedChangeListener {

    public static final int REQUEST_SHOW_CHAT_LIST = 4321;
    public static final int RESULT_SHOW_CHAT_LIST = 100;
    private TitleView mTitleView = null;
    private FrameLayout mFragmentMessageLayout;
    private RadioGroup mMsg_title_group;
    private RadioButton mMsg_title_leftbtn, mMsg_title_rightbtn;
    private ContactsView contactsView;
    private MessageListView messageListView;
    /**
     * Set in onResume whenever the intent carries a non-empty chat_type; once true it is never
     * cleared.
     */
    private boolean mIsFromBackground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_message);
        // Must follow setContentView because it looks views up by id.
        bindViews();
        setTitle();
        AppService.getInstance().behaviorTrackAsync("a0010201",0,"",null);
    }

    private void bindViews() {
        mFragmentMessageLayout = (FrameLayout) findViewById(R.id.fragment_message);
        mMsg_title_group = (RadioGroup) findViewById(R.id.msg_title_group);
        mMsg_title_leftbtn = (RadioButton) findViewById(R.id.msg_title_leftbtn);
        mMsg_title_rightbtn = (RadioButton) findViewById(R.id.msg_title_rightbtn);

        mTitleView = (TitleView) findViewById(R.id.title_view);

        // The listener is set, and both panes are built, before performClick below, because that
        // click fires onCheckedChanged, which uses contactsView and messageListView.
        mMsg_title_group.setOnCheckedChangeListener(this);
        contactsView = new ContactsView(this);
        messageListView = new MessageListView(this);
        mFragmentMessageLayout.addView(contactsView.bindViews());
        mFragmentMessageLayout.addView(messageListView.bindViews());
        messageListView.startReceiver();
        // Checking the left button starts the screen on the message list, with contacts hidden.
        mMsg_title_leftbtn.performClick();
    }

    private void setTitle() {
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When chat extras were seen, MainActivity is started before finishing; otherwise
                // the click only finishes.
                if (mIsFromBackground) {
                    Intent i = new Intent(MessageActivity.this, MainActivity.class);
                    startActivity(i);
                }
                MessageActivity.this.finish();
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int arg1) {
        // The left button shows the message list and the right button shows contacts; any other id
        // changes nothing.
        switch (arg1) {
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

    @Override
    protected void onResume() {
        super.onResume();
        this.trackContact();
        Intent intent = getIntent();                        //获取用于触发本activity的intent
        if (intent != null) {
            int classNameCode = intent.getIntExtra(NotificationUtil.EXTRA_CLASS_NAME, 0);  //判断是否为通知打开
            String chatType = intent.getStringExtra("chat_type");
            // Any non-empty chat_type marks the launch as from background, even if no screen is
            // forwarded to below.
            if (!TextUtils.isEmpty(chatType)) {
                mIsFromBackground = true;
                // Types "0" and "2" open ChatActivity, but only when a chat id is present; the
                // type is passed on unchanged.
                if (chatType.equals("0") || chatType.equals("2")) {
                    String chatId = intent.getStringExtra("chatid");
                    String chatTitle = intent.getStringExtra("chat_title");
                    if (!TextUtils.isEmpty(chatId)) {
                        Intent chatIntent = new Intent(App.getAppContext(), ChatActivity.class);
                        chatIntent.putExtra("chatid", chatId);
                        chatIntent.putExtra("chat_title", chatTitle);
                        chatIntent.putExtra("chat_type", chatType);
                        startActivity(chatIntent);
                    }
                } else if (chatType.equals("1")) {
                    User user = (User)intent.getSerializableExtra("ServiceListData");
                    if (user != null ) {
                        Intent i = new Intent(App.getAppContext(), ServiceListActivity.class);
                        i.putExtra("ServiceListData",user);
                        startActivity(i);
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the forwarding extras and storing the intent back keeps the next onResume, for
        // example on returning from ChatActivity, from opening the same chat again.
        Intent intent = getIntent();
        intent.removeExtra("chatid");
        intent.removeExtra("chat_title");
        intent.removeExtra("chat_type");
        intent.removeExtra("ServiceListData");
        setIntent(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {     //用于固定栈顶模式Activity在被其他Activity重新调用到栈顶时获得数据
        super.onNewIntent(intent);
        // Without storing it, getIntent() would still return the intent that first created the
        // activity.
        setIntent(intent);
        int code = intent.getIntExtra(NotificationUtil.EXTRA_CLASS_NAME, 0);
        // The code is only logged; onResume reads the new intent.
        Log.e("Walker", "onNewIntent code: " + code);
    }

    public boolean trackContact() {
        // Reports whether the contacts pane is showing, and false before bindViews has created it.
        if (contactsView != null)
            return contactsView.isVisibly();
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        messageListView.unregisterReceiver();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checking the left button goes through onCheckedChanged, so the message list is shown
        // again.
        if (requestCode == REQUEST_SHOW_CHAT_LIST && resultCode == RESULT_SHOW_CHAT_LIST) {
            mMsg_title_group.check(R.id.msg_title_leftbtn);
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as the left title button: a background launch starts MainActivity before the
        // default Back handling.
        if (mIsFromBackground) {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
        }
        super.onBackPressed();
    }
}

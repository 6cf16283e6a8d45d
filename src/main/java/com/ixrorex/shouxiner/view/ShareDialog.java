/*
 * Shows a share sheet for a chat message, offering two WeChat targets, an in-app share and a
 * cancel button. The constructors copy title, summary and url out of the message and keep the
 * message itself, so the message must be non-null because its fields are read at once. onCreate
 * sets the content, then bindViews sizes and positions the window and wires all four buttons to
 * onClick, where each choice carries out its share and dismisses the dialog. When a Question is
 * supplied, the in-app option forwards that question instead of opening ShareActivity.
 */
package com.ixrorex.shouxiner.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixrorex.shouxiner.App;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.ShareActivity;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.ServiceChatMessage;
import com.ixrorex.shouxiner.module.ask.activity.AskQuestionDetailsActivity;
import com.ixrorex.shouxiner.module.ask.model.Question;
import com.ixrorex.shouxiner.util.WXShareUtil;

/**
 * 分享展示信息
 */
public class ShareDialog extends Dialog implements View.OnClickListener {
    private TextView mShare_wx_class, mShare_wx_friend, mShare_shouxiner_class, mShare_dialog_cancel;

    private Activity mActivity;
    private String mTitle, mDescription, mUrl;
    private ServiceChatMessage.Message mMessage;
    /**
     * Null unless the three-argument constructor is used; when set, it changes what the in-app
     * option does in onClick.
     */
    private Question mQuestion;
    public ShareDialog(Activity activity, ServiceChatMessage.Message message) {
        super(activity, R.style.sharedialogFrameWindowStyle);
        mActivity = activity;
        mTitle = message.title;
        mDescription = message.summary;
        mUrl = message.url;
        mMessage = message;
    }

    public ShareDialog(Activity activity, ServiceChatMessage.Message message, Question question) {
        super(activity, R.style.sharedialogFrameWindowStyle);
        mActivity = activity;
        mTitle = message.title;
        mDescription = message.summary;
        mUrl = message.url;
        mMessage = message;
        this.mQuestion = question;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_share_dialog);
        setCanceledOnTouchOutside(true);
        // Must run after setContentView, because findViewById searches the content that was just
        // set; tapping outside the sheet dismisses it.
        bindViews();
    }

    private void bindViews() {
        Window dialogWindow = getWindow();
        dialogWindow.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        // Full width, content height and a vertical offset equal to the display height push the
        // sheet toward the bottom edge; onWindowAttributesChanged applies the edited params.
        lp.y = mActivity.getWindowManager().getDefaultDisplay().getHeight();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        onWindowAttributesChanged(lp);
        mShare_wx_class = (TextView) findViewById(R.id.share_wx_class);
        mShare_wx_friend = (TextView) findViewById(R.id.share_wx_friend);
        mShare_shouxiner_class = (TextView) findViewById(R.id.share_shouxiner_class);
        mShare_dialog_cancel = (TextView) findViewById(R.id.share_dialog_cancel);
        mShare_wx_class.setOnClickListener(this);
        mShare_wx_friend.setOnClickListener(this);
        mShare_shouxiner_class.setOnClickListener(this);
        mShare_dialog_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_wx_friend:
                String image = null;
                // The message's image is passed to the share only when isShareCircle is set;
                // otherwise null is passed.
                if (mMessage.isShareCircle) {
                    image = mMessage.image;
                }
                // The helper call that takes the message id runs before the share request itself.
                WXShareUtil.share2mmFriend(mActivity.getApplicationContext(), mMessage.id);
                WXShareUtil.getInstance(mActivity).wechatShareLocal(App.getAppContext(), 2, mUrl, mTitle,
                        "", mDescription, 2, image);
                dismiss();
                break;
            case R.id.share_wx_class:
                String image1 = null;
                if (mMessage.isShareCircle) {
                    image1 = mMessage.image;
                }
                WXShareUtil.share2mmCircle(mActivity.getApplicationContext(), mMessage.id);
                WXShareUtil.getInstance(mActivity).wechatShareLocal(App.getAppContext(), 1, mUrl, mTitle,
                        "", mDescription, 2, image1);
                dismiss();
                break;
            case R.id.share_shouxiner_class:
                // With a question present, the in-app option forwards the question and skips both
                // the tracking call and ShareActivity.
                if (mQuestion != null) {
                    AskQuestionDetailsActivity.forwardQuestion(mActivity, mQuestion);
                    dismiss();
                } else {
                    AppService.getInstance().behaviorTrackAsync("a0010800", mMessage.id, "", null);
                    Intent intent = new Intent(mActivity, ShareActivity.class);
                    // The whole message is handed to ShareActivity under the share_data key.
                    intent.putExtra("share_data", mMessage);
                    mActivity.startActivity(intent);
                    dismiss();
                }
                break;
            case R.id.share_dialog_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }
}

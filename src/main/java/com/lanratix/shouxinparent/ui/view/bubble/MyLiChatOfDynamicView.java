/*
 * Text chat bubble built on MyLiChat. display renders msgText as UBB markup with clickable
 * rich-text links and picks the text color by message direction. When content later arrives
 * through onViewsLoaded for the same message id, it replaces the text, reapplies the color and
 * asks the invoker to refresh.
 */
package com.lanratix.shouxinparent.ui.view.bubble;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanratix.shouxinparent.R;
import com.ixrorex.shouxiner.text.richtext.RichTextMovementMethod;
import com.ixrorex.shouxiner.parser.ubb.Ubb;
import com.lanratix.util.CommonUtil;

/**
 * ClassName: MyLiChatOfDynamicView <br/>
 * 
 * Description: 动态气泡，气泡内视图会根据内容变化而变化.<br/>
 * 
 * 
 */
public class MyLiChatOfDynamicView extends MyLiChat implements View.OnClickListener {

    private TextView mTvContent;

    public MyLiChatOfDynamicView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvContent = (TextView) findViewById(R.id.tv_chat_content);

    }

    @Override
    public void onClick(View v) {
        if (CommonUtil.isFastDoubleClick()) {
            return;
        }
    }

    @Override
    protected void display(ViewGroup view) {
        mTvContent.setMovementMethod(RichTextMovementMethod.getInstance());
        mTvContent.setText(Ubb.fromUbb(data.getMsgText()));
        setTextColor();

    }

    @Override
    protected void onViewsLoaded(int msgId, CharSequence content) {
        // The id check drops content meant for a different message, so a late result for a message
        // this view no longer shows is ignored. Empty content keeps the current text and skips the
        // refresh.
        if (msgId == data.getMsgID()) {
            if (!TextUtils.isEmpty(content)) {
                mTvContent.setText(content);
                setTextColor();
                mInvoker.notifyDataChange();
            }
        }
    }

    private void setTextColor() {
        // Sent messages get black text and received ones white. This is called after every setText
        // here, so the color always follows the newest text.
        if (data.isSender()) {
            mTvContent.setTextColor(Color.BLACK);
        } else {
            mTvContent.setTextColor(Color.WHITE);
        }
    }

}

/*
 * Renders a chat message in the receive-success state only. It parses the message text as UBB
 * markup and shows it with clickable rich-text links. Inflation binds the content view and the
 * inherited time view. Every other status hook is empty, and no playable media is offered. A
 * helper formats the first-chat alert string with the given tag colored.
 */
package com.lanratix.shouxinparent.ui.view.bubble;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanratix.shouxinparent.R;
import com.ixrorex.shouxiner.text.richtext.RichTextMovementMethod;
import com.ixrorex.shouxiner.parser.ubb.Ubb;
import com.lanratix.shouxinparent.ui.command.MediaControl;

/**
 * ClassName: MyFirstSessionBubble <br/>
 * 
 * Description: 某人的第一次会话气泡，相对于本地而言是写死的收消息.<br/>
 * 
 * 
 */
public class MyFirstSessionBubble extends BaseChatBubble {
    private TextView tv_content;
    private Context mContext;

    public MyFirstSessionBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tv_content = (TextView) findViewById(R.id.tv_chat_content);
        time = (TextView) findViewById(R.id.tv_chat_time);
    }

    @Override
    protected MediaControl.Playable getPlayable() {
        return null;
    }

    @Override
    protected void switchToAttachRecvOK() {

    }

    @Override
    protected void switchToAttachRecving() {

    }

    @Override
    protected void switchToAttachUndown() {

    }

    @Override
    protected void switchToRecvFail() {

    }

    @Override
    protected void switchToRecvOK() {
        // 设置后，SpannableString 会跟html文本混合加载，形成链接，可点击
        tv_content.setMovementMethod(RichTextMovementMethod.getInstance());
        // Ubb.fromUbb turns the raw msgText markup into styled text. The movement method set just
        // above is what makes the links in it respond to taps.
        tv_content.setText(Ubb.fromUbb(data.getMsgText()));
    }

    @Override
    protected void switchToRecving() {

    }

    @Override
    protected void switchToSendFail() {

    }

    @Override
    protected void switchToSendOK() {

    }

    @Override
    protected void switchToSending() {

    }

    /**
     * 
     * 创建气泡界面用到的样式
     */
    private SpannableString createTagSpanbale(String tagString) {
        String text = getResources()
                .getString(R.string.first_im_alert, tagString);
        // indexOf finds the first occurrence of tagString, so if the template text already
        // contained it earlier, that earlier spot is colored. For example, the text "Say hi to
        // Ann" with tag "Ann" gives start 10 and end 13.
        int startPosition = text.indexOf(tagString);
        int endPosition = startPosition + tagString.length();
        SpannableString sp = new SpannableString(text);
        sp.setSpan(new ForegroundColorSpan(R.color.im_red), startPosition,
                endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }
}

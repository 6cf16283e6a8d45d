/*
 * Renders a system notice bubble that shows the message text above a button, and pressing the
 * button opens the upgrade page through the inherited invoker. Of the inherited status hooks, only
 * receive success does anything: it writes the text. The bubble offers no playable media.
 */
package com.lanratix.shouxinparent.ui.view.bubble;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.httpmsg.data.AlravanMsg;
import com.lanratix.shouxinparent.ui.command.MediaControl;
import com.lanratix.util.CommonUtil;

/**
 * 不能跟对方直接聊天的时候发送升级提示
 */
public class ChatSystemUnnormalBubble extends BaseChatBubble implements
        View.OnClickListener {

    private final static String UPGRADE_URL = "http://download.example/dl.htm";// 升级提示url

    private TextView tv_content;
    private Button btn_go;

    public ChatSystemUnnormalBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlravanMsg getData() {
        return data;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tv_content = (TextView) findViewById(R.id.tv_content);
        btn_go = (Button) findViewById(R.id.btn_go);
        btn_go.setOnClickListener(this);
        // Stops the button and text view from taking focus, so focus stays on the bubble itself;
        // touch clicks on the button still arrive.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    public void onClick(View v) {
        // A click is ignored when CommonUtil.isFastDoubleClick() reports true or the view is null,
        // and only the btn_go id leads anywhere.
        if (!CommonUtil.isFastDoubleClick() && v != null) {
            switch (v.getId()) {
                case R.id.btn_go:
                    upgradeCoupleIM();
                    break;

                default:
                    break;
            }
        }
    }
    
    /**
     * 覆盖 Notice!本类不支持语音
     */
    @Override
    protected MediaControl.Playable getPlayable() {
        return null;
    }

    @Override
    protected void switchToRecvFail() {

    }

    @Override
    protected void switchToRecvOK() {
        // A null or empty text leaves tv_content untouched, so the layout's text or the text from
        // an earlier binding stays on screen.
        if (!TextUtils.isEmpty(data.getMsgText())) {
            tv_content.setText(data.getMsgText());
        }
        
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

    protected void switchToAttachUndown() {

    }

    protected void switchToAttachRecving() {

    }

    protected void switchToAttachRecvOK() {

    }

    private void upgradeCoupleIM() {
        // A generic VIEW intent on UPGRADE_URL lets the system choose the app that opens the page;
        // the launch goes through mInvoker rather than through the context.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(UPGRADE_URL));
        mInvoker.openActivity(intent, -1);
    }

}

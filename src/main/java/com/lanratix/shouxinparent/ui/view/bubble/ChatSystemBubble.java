/*
 * Shows system prompt messages. When a message renders as received OK with content type 5, its
 * text is shown and the button hidden, and taps on the text or button ask the invoker to open the
 * profile. The other status hooks leave the views as they are.
 */
package com.lanratix.shouxinparent.ui.view.bubble;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.httpmsg.data.AlravanMsg;
import com.lanratix.shouxinparent.ui.command.MediaControl;

public class ChatSystemBubble extends BaseChatBubble implements View.OnClickListener {
	private static final String TAG = "ChatSystemBubble";
	private TextView tv_content;
	private Button btn_go;

	public AlravanMsg getData() {
		return data;
	}
	
	public ChatSystemBubble(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only replaces the bound message; nothing is redrawn until render or a status hook runs.
	 */
	public void renderChild(AlravanMsg data) {
		this.data = data;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		tv_content = (TextView) findViewById(R.id.tv_content);
		btn_go = (Button) findViewById(R.id.btn_go);
		// Replaces the time view the base class looked up, so setTime writes to tv_time.
		time = (TextView) findViewById(R.id.tv_time);
		
		btn_go.setClickable(false);
		tv_content.setClickable(false);
		
		btn_go.setOnClickListener(this);
		tv_content.setOnClickListener(this);
		
		// Children stay unfocusable and descendant focus is blocked, so a list row holding this
		// bubble still receives its own item clicks.
		btn_go.setFocusable(false);
		tv_content.setFocusable(false);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}

	@Override
	protected void switchToSending() {

	}

	@Override
	protected void switchToSendOK() {

	}

	@Override
	protected void switchToSendFail() {

	}

	@Override
	protected void switchToRecving() {

	}

	@Override
	protected void switchToRecvOK() {
		tv_content.setVisibility(View.VISIBLE);
		// Other content types leave the text and button as a recycled view last had them.
		switch (data.getContentType()) {
        case 5:
        	btn_go.setVisibility(View.GONE);
        	tv_content.setText(data.getMsgText());
            break;
        default:
            break;
		}
	}

	@Override
	protected void switchToRecvFail() {

	}

	@Override
	protected void switchToAttachUndown() {

	}

	@Override
	protected void switchToAttachRecving() {

	}

	@Override
	protected void switchToAttachRecvOK() {

	}

	@Override
	protected MediaControl.Playable getPlayable() {
		return null;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.tv_content:
		case R.id.btn_go:
			// mInvoker must already be set, as BubbleManager does before render.
			mInvoker.forwardToProfile();
			break;
		default:
			break;
		}
	}
}

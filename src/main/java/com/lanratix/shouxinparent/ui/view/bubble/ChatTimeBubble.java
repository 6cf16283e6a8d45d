package com.lanratix.shouxinparent.ui.view.bubble;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanratix.shouxinparent.httpmsg.data.AlravanMsg;

/**
 * 聊天列表里的时间分隔气泡，显示 MessageHelper 生成的时间文字
 */
public class ChatTimeBubble extends TextView {

	public ChatTimeBubble(Context context) {
		super(context);
	}

	public ChatTimeBubble(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void render(AlravanMsg chat) {
		setText(chat.getMsgText());
	}
}

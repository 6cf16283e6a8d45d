/*
 * Picks a bubble layout from a message's content type and direction, inflates it or reuses the
 * recycled view, and then binds the message to it. Bubbles derived from BaseChatBubble get the
 * invoker before render, so their clicks and resends can reach it. Time bubbles are bound through
 * ChatTimeBubble's own render.
 */
package com.lanratix.shouxinparent.ui.view.bubble;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.httpmsg.data.AlravanMsg;
import com.lanratix.shouxinparent.ui.command.BubbleCommandInkover;

public class BubbleManager {
	
	private BubbleCommandInkover mInkover;
	/**
	 * Inflation always uses the application context; the second constructor does not store its
	 * context argument.
	 */
	private Context mContext = App.getInstance().getApplicationContext();
	private LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	public MyLiChatOfDynamicView chatView;
	
	public BubbleManager(BubbleCommandInkover inkover) {
		mInkover = inkover;
	}
	
	public BubbleManager(BubbleCommandInkover inkover, Context context) {
		mInkover = inkover;
	}
	
	/**
	 * Content types 0 to 2 choose between a sender and a receiver layout, 3 to 5 have one layout
	 * each, and any other value gets the fallback layout. For example, a received voice message
	 * (1) uses chat_voice_bubble.
	 */
	public View getView(View converView, AlravanMsg chat){
		View view = null;
		switch(chat.getContentType()){
		case 0://text bubble
			if(chat.isSender()) {
				view = obtainChatView(converView, R.layout.chart_item_myself);
			} else {
				view = obtainChatView(converView, R.layout.chart_item);
			}
			break;
		case 1://voice bubble
			if(chat.isSender()) {
				view = obtainChatView(converView, R.layout.chat_voice_bubble_myself);
			} else {
				view = obtainChatView(converView, R.layout.chat_voice_bubble);
			}
			
			break;
		case 2://photo bubble
			if(chat.isSender()) {
				view = obtainChatView(converView, R.layout.chat_picture_bubble_myself);
			} else {
				view = obtainChatView(converView, R.layout.chat_picture_bubble);
			}
			break;
		case 3: //time bubble
			view = obtainTimeView(converView, chat);
			break;
			
		case 4://chat introduction bubble
			view = obtainChatView(converView, R.layout.chat_first_session_bubble);
			break;
			
		case 5://system prompt bubble
			view = obtainChatView(converView, R.layout.chat_system_bubble);
			break;
			
		default:
			view = obtainChatView(converView, R.layout.chat_system_unnormal_bubble);
			break;
		}
		
		if(view instanceof BaseChatBubble) {
			BaseChatBubble bcb = (BaseChatBubble) view;
			bcb.setInkover(mInkover);
			// 重要
			bcb.render(chat);
		}
		return view;
	}
	
	
	
	private View obtainTimeView(View converView, AlravanMsg chat) {
		ChatTimeBubble  time = obtainChatView(converView, R.layout.chat_time_bubble);
		time.render(chat);
		return time;
	}



	/**
	 * A non-null converView is returned as is, so callers must only pass a view inflated for the
	 * same layout; if the type differs, the unchecked cast fails at the caller's assignment.
	 * Inflating with a null parent ignores the root's layout parameters.
	 */
	private <T extends View> T obtainChatView(View converView, int res){
		T t = null;
		if(converView == null){
			t = (T) mInflater.inflate(res, null);
		}else{
			t = (T) converView;
		}
		return t;
	}
}

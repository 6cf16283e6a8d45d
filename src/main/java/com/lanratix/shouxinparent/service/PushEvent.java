package com.lanratix.shouxinparent.service;

import android.content.Intent;

import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.httpmsg.data.AlravanMsg;
import com.lanratix.shouxinparent.message.MessageCenter;
import com.lanratix.shouxinparent.message.MessageService;
import com.lanratix.util.JidHelper;

/**
 * 本地生成的推送事件
 */
public class PushEvent {
	/** 聊天介绍气泡（BubbleManager 的 contentType 4） */
	private static final int CONTENT_TYPE_FIRST_SESSION = 4;

	/**
	 * 和 jid 第一次聊天时，在会话里放一条介绍消息（内容为对方的标签），并通知界面有新消息
	 */
	public static void createFirstTalkMessage(String jid, String tags) {
		AlravanMsg msg = new AlravanMsg();
		String uname = JidHelper.GetPreJid(jid);
		long now = System.currentTimeMillis();
		msg.setMsgServerID(now);
		msg.setBelong(uname);
		msg.setCreateTime(now);
		msg.setOriginalTime(now);
		msg.setFlag(AlravanMsg.RECEIVER);
		msg.setIsReaded(AlravanMsg.UNREADED);
		msg.setJid(jid);
		msg.setUname(uname);
		msg.setMsgType(AlravanMsg.TYPE_SINGLE);
		msg.setContentType(CONTENT_TYPE_FIRST_SESSION);
		msg.setMsgText(tags);
		msg.setStatus(0);
		new MessageService().insertAlravanMessage(msg);

		Intent i = new Intent(MessageCenter.ACTION_ON_NEW_MESSAGE);
		i.putExtra(MessageCenter.EXTRA_INSTANCE, msg);
		App.getInstance().sendBroadcast(i, "com.lanratix.shouxinparent.permission.RECEIVE_MESSAGE_CORRELATION");
	}
}

/*
 * Turns push broadcasts into messages for MessageCenter. onReceive matches the intent action
 * against a fixed set of push actions and reads the serialized message from the "msg" extra. Chat
 * and direct messages are normalized by parseMessage. For comment, praise, recommend, award and
 * tcreate actions, the content type is overwritten with the one that matches the action. In every
 * handled case the message then goes to MessageCenter.onReceiveMessage; broadcasts with any other
 * action are ignored.
 */
package com.lanratix.shouxinparent.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanratix.shouxinparent.httpmsg.data.AlravanMsg;
import com.lanratix.util.JidHelper;
import com.lanratix.util.LogUtil;

public class MessageReceiver extends BroadcastReceiver  {

	private static final String TAG = MessageReceiver.class.getSimpleName();

	private static final String REFLECT_METHOD_NAME = "onReceiveMessage";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		MessageCenter center = MessageCenter.getInstance();
		String action = intent.getAction();
		//普通线上消息
		if("com.lanratix.shouxinparent.xmppush.chat".equals(action)){
			AlravanMsg msg = (AlravanMsg) intent.getSerializableExtra("msg");
			// Chat messages keep the content type they arrived with; parseMessage fills in only
			// the sender, ownership, time, read and direction fields.
			msg = parseMessage(msg);
			center.onReceiveMessage(msg);
			LogUtil.d(TAG, "receive a new group message : " + msg.getContentType());
		}else if ("com.lanratix.shouxinparent.xmppush.newcomment".equals(action)) {
			AlravanMsg msg = (AlravanMsg)intent.getSerializableExtra("msg");
			// The content type the message arrived with is replaced, so MessageCenter receives the
			// type chosen by the action.
			msg.setContentType(AlravanMsg.CONTENT_TYPE_NEW_COMMENT);
			center.onReceiveMessage(msg);
		}else if ("com.lanratix.shouxinparent.xmppush.newpraise".equals(action)) {
			AlravanMsg msg = (AlravanMsg)intent.getSerializableExtra("msg");
			msg.setContentType(AlravanMsg.CONTENT_TYPE_NEW_ZAN);
			center.onReceiveMessage(msg);
		}else if ("com.lanratix.shouxinparent.xmppush.newdirect".equals(action)){
			AlravanMsg msg = (AlravanMsg)intent.getSerializableExtra("msg");
			// Direct messages go through the same parseMessage path as chat messages, with no
			// content type override.
			msg = parseMessage(msg);
			center.onReceiveMessage(msg);
		}else if("com.lanratix.shouxinparent.xmppush.newrecommend".equals(action)){
			AlravanMsg msg = (AlravanMsg)intent.getSerializableExtra("msg");
			msg.setContentType(AlravanMsg.CONTENT_TYPE_NEW_RECOMMEND);
			center.onReceiveMessage(msg);
		}else if("com.lanratix.shouxinparent.xmppush.newaward".equals(action)){
			AlravanMsg msg = (AlravanMsg)intent.getSerializableExtra("msg");
			msg.setContentType(AlravanMsg.CONTENT_TYPE_NEW_AWARD);
			center.onReceiveMessage(msg);
		}else if("com.lanratix.shouxinparent.xmppush.newtcreate".equals(action)){
			AlravanMsg msg = (AlravanMsg)intent.getSerializableExtra("msg");
			msg.setContentType(AlravanMsg.CONTENT_TYPE_NEW_TCREATE);
			center.onReceiveMessage(msg);
		}
	}
	
	/**
	 * 组装基本数据
	 * 包含:createTime,belong,unread等
	 * @param msg
	 * @return
	 */
	private AlravanMsg parseMessage(AlravanMsg msg) {
		//群组消息
		if(msg.getMsgType() == AlravanMsg.TYPE_GROUP){
			String belongJid = msg.getJid();
			// GetPreJid and GetJidRes both read the full jid still stored on the message, so they
			// must run before setJid replaces it with GetJidNoRes below.
			String ownerName = JidHelper.GetPreJid(msg.getJid());
			msg.setUname(ownerName);
			ownerName = JidHelper.GetJidRes(msg.getJid());
			msg.setBelong(ownerName);
			
			//对于群组消息，下面一句非常关键，千万别动
			msg.setJid(JidHelper.GetJidNoRes(msg.getJid()));
			// The time of receipt on this device becomes createTime, overwriting any time the
			// incoming message carried.
			msg.setCreateTime(System.currentTimeMillis());
			msg.setIsReaded(AlravanMsg.UNREADED);
			msg.setFlag(AlravanMsg.RECEIVER);
		}else {
			// For non-group messages, uname and belong both take GetPreJid of the jid, and the jid
			// itself is left unchanged.
			String ownerName = JidHelper.GetPreJid(msg.getJid());
			msg.setUname(ownerName);
			msg.setBelong(ownerName);
			msg.setCreateTime(System.currentTimeMillis());
			msg.setIsReaded(AlravanMsg.UNREADED);
			msg.setFlag(AlravanMsg.RECEIVER);
		}
		return msg;
	}
}

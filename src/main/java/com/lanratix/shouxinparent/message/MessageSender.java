/*
 * Sends chat messages by starting a send service with an intent, and passes the service's finish
 * broadcast back to a single result listener. getInstance creates one process-wide instance
 * lazily, and its constructor registers the result receiver once on the application context.
 * sendMessage runs the pre-send check, reports its code to the listener, and starts the service
 * only when the code is 0. doReSendMessage starts the service directly, without the check or the
 * onPreSend callback.
 */
package com.lanratix.shouxinparent.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.httpmsg.data.AlravanMsg;

public class MessageSender {

	private static MessageSender sMessageSender;
	
	/**
	 * Only one listener is held; setting another replaces it, and null silences both callbacks.
	 */
	private OnSendMessageResultListener mResultListener;
	
	private SendResultReceiver mSResultReceiver = new SendResultReceiver();
	
	private MessageSender() {
		regReceiver();
	}
	
	public synchronized static MessageSender getInstance() {
		if (sMessageSender == null ) {
			sMessageSender = new MessageSender();
		}
		return sMessageSender;
	}
	
	public void setResultListener(OnSendMessageResultListener mResultListener) {
		this.mResultListener = mResultListener;
	}

	/**
	 * 发送消息
	 * 顺序:
	 * 1.执行{@link #onPreSend(AlravanMsg)}进行预发送检查
	 * 2.检查通过后调用{@link #doSendMessage(AlravanMsg, boolean)}启动发送服务
	 * @param msg
	 * @param isRich  是否为富消息
	 */
	public void sendMessage(AlravanMsg msg,boolean isRich){
		// onPreSend returns 0 for every message, so each call reaches doSendMessage after the
		// listener has been told the code.
		int code = onPreSend(msg);
		if(mResultListener != null){
			mResultListener.onPreSend(msg, code);
		}
		if (code == 0) {
			doSendMessage(msg, isRich);
		}
	}
	
	/**
	 * 在发送前数据检查
	 * @param msg
	 * @return
	 */
	private int onPreSend(AlravanMsg msg){
		return 0;
	}
	
	/**
	 * 消息发送逻辑
	 * 启动发送服务，进行最终发送行为
	 * @param msg
	 */
	private void doSendMessage(AlravanMsg msg,boolean isRich){
		// Both extras take the same value: 1 for a rich message, 0 otherwise.
		int sendType = (isRich ? 1 : 0);
		int attachType = (isRich ? 1 : 0);
		Intent intent = new Intent("com.lanratix.shouxinparent.msg.send");
		intent.putExtra("com.alravan.sendmsg.type", sendType);
		intent.putExtra("com.alravan.sendmsg.attach_type", attachType);
		intent.putExtra("com.alravan.sendmsg.data", msg);
		App.getInstance().startService(intent);
	}
	
	/**
	 * 重新发送一条消息
	 * @param msg
	 * @param isRich
	 */
	public void doReSendMessage(AlravanMsg msg,boolean isRich){
		doSendMessage(msg, isRich);
	}
	
	/**
	 * 广播注册
	 */
	private void regReceiver(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lanratix.shouxinparent.action.MSG_SEND_FINISHED");
		// The permission argument makes Android deliver the finish broadcast only from senders
		// that hold that permission.
		App.getInstance().registerReceiver(mSResultReceiver, intentFilter, "com.lanratix.shouxinparent.permission.SEND_MESSAGE_CORRELATION", null);
	}
	
	private class SendResultReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.lanratix.shouxinparent.action.MSG_SEND_FINISHED".equals(action)){
				// The service returns the message under the "instance" extra, not under the data
				// key used when sending.
				AlravanMsg msg = (AlravanMsg) intent.getSerializableExtra("instance");
				// A broadcast without the result extra counts as failure, because the default is
				// false.
				boolean success = intent.getBooleanExtra("extra_SEND_RESULT", false);
				if (mResultListener != null) {
					mResultListener.onSendResult(msg, success);
				}
			}
		}
	}
	
	/**
	 * 发送结果回调
	 *
	 */
	public interface OnSendMessageResultListener{
		/**
		 * 发送请求预发送
		 * @param msg
		 * @param code
		 */
		void onPreSend(AlravanMsg msg,int code);
		
		/**
		 * 消息最终发送结果
		 * @param msg
		 * @param success
		 */
		void onSendResult(AlravanMsg msg,boolean success);
	}
}

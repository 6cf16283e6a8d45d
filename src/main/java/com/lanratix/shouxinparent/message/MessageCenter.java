/*
 * A process-wide singleton that routes chat messages between callers, local storage and app
 * broadcasts. Outgoing messages are built here and handed to the shared MessageSender, whose
 * SendResult callbacks store each message before sending, give it a database ID and later record
 * the final status. Incoming messages enter through onReceiveMessage, get a first status, and are
 * then processed one at a time on a single-thread executor that stores them, broadcasts them and
 * starts attachment downloads through MessageFetch, whose DownloadResult callbacks record the
 * outcome. The group or single-chat storage path is chosen from the message type throughout. The
 * remaining public methods delegate queries and updates to MessageService.
 */
package com.lanratix.shouxinparent.message;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.circlemanager.CircleManagerService;
import com.lanratix.shouxinparent.httpmsg.data.ChatSession;
import com.lanratix.shouxinparent.httpmsg.data.AlravanDirectMsg;
import com.lanratix.shouxinparent.httpmsg.data.AlravanMsg;
import com.lanratix.shouxinparent.httpmsg.data.AlravanRichMsg;
import com.lanratix.shouxinparent.httpmsg.interfaces.IJsonObj;
import com.lanratix.shouxinparent.httpmsg.util.HttpMsgUtils;
import com.lanratix.shouxinparent.ui.bean.FriendConversation;
import com.lanratix.util.ExternNotificationManager;
import com.lanratix.util.JidHelper;
import com.lanratix.util.LogUtil;
import com.lanratix.util.PrefUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 提供高层次的，隐藏所有消息处理流程实现的消息交互接口。
 * 
 */
public class MessageCenter {

	private static final String TAG = MessageCenter.class.getSimpleName();

	// 广播事件，一条消息的状态发生了变化
	public static final String ACTION_MSG_STATUS_CHANGE = "com.lanratix.shouxinparent.action.MSG_STATUS_CHANGE";
	// 广播事件,新消息事件,如果需要处理新消息的通知，请接收此事件
	public static final String ACTION_ON_NEW_MESSAGE = "com.lanratix.shouxinparent.action.ON_NEW_MESSAGE";
	// 广播事件，发送一条消息，此事件用于刷新消息状态
	public static final String ACTION_ON_SEND_MESSAGE = "com.lanratix.shouxinparent.action.ON_SEND_MESSAGE";
	// 广播事件, 收到文章评论消息的 
	public static final String ACTION_ON_NEW_COMMENT = "com.lanratix.shouxinparent.action.ON_NEW_COMMENT";
	// 广播事件, 收到文章推荐消息的 
	public static final String ACTION_ON_NEW_RECOMMEND = "com.lanratix.shouxinparent.action.ON_NEW_RECOMMEND";
	// 广播事件, 收到文章赞消息的 
	public static final String ACTION_ON_NEW_ZAN = "com.lanratix.shouxinparent.action.ON_NEW_ZAN";
	
	/**
	 * Broadcast with no extras by refreshMessageCount, after an incoming chat message is stored
	 * and before the new-message broadcast.
	 */
	public static final String ACTION_ON_REFRESH_MESSAGE_COUNT = "com.lanratix.shouxinteacher.action.ON_REFRESH_MESSAGE_COUNT";

	// 参数的key
	public static final String EXTRA_STATUS = "status";
	/**
	 * EXTRA_ID, EXTRA_STATUS, EXTRA_ATT_URL and EXTRA_UNAME go on status-change broadcasts,
	 * EXTRA_INSTANCE carries the whole message on new or sent message broadcasts, and
	 * EXTRA_ERROR_CODE appears only on send broadcasts.
	 */
	public static final String EXTRA_ID = "id";
	public static final String EXTRA_UNAME = "uname";
	public static final String EXTRA_ATT_URL = "attachment_url";
	public static final String EXTRA_INSTANCE = "instance";
	public static final String EXTRA_ERROR_CODE = "error_code";
	
	/**
	 * Created lazily by getInstance and cleared by reset, so the next getInstance builds new
	 * services, a new fetcher and a new executor.
	 */
	private static MessageCenter S_CENTER;

	/**
	 * One worker thread means received messages are stored, broadcast and queued for download in
	 * the order they were submitted, never two at once from this center.
	 */
	private ExecutorService sExecutor = Executors.newSingleThreadExecutor();
	
	private MessageService mService;
	
	private CircleManagerService mCMService;

	private MessageFetch mFetch;

	private MessageSender mSender;

	/**
	 * mSender comes from MessageSender.getInstance(), so every new center registers its own
	 * SendResult on that shared sender, while mFetch is private to this instance.
	 */
	private MessageCenter() {
		mService = new MessageService();
		mCMService = new CircleManagerService();
		mFetch = new MessageFetch();
		mSender = MessageSender.getInstance();
		mFetch.setmFinishedListener(new DownloadResult());
		mSender.setResultListener(new SendResult());
	}

	public static final synchronized MessageCenter getInstance() {
		if (S_CENTER == null)
			S_CENTER = new MessageCenter();
		return S_CENTER;
	}

	public static void reset() {
		S_CENTER = null;
	}

	/**
	 * The status is set on the caller's thread before queueing, so the worker stores the message
	 * already marked SUCCESS or PROGRESS according to its content type.
	 */
	void onReceiveMessage(AlravanMsg msg) {
		// 把已经接收到的消息存储在本地数据中，为了性能，此行为发生在SERVICE线程之外
		handleNewMessageStatus(msg);
		sExecutor.execute(new MessageHandleThread(msg, false));
	}

	/**
	 * Text has no upload, so the sender gets isRich false. The message stays PROGRESS until
	 * SendResult.onSendResult sets SUCCESS or FAILED.
	 */
	public void sendTextMessage(String jid, String text) {
		AlravanMsg msg = buildMessage(jid, AlravanMsg.CONTENT_TYPE_TXT);
		msg.setMsgText(text);
		msg.setStatus(AlravanMsg.PROGRESS);
		mSender.sendMessage(msg, false);
	}

	/**
	 * The local file path is the upload source. The duration travels in the rich object, and
	 * isRich true tells the sender an attachment is involved.
	 */
	public void sendAudioMessage(String jid, String filepath, int duration) {
		AlravanMsg msg = buildMessage(jid, AlravanMsg.CONTENT_TYPE_AUDIO);
		msg.setStatus(AlravanMsg.PROGRESS);
		msg.setLocalFilePath(filepath);
		AlravanRichMsg richMsg = new AlravanRichMsg();
		richMsg.setLength(duration);
		msg.setMsgObj(richMsg);
		mSender.sendMessage(msg, true);
	}

	/**
	 * Same as audio, but the rich object carries no length.
	 */
	public void sendImageMessage(String jid, String filepath) {
		AlravanMsg msg = buildMessage(jid, AlravanMsg.CONTENT_TYPE_IMAGE);
		msg.setStatus(AlravanMsg.PROGRESS);
		msg.setLocalFilePath(filepath);
		AlravanRichMsg richMsg = new AlravanRichMsg();
		msg.setMsgObj(richMsg);
		mSender.sendMessage(msg, true);
	}
	
	/**
	 * Identical to buildMessage except for TYPE_GROUP. The server ID is filled with the current
	 * time in milliseconds, both belong and uname take the result of JidHelper.GetPreJid(jid), and
	 * the message is marked as sent by us and already read.
	 */
	private AlravanMsg buildGroupMessage(String jid, int contentType) {
		AlravanMsg msg = new AlravanMsg();
		String uname = JidHelper.GetPreJid(jid);
		msg.setMsgServerID(System.currentTimeMillis());
		msg.setBelong(uname);
		msg.setCreateTime(System.currentTimeMillis());
		msg.setFlag(AlravanMsg.SENDER);
		msg.setIsReaded(AlravanMsg.READED);
		msg.setJid(jid);
		msg.setUname(uname);
		msg.setContentType(contentType);
		msg.setMsgType(AlravanMsg.TYPE_GROUP);
		return msg;
	}
	
	public void sendTextGroupMessage(String jid, String text) {
		AlravanMsg msg = buildGroupMessage(jid, AlravanMsg.CONTENT_TYPE_TXT);
		msg.setMsgText(text);
		msg.setStatus(AlravanMsg.PROGRESS);
		mSender.sendMessage(msg, false);
	}

	public void sendAudioGroupMessage(String jid, String filepath, int duration) {
		AlravanMsg msg = buildGroupMessage(jid, AlravanMsg.CONTENT_TYPE_AUDIO);
		msg.setStatus(AlravanMsg.PROGRESS);
		msg.setLocalFilePath(filepath);
		AlravanRichMsg richMsg = new AlravanRichMsg();
		richMsg.setLength(duration);
		msg.setMsgObj(richMsg);
		mSender.sendMessage(msg, true);
	}

	public void sendImageGroupMessage(String jid, String filepath) {
		AlravanMsg msg = buildGroupMessage(jid, AlravanMsg.CONTENT_TYPE_IMAGE);
		msg.setStatus(AlravanMsg.PROGRESS);
		msg.setLocalFilePath(filepath);
		AlravanRichMsg richMsg = new AlravanRichMsg();
		msg.setMsgObj(richMsg);
		mSender.sendMessage(msg, true);
	}

	/**
	 * The message must already carry the database ID from its first send. PROGRESS is written to
	 * the matching table and broadcast before the resend, so views show it in flight until
	 * SendResult reports again.
	 */
	public void reSendMessage(AlravanMsg msg, boolean isRich) {
		msg.setStatus(AlravanMsg.PROGRESS);
		if(msg.getMsgType() == AlravanMsg.TYPE_GROUP) {
			updateGroupMessageStatus(msg.getMsgID(), msg.getStatus());
		}else{
			updateMessageStatus(msg.getMsgID(), msg.getStatus());
		}
		notifyDataStatusChange(msg);
		mSender.doReSendMessage(msg, isRich);
	}

	/**
	 * Queued with isRetry true, so the worker skips storage and broadcasts and only resets the
	 * status before downloading the attachment again.
	 */
	public void reReceiveMessage(AlravanMsg msg) {
		sExecutor.execute(new MessageHandleThread(msg, true));
	}

	private AlravanMsg buildMessage(String jid, int contentType) {
		AlravanMsg msg = new AlravanMsg();
		String uname = JidHelper.GetPreJid(jid);
		msg.setMsgServerID(System.currentTimeMillis());
		msg.setBelong(uname);
		msg.setCreateTime(System.currentTimeMillis());
		msg.setFlag(AlravanMsg.SENDER);
		msg.setIsReaded(AlravanMsg.READED);
		msg.setJid(jid);
		msg.setUname(uname);
		msg.setContentType(contentType);
		msg.setMsgType(AlravanMsg.TYPE_SINGLE);
		return msg;
	}

	/**
	 * Text and notification types are complete on arrival, so they become SUCCESS. Audio, image
	 * and direct messages stay PROGRESS until DownloadResult marks them. Any other content type
	 * keeps its existing status, and null is ignored.
	 */
	private void handleNewMessageStatus(AlravanMsg msg) {
		if (msg != null) {
			switch (msg.getContentType()) {
			case AlravanMsg.CONTENT_TYPE_TXT:
			case AlravanMsg.CONTENT_TYPE_SYSTEM_TEXT_FIRST_SESSION:
			case AlravanMsg.CONTENT_TYPE_SYSTEM_TEXT:
			case AlravanMsg.CONTENT_TYPE_SYSTEM_UNNORMAL:
			case AlravanMsg.CONTENT_TYPE_NEW_COMMENT:
			case AlravanMsg.CONTENT_TYPE_NEW_ZAN:
			case AlravanMsg.CONTENT_TYPE_NEW_RECOMMEND:
			case AlravanMsg.CONTENT_TYPE_NEW_AWARD:
			case AlravanMsg.CONTENT_TYPE_NEW_TCREATE:
				msg.setStatus(AlravanMsg.SUCCESS);
				break;
			case AlravanMsg.CONTENT_TYPE_AUDIO:
			case AlravanMsg.CONTENT_TYPE_IMAGE:
			case AlravanMsg.CONTENT_TYPE_NEW_DIRECT:
				// 语音或者图片如果有附件的情况下，需要先下载完成后，再标记此消息的状态
				msg.setStatus(AlravanMsg.PROGRESS);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Comment, zan and recommend messages are stored through CircleManagerService. The worker
	 * ignores the returned value.
	 */
	private long syncCommentMessage2LocalDB(AlravanMsg msg) {
		return mCMService.syncCommentMessage2LocalDB(msg);
	}

	/**
	 * 将一条消息插入到本地 sqlite，并且返回改消息的ID，如果插入失败，则返回-1；
	 * 
	 * @param msg
	 * @return 返回新消息的ID，失败则返回-1
	 */
	private long syncMessage2LocalDB(AlravanMsg msg) {
		if (msg == null)
			return -1;
		long[] datas = mService.insertAlravanMessage(msg);
		// Only the first element of the returned array is used, as the new row ID.
		return datas[0];
	}

	public void updateMessage(AlravanMsg msg) {
		if (msg != null) {
			mService.updateAlravanMessageById(msg);
		}
	}

	private void updateMessageStatus(long id, int newStatus) {
		mService.updateAlravanMessageStatus(id, newStatus);
	}

	private void updateAttachmentUrl(long id, String path) {
		mService.updateAttachmentUrl(id, path);
	}

	/**
	 * A rich message yields one URL. A direct message starts a separate download per non-empty
	 * image URL, all with the same message object. Each URL is first passed through
	 * HttpMsgUtils.getMsgAttachDownloadUrl. If the attached object is of neither type or the URL
	 * is empty, no download starts and the message keeps the status it already had.
	 */
	private void downloadAttachment(AlravanMsg msg) {
		if (msg != null) {
			IJsonObj obj = msg.getMsgObj();
			msg.getJsonText();
			
			if (obj != null && obj instanceof AlravanRichMsg) {
				String url = ((AlravanRichMsg) obj).getUri();
				if (TextUtils.isEmpty(url)) {
					Log.e(TAG,"download resource url is null");
				}else{
					url = HttpMsgUtils.getMsgAttachDownloadUrl(url);
					mFetch.beginDownloadAttachment(msg, url);
				}
			} else if (obj != null && obj instanceof AlravanDirectMsg) {
				List<String> urls = ((AlravanDirectMsg) obj).getImg();
				for ( String url : urls ) {
					if (TextUtils.isEmpty(url)) {
						Log.e(TAG,"download resource url is null");
					}else{
						url = HttpMsgUtils.getMsgAttachDownloadUrl(url);
						mFetch.beginDownloadAttachment(msg, url);
					}	
				}
			}
		}
	}

	/**
	 * Turns fetch outcomes into a stored status in the group or single table, then broadcasts the
	 * change.
	 */
	private class DownloadResult implements MessageFetch.OnDownloadFinishedListener {

		/**
		 * 消息的附件下载成功时得回调操作，这里会更新消息本身的状态，更新消息附件的本地路径等
		 */
		@Override
		public void onSuccess(AlravanMsg msg, String localpath) {
			// The local path is set on the object as well as in the table, so the status broadcast
			// carries it in EXTRA_ATT_URL.
			msg.setLocalFilePath(localpath);
			msg.setStatus(AlravanMsg.SUCCESS);
			
			if(msg.getMsgType() == AlravanMsg.TYPE_GROUP) {
				updateGroupMessageStatus(msg.getMsgID(), msg.getStatus());
				updateGroupAttachmentUrl(msg.getMsgID(), localpath);
			}else{
				updateMessageStatus(msg.getMsgID(), msg.getStatus());
				updateAttachmentUrl(msg.getMsgID(), localpath);
			}
			
			notifyDataStatusChange(msg);
		}

		@Override
		public void onFailed(AlravanMsg msg) {
			// On failure only the status changes, and any existing local path is left as is.
			msg.setStatus(AlravanMsg.FAILED);
			
			if(msg.getMsgType() == AlravanMsg.TYPE_GROUP) {
				updateGroupMessageStatus(msg.getMsgID(), msg.getStatus());
			}else{
				updateMessageStatus(msg.getMsgID(), msg.getStatus());
			}
			
			notifyDataStatusChange(msg);
		}

	}

	/**
	 * Stores each outgoing message before it is sent and records its result afterwards. Both steps
	 * choose the group or single table from the message type.
	 */
	private class SendResult implements MessageSender.OnSendMessageResultListener {

		/**
		 * 发送消息结果的回调，这里会更新消息本身的状态
		 */
		@Override
		public void onSendResult(AlravanMsg msg, boolean isSuccess) {
			// The status is written on the in-memory message first, because the table update and
			// the broadcast both read it back from msg.
			if (isSuccess) {
				msg.setStatus(AlravanMsg.SUCCESS);
			} else {
				msg.setStatus(AlravanMsg.FAILED);
			}
			
			if(msg.getMsgType() == AlravanMsg.TYPE_GROUP) {
				updateGroupMessageStatus(msg.getMsgID(), msg.getStatus());
			}else{
				updateMessageStatus(msg.getMsgID(), msg.getStatus());
			}
			
			notifyDataStatusChange(msg);
		}

		/**
		 * 在发送消息之前的回调，此时msg对象还是在内存中，未缓存到本地数据库，
		 * 可用此回调广播新发送消息事件，该事件主要用于刷新聊天视图
		 * 
		 */
		@Override
		public void onPreSend(AlravanMsg msg, int errorCode) {
			// Storage happens only when the sender reports success so far, and the ID assigned
			// here is what later status updates use. For example, if a group insert returns 42,
			// msgID becomes 42 and the broadcast carries 0. If the insert returns -1, or the type
			// is neither group nor single, the broadcast carries ERROR_CODE_STORE_ERROR and msgID
			// is not set.
			if (errorCode == ErrorCode.ERROR_CODE_SUCCESS) {
				long id = -1;
				if(msg.getMsgType() == AlravanMsg.TYPE_GROUP) {
					id = syncGroupMessage2LocalDB(msg);
				}else if(msg.getMsgType() == AlravanMsg.TYPE_SINGLE) {
					id = syncMessage2LocalDB(msg);
				}
				
				if (id == -1) {
					errorCode = ErrorCode.ERROR_CODE_STORE_ERROR;
				} else {
					msg.setMsgID(id);
				}
			}
			notifySendMessage(msg, errorCode);
		}

	}

	/**
	 * A Runnable run on sExecutor, not a thread of its own. It either reprocesses a retried
	 * message or handles a newly received one.
	 */
	private class MessageHandleThread implements Runnable {

		private AlravanMsg msg;
		private boolean isRetry;

		public MessageHandleThread(AlravanMsg msg, boolean isRetry) {
			this.msg = msg;
			this.isRetry = isRetry;
		}

		@Override
		public void run() {
			if (this.msg != null) {
				
				// A retry reuses the stored row, so only the status is reset to PROGRESS and
				// broadcast before the download below.
				if(isRetry){
					msg.setStatus(AlravanMsg.PROGRESS);
					
					if(msg.getMsgType() == AlravanMsg.TYPE_GROUP) {
						updateGroupMessageStatus(msg.getMsgID(), msg.getStatus());
					}else{
						updateMessageStatus(msg.getMsgID(), msg.getStatus());
					}
					
					notifyDataStatusChange(msg);				
				}else{
					// Comment, zan and recommend messages are stored and broadcast. Award and
					// tcreate messages are only shown as notifications and are not stored. All
					// five return early, so none of them reaches the attachment download or the
					// count refresh.
					if(msg.getContentType() == AlravanMsg.CONTENT_TYPE_NEW_COMMENT){
						// 在本地对于消息的存储形式类似于聊天消息，如果要增加相关逻辑，可以在CircleManagerService这个类中实现
						syncCommentMessage2LocalDB(msg);
						// 当收到文章评论消息的时候，会广播消息事件，事件名为ACTION_ON_NEW_COMMENT
						// 各个组件接收此广播事件，来更改自己Ui或者其他逻辑，实现用户体验
						notifyNewCommentMessage(msg);
						return;
					}else if(msg.getContentType() == AlravanMsg.CONTENT_TYPE_NEW_ZAN){
						syncCommentMessage2LocalDB(msg);
						notifyNewZanMessage(msg);
						return;
					}else if(msg.getContentType() == AlravanMsg.CONTENT_TYPE_NEW_RECOMMEND){
						syncCommentMessage2LocalDB(msg);
						notifyNewRecommendMessage(msg);
						return;
					}else if(msg.getContentType() == AlravanMsg.CONTENT_TYPE_NEW_AWARD){
						notifyNewAwardMessage(msg);
						return;
					}else if(msg.getContentType() == AlravanMsg.CONTENT_TYPE_NEW_TCREATE){
						notifyNewTcreateMessage(msg);
						return;
					}

					// 否则将作为一条新的消息处理，默认此类操作是用来处理常规的聊天消息。id是新消息到数据库中自增长出来的ID，
					// 拥有了自增长的ID后对于消息的批量删除等操作有一定的帮助，
					// 但如果无法保证该ID在本地数据库和云端一致，则不建议在ui展示中使用自增长ID标记用户消息。
					long id = -1;
					// Anything not TYPE_GROUP goes to the single-chat table here, whereas
					// onPreSend stores only TYPE_SINGLE in that table.
					if(msg.getMsgType() == AlravanMsg.TYPE_GROUP) {
						id = syncGroupMessage2LocalDB(msg);
					}else{
						id = syncMessage2LocalDB(msg);
					}
					
					if (id == -1) {
						/**
						 * 从云端过来的消息，在解析后存储到数据库时产生了一个异常
						 */
						LogUtil.e(TAG, "an new receive message store failed");
						return;
					}
					// 此ID可用与标定本地消息的唯一性，消息的状态改变等，需要使用此消息ID
					msg.setMsgID(id);
				
					// The count refresh is broadcast before the new-message broadcast.
					refreshMessageCount();
					
					// 广播处理，告诉各个组件，一条新的聊天信息已经到来，注意，仅在接受消息时才会广播，
					// 发送消息时不会广播此事件
					notifyNewMessage(msg);
				}
				
				// 凡是能走到此处的代码，意味着消息是新接收到的或正在重新接收，
				// 那么就需要解析msg的附件部分，如果msg有附件，则需要下载附件
				downloadAttachment(msg);
			}
		}
	}

	/**
	 * Only receivers holding the named permission get the broadcast. The extras let views update a
	 * row by ID without reloading the message.
	 */
	private void notifyDataStatusChange(AlravanMsg msg) {
		Intent i = new Intent(ACTION_MSG_STATUS_CHANGE);
		i.putExtra(MessageCenter.EXTRA_ID, msg.getMsgID());
		i.putExtra(MessageCenter.EXTRA_STATUS, msg.getStatus());
		i.putExtra(MessageCenter.EXTRA_ATT_URL, msg.getLocalFilePath());
		i.putExtra(MessageCenter.EXTRA_UNAME, msg.getUname());
		App.getInstance().sendBroadcast(i,
				"com.lanratix.shouxinparent.permission.RECEIVE_MESSAGE_CORRELATION");
		LogUtil.d(TAG, "broadcast message status changed");
	}

	/**
	 * Fired from onPreSend with the possibly changed error code. Receivers should check
	 * EXTRA_ERROR_CODE before trusting the message's ID.
	 */
	public void notifySendMessage(AlravanMsg msg, int errorCode) {
		Intent i = new Intent(ACTION_ON_SEND_MESSAGE);
		i.putExtra(MessageCenter.EXTRA_INSTANCE, msg);
		i.putExtra(MessageCenter.EXTRA_ERROR_CODE, errorCode);
		App.getInstance().sendBroadcast(i, "com.lanratix.shouxinparent.permission.RECEIVE_MESSAGE_CORRELATION");
		LogUtil.d(TAG, "send broadcast notify send message");
	}

	/**
	 * 广播出一条通知简单消息的事件，如果想要关注这条事件，则接收 ACTION_ON_NEW_MESSAGE这个事件，
	 * 这里的逻辑发生在onReceiveMessage()这个方法调用之后，不会在onReceiveMessage()方法就广播简单消息事件，
	 * 这点应该注意。
	 * 
	 * @param msg
	 */
	public void notifyNewMessage(AlravanMsg msg) {
		Intent i = new Intent(ACTION_ON_NEW_MESSAGE);
		i.putExtra(MessageCenter.EXTRA_INSTANCE, msg);
		App.getInstance().sendBroadcast(i, "com.lanratix.shouxinparent.permission.RECEIVE_MESSAGE_CORRELATION");
		// Besides the broadcast, the message is handed to ExternNotificationManager to raise a
		// user notification.
		ExternNotificationManager.getInstance().newMessageCome(msg);
		LogUtil.d(TAG, "send broadcast notify you have a new message");
	}
	
	public void refreshMessageCount() {
		Intent intent = new Intent(ACTION_ON_REFRESH_MESSAGE_COUNT);
		App.getInstance().sendBroadcast(intent, "com.lanratix.shouxinparent.permission.RECEIVE_MESSAGE_CORRELATION");
		LogUtil.d(TAG, "send broadcast notify you have a new message");
	}

	/**
	 * Sets the new-match preference flag before the broadcast, so readers of PrefUtil see it even
	 * without a registered receiver.
	 */
	private void notifyNewCommentMessage(AlravanMsg msg){
		PrefUtil.setNewMatch(true);
		Intent i = new Intent(ACTION_ON_NEW_COMMENT);
		i.putExtra(MessageCenter.EXTRA_INSTANCE, msg);
		App.getInstance().sendBroadcast(i, "com.lanratix.shouxinparent.permission.RECEIVE_MESSAGE_CORRELATION");
		ExternNotificationManager.getInstance().handleNewCommentMessage(msg);
		LogUtil.d(TAG, "send broadcast notify you have a new match message");
	}
	
	/**
	 * Shares the match flag and the comment notification handler with comment messages. Only the
	 * broadcast action differs.
	 */
	private void notifyNewRecommendMessage(AlravanMsg msg){
		PrefUtil.setNewMatch(true);
		Intent i = new Intent(ACTION_ON_NEW_RECOMMEND);
		i.putExtra(MessageCenter.EXTRA_INSTANCE, msg);
		App.getInstance().sendBroadcast(i, "com.lanratix.shouxinparent.permission.RECEIVE_MESSAGE_CORRELATION");
		ExternNotificationManager.getInstance().handleNewCommentMessage(msg);
		LogUtil.d(TAG, "send broadcast notify you have a new recommend message");
	}
	
	/**
	 * Zan messages use their own preference flag and notification handler.
	 */
	private void notifyNewZanMessage(AlravanMsg msg){
		PrefUtil.setNewZan(true);
		Intent i = new Intent(ACTION_ON_NEW_ZAN);
		i.putExtra(MessageCenter.EXTRA_INSTANCE, msg);
		App.getInstance().sendBroadcast(i, "com.lanratix.shouxinparent.permission.RECEIVE_MESSAGE_CORRELATION");
		ExternNotificationManager.getInstance().handleNewZanMessage(msg);
		LogUtil.d(TAG, "send broadcast notify you have a new zan message");
	}
	
	/**
	 * The award notification is raised only while isApplicationBroughtToBackground returns false.
	 * No broadcast is sent.
	 */
	private void notifyNewAwardMessage(AlravanMsg msg){
		if(!isApplicationBroughtToBackground(App.getInstance())){
			ExternNotificationManager.getInstance().handleNewAwardMessage(msg);
		}
	}
	
	/**
	 * Same foreground check as award messages, with its own notification handler.
	 */
	private void notifyNewTcreateMessage(AlravanMsg msg){
		if(!isApplicationBroughtToBackground(App.getInstance())){
			ExternNotificationManager.getInstance().handleNewTcreateMessage(msg);
		}
	}
	
	/**
	 * Looks only at the most recent running task. It returns true only when that task's top
	 * activity is from another package, and an empty task list counts as the foreground.
	 */
	public static boolean isApplicationBroughtToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
	
	/**
	 * Delegates directly. The paging semantics of createTime and limit are defined by
	 * MessageService.
	 */
	public List<AlravanMsg> getChatHistory(String jid, long createTime, int limit) {
		return mService.getChatHistory(jid, createTime, limit);
	}

	public long getUnreadMessageCount() {
		return mService.getUnreadMessageCount();
	}
	
	public long getUnreadDirectMessageCount() {
		return mService.getUnreadDirectMessageCount();
	}

	public void changeAuidoToListened(long id) {
		mService.changeAudioToListened(id);
	}

	public void changeMessageToReaded(long id) {
		mService.changeMessageToReaded(id);
	}

	public void changeGroupMessageToReaded(long id) {
		mService.changeGroupMessageToReaded(id);
	}
	
	public void changeGroupMessageToReaded(String uname) {
		mService.changeGroupMessageToReaded(uname);
	}
	

	public void changeMessageToReaded(String uname) {
		mService.changeMessageToReaded(uname);
	}
	
	public boolean hasMoreMessage(long timestamp) {
		return mService.hasMoreMessage(timestamp);
	}
	
	public void deleteSession(String jid){
		mService.deleteSessionByJid(jid);
	}
	
	/**
	 * One conversation is built per session. The last message is looked up by ID in the group or
	 * single table according to the session type. Sessions whose last message is a direct message
	 * are skipped entirely. If the last message is not found, the conversation is still added,
	 * with only session fields and the unread count.
	 */
	public List<FriendConversation> getConversations(boolean showAllData){
		List<ChatSession> sessions = mService.getSessions(showAllData);
		List<FriendConversation> conversations = new ArrayList<FriendConversation>();
		for(ChatSession session : sessions){
			FriendConversation fc = new FriendConversation();
			fc.setIconUrl(session.getIconurl());
			fc.setName(session.getUnmae());
			fc.setNickName(session.getNickName());
			fc.setJID(session.getJid());
			fc.setChattype(session.getMsgType());
			long msgId = session.getLastMsg();
			AlravanMsg msg = null;
			if(session.getMsgType() == AlravanMsg.TYPE_GROUP) {
				msg = mService.getGroupMsgById(msgId);
			}else{
				msg = mService.getMsgById(msgId);
			}
			
			if (msg != null) {
				if (msg.getContentType() == AlravanMsg.CONTENT_TYPE_NEW_DIRECT) {
					continue;
				}
				// isReceiver marks incoming messages, so its negation tells whether we sent the
				// last message.
				fc.setbSendMyself(!msg.isReceiver());
				fc.setLastmsg(msg.getMsgText());// 临时附件也为空
				fc.setMsgtype(msg.getContentType());
				fc.setMmsgtime(new Date(msg.getCreateTime()));
			}
			/*
			 * 第一次查询出session,然后再根据session.getLastMsg()查询对应消息内容
			 */
			if(session.getMsgType() == AlravanMsg.TYPE_GROUP) {
				// The unread count is taken from the table that matches the session type, keyed by
				// the session's user name.
				fc.setMcount(getGroupUnreadByUname(session.getUnmae()));
			}else{
				fc.setMcount(getUnreadByUname(session.getUnmae()));
			}
			conversations.add(fc);
		}
		return conversations;
	}
	

	/**
	 * The complement of getConversations: only sessions whose last message, read from the
	 * single-chat table, is a direct message are returned. All others are dropped.
	 */
	public List<FriendConversation> getDirectConversations() {
		List<ChatSession> sessions = mService.getDirectSessions();
		List<FriendConversation> conversations = new ArrayList<FriendConversation>();
		for ( ChatSession session : sessions ) {
			FriendConversation fc = new FriendConversation();
			fc.setIconUrl(session.getIconurl());
			fc.setName(session.getUnmae());
			fc.setNickName(session.getNickName());
			fc.setJID(session.getJid());
			long msgId = session.getLastMsg();
			AlravanMsg msg = mService.getMsgById(msgId);
			
			if (msg != null && msg.getContentType() == AlravanMsg.CONTENT_TYPE_NEW_DIRECT) {
				if(msg != null){
					fc.setbSendMyself(!msg.isReceiver());
					Log.e("XXXXXXXXXXXXXXXXXXXX", "LAST MESSAGE IS " + msg.getDirectMsgText());
					fc.setLastmsg(msg.getDirectMsgText());// 临时附件也为空
					fc.setMsgtype(msg.getContentType());
					fc.setMmsgtime(new Date(msg.getCreateTime()));
				}
				// Direct unread counts come from their own MessageService query, separate from
				// chat unread counts.
				fc.setMcount(getDirectUnreadByUname(session.getUnmae()));
				conversations.add(fc);
			}
		}
		
		return conversations;
	}
	

	
	public void deleteMessagesByUname(String uname) {
		mService.deleteMessagesByUname(uname);
	}
	
	/**
	 * The hide value is passed through unchanged. Its meaning is defined by MessageService.
	 */
	public void hideMsgByJid(String jid,int hide) {
		mService.hideMsgByJid(jid,hide);
	}
	
	public void deleteDirectMessagesByUname(String uname) {
		mService.deleteDirectMessagesByUname(uname);
	}
	
	public int getUnreadByUname(String uName){
		return mService.getUnreadByUname(uName);
	}
	
	public int getDirectUnreadByUname(String uName){
		return mService.getDirectUnreadByUname(uName);
	}
	
	/**
	 * 群聊消息
	 * */
	/**
	 * 将一条消息插入到本地 sqlite，并且返回改消息的ID，如果插入失败，则返回-1；
	 * 
	 * @param msg
	 * @return 返回新消息的ID，失败则返回-1
	 */
	private long syncGroupMessage2LocalDB(AlravanMsg msg) {
		if (msg == null)
			return -1;
		// Group insert. As in the single-chat version, the first array element is the new row ID
		// or -1.
		long[] datas = mService.insertAlravanGroupMessage(msg);
		return datas[0];
	}

	public void updateGroupMessage(AlravanMsg msg) {
		if (msg != null) {
			mService.updateAlravanGroupMessageById(msg);
		}
	}

	/**
	 * Group counterpart of updateMessageStatus, used by every status change on TYPE_GROUP
	 * messages.
	 */
	private void updateGroupMessageStatus(long id, int newStatus) {
		mService.updateAlravanGroupMessageStatus(id, newStatus);
	}

	private void updateGroupAttachmentUrl(long id, String path) {
		mService.updateGroupAttachmentUrl(id, path);
	}
	
	public boolean hasMoreGroupMessage(long timestamp) {
		return mService.hasMoreGroupMessage(timestamp);
	}
	
	/**
	 * Group history paging by timestamp and limit, delegated like getChatHistory.
	 */
	public List<AlravanMsg> getGroupChatHistory(String chatTarget, long timestamp, int limit) {
		return mService.getGroupChatHistory(chatTarget, timestamp, limit);
	}
	/**
	 * 私信消息
	 * */
	public List<AlravanMsg> getDirectHistory(String jid, long timestamp, int limit) {
		return mService.getDirectHistory(jid, timestamp, limit);
	}
	
	/**
	 * Counts unread messages in the group table only. Single-chat unread comes from
	 * getUnreadMessageCount.
	 */
	public long getUnreadGroupMessageCount() {
		return mService.getUnreadGroupMessageCount();
	}
	
	public int getGroupUnreadByUname(String uName) {
		return mService.getGroupUnreadByUname(uName);
	}

	
	public void changeGroupAuidoToListened(long id) {
		mService.changeGroupAudioToListened(id);
	}

}

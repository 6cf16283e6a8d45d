/*
 * Stores chat messages and their sessions through four DAOs from DaoFactory. One DAO holds
 * one-to-one and direct messages, one holds group messages, one holds ordinary sessions and one
 * holds direct sessions. The insert methods write the messages, then create or refresh the owning
 * session inside a DAO transaction and unhide it. For non-group inserts, a session without a
 * nickname or icon URL starts a background profile request by uname. The other methods pass
 * straight through to a DAO for history paging, read state, attachment URLs, unread counts and
 * deletion, and the group variants use the group DAO.
 */
package com.lanratix.shouxinparent.message;

import android.util.Log;

import com.lanratix.shouxinparent.api.ProfileAPI;
import com.lanratix.shouxinparent.dao.DirectSessionDao;
import com.lanratix.shouxinparent.dao.MessageDao;
import com.lanratix.shouxinparent.dao.SessionDao;
import com.lanratix.shouxinparent.dao.impl.DaoFactory;
import com.lanratix.shouxinparent.httpmsg.data.ChatSession;
import com.lanratix.shouxinparent.httpmsg.data.AlravanMsg;
import com.lanratix.util.JidHelper;

import java.util.Date;
import java.util.List;

public class MessageService {

	private final static String TAG = "messageDB";
	
	private MessageDao mDao;
	private MessageDao mGroupDao;
	private SessionDao mSessionDao;
	private DirectSessionDao mDirectSessionDao;
	
	public MessageService() {
		// Each DAO is looked up by a string key, and the casts assume the factory returns an
		// object of the matching type.
		mDao = (MessageDao) DaoFactory.createDaoImpl("alravan_msg_dao_impl");
		mGroupDao = (MessageDao) DaoFactory.createDaoImpl("alravan_group_msg_dao_impl");
		mSessionDao = (SessionDao) DaoFactory.createDaoImpl("alravan_session_dao_impl");
		mDirectSessionDao = (DirectSessionDao) DaoFactory.createDaoImpl("alravan_direct_session_dao_impl");
	}

	/**
	 * 插入消息
	 * 
	 * @param msg
	 */
	public long[] insertAlravanMessage(AlravanMsg... msg) {
		long[] fid = null;
		String sessionName = null;
		String sessionIconUrl = null;
		try {
			mDao.beginTransaction();
			// Every message in the array is inserted, but the session is built from msg[0] only,
			// so an empty array fails at msg[0].
			fid = mDao.insert(msg);
			// 更新session
			final String uname = msg[0].getUname();
			Log.e(TAG, "准备插入消息，消息类型=" + msg[0].getMsgType() + " uname=" + uname);
			ChatSession session = null;
			// Direct messages keep their sessions in the direct session DAO, and every other
			// content type uses the ordinary one; the same split applies to the insert and update
			// below.
			if (msg[0].getContentType() == AlravanMsg.CONTENT_TYPE_NEW_DIRECT) {
				session =mDirectSessionDao.queryBySingleUname(uname);
			}else {
				session = mSessionDao.queryBySingleUname(uname);
			}
			if (session == null) {
				Log.d(TAG, "以前没聊过");
				session = new ChatSession();
				session.setMsgType(msg[0].getMsgType());
				session.setUnmae(uname);
				session.setJid(msg[0].getJid());
				// lastMsg points at the id of the first inserted message: inserting three messages
				// that get ids 10, 11 and 12 stores 10.
				session.setLastMsg(fid[0]);
				Date date = new Date();
				session.setLastModified(date.getTime());
				session.setHideMsg(0);
				//插入到对应的SessionDao
				if (msg[0].getContentType() == AlravanMsg.CONTENT_TYPE_NEW_DIRECT) {
					mDirectSessionDao.insert(session);
				}else {
					mSessionDao.insert(session);
				}
				
				Log.d(TAG, "创建session 完毕");
			} else {
				Log.d(TAG, "以前聊过，更新相关 东西就行");
				// On every insert, the stored session's jid is replaced by this message's jid.
				session.setJid(msg[0].getJid());
				session.setLastMsg(fid[0]);
				Date date = new Date();
				session.setLastModified(date.getTime());
				session.setHideMsg(0);
				if (msg[0].getContentType() == AlravanMsg.CONTENT_TYPE_NEW_DIRECT) {
					mDirectSessionDao.update(session);
				}else {
					mSessionDao.update(session);
				}
				
				Log.d(TAG, "session 更新完毕");
			}
			//如果该session被隐藏了，则直接显示出来
			hideMsgByJid(session.getJid(),0);
			// These values are captured inside the transaction and checked only after it ends.
			sessionName = session.getNickName();
			sessionIconUrl = session.getIconurl();
			Log.d(TAG, "事务成功了");
			// If any step above throws, this line is skipped and endTransaction closes the
			// transaction unmarked; the exception then propagates, and no profile fetch starts.
			mDao.setTransactionSuccessful();
			Log.d(TAG, "事务真的成功了");
		} finally {
			Log.d(TAG, "开始结束事务");
			mDao.endTransaction();
			Log.d(TAG, "事务结束了");
		}
		//数据有丢失，需要及时补充
		if (sessionName == null || sessionIconUrl == null) {
			// This check runs after endTransaction, so the request starts only once the
			// transaction is closed. A new thread is started for each such insert, and fid is
			// returned without waiting for it.
			Thread mThread = new Thread(new SessionFetcher(msg[0].getUname()));
			mThread.start();
		}
		return fid;
	}

	/**
	 * 更新数据信息
	 * 
	 * @param msg
	 */
	public void updateAlravanMessageById(AlravanMsg msg) {
		mDao.update(msg);
	}

	/**
	 * 更新消息状态
	 * 
	 * @param fid
	 * @param newStatus
	 */
	public void updateAlravanMessageStatus(long fid, int newStatus) {
		mDao.updateStatusById(fid, newStatus);
	}

	/**
	 * 通过时间戳查询之前的消息
	 * 
	 * @param uname
	 * @param timeStamp
	 * @param count
	 * @return
	 */
	public List<AlravanMsg> getChatHistory(String uname, long timeStamp, int count) {
		return mDao.queryByTime(uname, timeStamp, count);
	}
	
	/**
	 * 查询未读消息的数量
	 * 
	 * @return
	 */
	public long getUnreadMessageCount() {
		return mDao.getUnreadMessageCount();
	}
	
	/**
	 * 更新消息对应的附件Url
	 * @param fid
	 * @param url
	 */
	public void updateAttachmentUrl(long fid,String url){
		mDao.updateAttachementUrl(fid, url);
	}
	
	/**
	 * update message to listened
	 * @param fid
	 */
	public void changeAudioToListened(long fid){
		// Listened audio is stored as read status 2, while the read methods below store 1.
		mDao.changeMessageReadStatus(fid, 2);
	}

	/**
	 * update message to read
	 * @param fid
	 */
	public void changeMessageToReaded(long fid) {
		mDao.changeMessageReadStatus(fid, 1);
	}

	/**
	 * update messages of the user to read
	 * 
	 * @param uname
	 */
	public void changeMessageToReaded(String uname) {
		// This marks every message of that uname in the message DAO in one call.
		mDao.changeMessageReadStatus(uname, 1);
	}

	/**
	 * 根据当前时间判断是否还有更多消息
	 * @param timestamp
	 * @return
	 */
	public boolean hasMoreMessage(long timestamp) {
		return mDao.hasMoreMessage(timestamp);
	}
	
	/**
	 * 获取session
	 * @param fetchAll 是否显示全部信息，否则不包含被隐藏的会话
	 * @return
	 */
	public List<ChatSession> getSessions(boolean fetchAll){
		if (fetchAll) {
			return mSessionDao.getListByOrder();
		}else {
			return mSessionDao.getListByOrder_NoHideData();
		}
	}
	
	/**
	 * 获取一对一历史会话
	 * @return
	 */
	public List<ChatSession> getDirectSessions(){
		return mDirectSessionDao.getListByOrder();
	}

	public void deleteMessagesByUname(String uname) {
		try {
			mDao.beginTransaction();
			// The session row and its messages are deleted inside one transaction on the message
			// DAO, so a failure in either step leaves the transaction unmarked.
			mSessionDao.deleteByUname(uname);
			mDao.deleteByUname(uname);
			Log.d(TAG, "删除消息历史记录成功了");
			mDao.setTransactionSuccessful();
		} finally {
			mDao.endTransaction();
		}
	}
	
	public void hideMsgByJid(String jid,int hideMsg) {
		// This acts on the ordinary session DAO only; 0 is the value the insert methods pass to
		// show a session again.
		mSessionDao.hideMsgByJid(jid, hideMsg);
	}
	
	public void deleteDirectMessagesByUname(String uname){
		try {
			mDao.beginTransaction();
			mDirectSessionDao.deleteByUname(uname);
			mDao.deleteDirectByUname(uname);
			Log.d(TAG, "删除消息历史记录成功了");
			mDao.setTransactionSuccessful();
		} finally {
			mDao.endTransaction();
		}
	}

	public AlravanMsg getMsgById(long fid){
		List<AlravanMsg> ret = mDao.queryById(fid);
		// A null or empty result becomes null, and if several rows match, only the first is
		// returned.
		if (ret != null && ret.size() > 0) {
			return ret.get(0);
		}
		return null;
	}
	
	public int getUnreadByUname(String uName){
		return mDao.getUnreadByUname(uName);
	}
	
	public int getDirectUnreadByUname(String uName){
		return mDao.getDirectUnreadByUname(uName);
	}
	
	public boolean hasMoreGroupMessage(long timestamp) {
		return mGroupDao.hasMoreMessage(timestamp);
	}
	
	public List<AlravanMsg> getGroupChatHistory(String uname, long timeStamp, int count) {
		return mGroupDao.queryByTime(uname, timeStamp, count);
	}
	
	public void deleteGroupMessagesByUname(String uname) {
		try {
			// Here the transaction is opened on the group DAO, not the message DAO.
			mGroupDao.beginTransaction();
			mSessionDao.deleteByGroupUname(uname);
			mGroupDao.deleteByUname(uname);
			Log.d(TAG, "删除消息历史记录成功了");
			mGroupDao.setTransactionSuccessful();
		} finally {
			mGroupDao.endTransaction();
		}
	}
	
	
	/**
	 * 插入群组消息
	 * 
	 * @param msg
	 */
	public long[] insertAlravanGroupMessage(AlravanMsg... msg) {
		long[] fid = null;
		try {
			mGroupDao.beginTransaction();
			// This mirrors insertAlravanMessage on mGroupDao, but always uses the group session
			// lookup. It sets no hideMsg field on the session object; unhiding relies on
			// hideMsgByJid below.
			fid = mGroupDao.insert(msg);
			// 更新session
			final String uname = msg[0].getUname();
			Log.e(TAG, "准备插入消息，消息类型=" + msg[0].getMsgType() + " uname=" + uname);
			// Group sessions are looked up by group uname whatever the content type is.
			ChatSession session = mSessionDao.queryByGroupUname(uname);
			if (session == null) {
				Log.d(TAG, "以前没聊过");
				session = new ChatSession();
				session.setMsgType(msg[0].getMsgType());
				session.setUnmae(uname);
				session.setJid(msg[0].getJid());
				session.setLastMsg(fid[0]);
				Date date = new Date();
				session.setLastModified(date.getTime());
				mSessionDao.insert(session);
				
				Log.d(TAG, "创建session 完毕");
			} else {
				Log.d(TAG, "以前聊过，更新相关 东西就行");
				session.setJid(msg[0].getJid());
				session.setLastMsg(fid[0]);
				Date date = new Date();
				session.setLastModified(date.getTime());
				mSessionDao.update(session);
				
				Log.d(TAG, "session 更新完毕");
			}
			//如果该session被隐藏了，则直接显示出来
			hideMsgByJid(session.getJid(),0);
			session.getNickName();
			session.getIconurl();
			Log.d(TAG, "事务成功了");
			mGroupDao.setTransactionSuccessful();
			Log.d(TAG, "事务真的成功了");
		} finally {
			Log.d(TAG, "开始结束事务");
			mGroupDao.endTransaction();
			Log.d(TAG, "事务结束了");
		}
		// Unlike insertAlravanMessage, no profile fetch starts when the session lacks a name or
		// icon.
		return fid;
	}
	
	/**
	 * 更新数据信息
	 * 
	 * @param msg
	 */
	public void updateAlravanGroupMessageById(AlravanMsg msg) {
		mGroupDao.update(msg);
	}

	/**
	 * 更新消息状态
	 * 
	 * @param fid
	 * @param newStatus
	 */
	public void updateAlravanGroupMessageStatus(long fid, int newStatus) {
		mGroupDao.updateStatusById(fid, newStatus);
	}
	
	/**
	 * 更新消息对应的附件Url
	 * @param fid
	 * @param url
	 */
	public void updateGroupAttachmentUrl(long fid,String url){
		mGroupDao.updateAttachementUrl(fid, url);
	}
	
	/**
	 * 查询未读消息的数量
	 * 
	 * @return
	 */
	public long getUnreadGroupMessageCount() {
		return mGroupDao.getUnreadMessageCount();
	}
	
	/**
	 * update message to listened
	 * @param fid
	 */
	public void changeGroupAudioToListened(long fid){
		mGroupDao.changeMessageReadStatus(fid, 2);
	}

	/**
	 * update message to read
	 * @param fid
	 */
	public void changeGroupMessageToReaded(long fid) {
		mGroupDao.changeMessageReadStatus(fid, 1);
	}
	
	/**
	 * update messages of the group to read
	 * 
	 * @param uname
	 */
	public void changeGroupMessageToReaded(String uname) {
		mGroupDao.changeMessageReadStatus(uname, 1);
	}
	
	public AlravanMsg getGroupMsgById(long fid){
		List<AlravanMsg> ret = mGroupDao.queryById(fid);
		if (ret != null && ret.size() > 0) {
			return ret.get(0);
		}
		return null;
	}
	
	public int getGroupUnreadByUname(String uName){
		return mGroupDao.getUnreadByUname(uName);
	}
	
	public List<AlravanMsg> getDirectHistory(String toName,long id,int count){
		// Direct history is read through the message DAO, not the group DAO.
		return mDao.queryDirectByTime(toName, id, count);
	}
	
	public long getUnreadDirectMessageCount(){
		return mDao.getUnreadDirectMessageCount();
	}
	
	public void deleteSessionByJid(String groupJid){
		// The group jid is reduced with GetPreJid, the same step MessageReceiver.parseMessage uses
		// to set a group message's uname, before deleting by group uname.
		mSessionDao.deleteByGroupUname(JidHelper.GetPreJid(groupJid));
	}
	
	
	/**
	 * 获取一对一用户会话信息，由于数据库中可能没有，所以需要通过网络下载的方式获取，在子线程中被调用
	 *
	 */
	private class SessionFetcher implements Runnable{
		
		private String mUname;
		
		public SessionFetcher(String uname) {
			mUname = uname;
		}

		@Override
		public void run() {
			// This runs on the thread that insertAlravanMessage starts; its result is not used
			// here.
			ProfileAPI.requestByName(mUname, "im");
		}
		
	}
}

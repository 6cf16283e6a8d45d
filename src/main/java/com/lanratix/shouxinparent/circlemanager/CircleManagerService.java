/*
 * Wraps the DAOs for circles, topics, comments, comment messages and attachments behind one
 * service, and most methods forward straight to a single DAO. The DAOs are created once in the
 * constructor and shared by every method. The writes that touch several tables run inside a
 * beginTransaction / setTransactionSuccessful / endTransaction sequence, with endTransaction in a
 * finally block. These are replacing all circles, deleting topics together with their comments and
 * attachments, and creating a topic with its children. The two syncCommentMessage2LocalDB
 * overloads build an unread CommentMessage, one from a notification bean and one from the JSON
 * text of a message, and return the first id the insert reports.
 */
package com.lanratix.shouxinparent.circlemanager;

import android.util.Log;

import com.lanratix.shouxinparent.dao.AttachDao;
import com.lanratix.shouxinparent.dao.CircleDao;
import com.lanratix.shouxinparent.dao.CommentDao;
import com.lanratix.shouxinparent.dao.CommentMessageDao;
import com.lanratix.shouxinparent.dao.TopicDao;
import com.lanratix.shouxinparent.dao.impl.DaoFactory;
import com.lanratix.shouxinparent.database.DatabaseOptionInfo;
import com.lanratix.shouxinparent.httpmsg.data.AlravanMsg;
import com.lanratix.shouxinparent.json.NotifyListBean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleManagerService {
	private static final String TAG = "CircleManagerService";

	private CircleDao mCircleDao;
	private TopicDao mTopicDao;
	private CommentDao mCommentDao;
	private CommentMessageDao mCommentMessageDao;
	private AttachDao mAttachDao;

	/**
	 * Each DAO is looked up by a string key and then cast, so a factory result of another type
	 * throws ClassCastException here, during construction.
	 */
	public CircleManagerService() {
		mCircleDao = (CircleDao) DaoFactory.createDaoImpl("alravan_circle_dao_impl");
		mTopicDao = (TopicDao) DaoFactory.createDaoImpl("alravan_topic_dao_impl");
		mCommentDao = (CommentDao) DaoFactory.createDaoImpl("alravan_comment_dao_impl");
		mCommentMessageDao = (CommentMessageDao) DaoFactory.createDaoImpl("alravan_comment_message_dao_impl");
		mAttachDao = (AttachDao) DaoFactory.createDaoImpl("alravan_attach_dao_impl");
	}

	public List<Circle> getAllCircles() {
		return mCircleDao.getAllCircles();
	}

	public void deleteAllCircles() {
		mCircleDao.deleteAllCircles();
	}

	/**
	 * Replaces the whole circle table in one transaction: the existing rows are deleted and the
	 * given circles inserted, so calling it with no circles leaves the table empty.
	 */
	public void updateCircles(Circle... circles) {
		try
		{	
			mCircleDao.beginTransaction();
			mCircleDao.deleteAllCircles();
			mCircleDao.insert(circles);
			mCircleDao.setTransactionSuccessful();
			Log.d(TAG, "事务真的成功了");
		}
		finally
		{
			// This finally block runs whether or not a step threw, and setTransactionSuccessful is
			// reached only when every earlier step in the try completed.
			Log.d(TAG, "开始结束事务");
			mTopicDao.endTransaction();
			Log.d(TAG, "事务结束了");
		}
	}

	public void insertTopicExt(TopicExt... topics) {
		mTopicDao.insertTopicExt(topics);
	}

	public void updateTopicExt(TopicExt... topics) {
		mTopicDao.updateTopicExt(topics);
	}

	public List<Topic> queryTopicByTime(long groupid, long createTime, int limit) {
		return mTopicDao.queryTopicByTime(groupid, createTime, limit);
	}
	
	public List<Topic> queryTopicByTime(long groupid, long createTime, int limit, int topicType){		
		return mTopicDao.queryTopicByTime(groupid, createTime, limit, topicType);
	}

	public List<Topic> queryLastestTopic(Long groupid, int limit, int topicType) {
		return mTopicDao.queryLastestTopic(groupid, limit, topicType);
	}

	public List<Comment> getComments(long groupid, long topicid, int type) {
		return mCommentDao.getComments(groupid, topicid, type);
	}

	public List<Attach> getAttachs(long groupid, long topicid) {
		return mAttachDao.getAttach(groupid, topicid);
	}

	/**
	 * Removes every topic of the group, then the comment_t and attach_t rows matched by groupid
	 * alone, all inside one transaction opened on the topic DAO.
	 */
	public void deleteTopics(long groupid) {
		try
		{
			mTopicDao.beginTransaction();
			mTopicDao.deleteTopics(groupid);
			// 按道理也应该清除topic相关的数据的
			DatabaseOptionInfo info = new DatabaseOptionInfo();
			info.tableName = "comment_t";
			info.whereClause = "groupid= ?";
			// The single ? placeholder is bound to the group id as a string; for example, groupid
			// 42 gives selectionArgs {"42"}.
			info.selectionArgs = new String[] { String.valueOf(groupid) };
			mCommentDao.delete(info);

			DatabaseOptionInfo info1 = new DatabaseOptionInfo();
			info1.tableName = "attach_t";
			info1.whereClause = "groupid=?";
			info1.selectionArgs = new String[] { String.valueOf(groupid) };
			mAttachDao.delete(info1);
			mTopicDao.setTransactionSuccessful();
		}
		finally{
			Log.d(TAG, "开始结束事务");
			mTopicDao.endTransaction();
		}
	}
	
	/**
	 * Same cascade as deleteTopics, but narrowed to one topic; the two ? placeholders bind in
	 * order, first to groupid and then to topicid.
	 */
	public void deleteTopic(long groupid, long topicid){
		try
		{
			mTopicDao.beginTransaction();
			mTopicDao.deleteTopic(groupid, topicid);
			// 按道理也应该清除topic相关的数据的
			DatabaseOptionInfo info = new DatabaseOptionInfo();
			info.tableName = "comment_t";
			info.whereClause = "groupid = ? AND topicid = ? ";
			info.selectionArgs = new String[] { String.valueOf(groupid), String.valueOf(topicid) };
			mCommentDao.delete(info);

			DatabaseOptionInfo info1 = new DatabaseOptionInfo();
			info1.tableName = "attach_t";
			info1.whereClause = "groupid = ? AND topicid = ? ";
			info1.selectionArgs = new String[] { String.valueOf(groupid), String.valueOf(topicid) };
			mAttachDao.delete(info1);
			mTopicDao.setTransactionSuccessful();
		}
		finally{
			Log.d(TAG, "开始结束事务");
			mTopicDao.endTransaction();
		}
	}
	
	/**
	 * Inserts the topic and, in the same transaction, its comments and attachments; an exception
	 * from any of these inserts skips setTransactionSuccessful.
	 */
	public void createTopic(Topic topic){
		try
		{
			mTopicDao.beginTransaction();
			mTopicDao.insert(topic);
			// Null or empty child lists are skipped, so no insert is ever made with an empty
			// array.
			if(topic.getComment() !=null && topic.getComment().size() > 0){
				mCommentDao.insert(topic.getComment().toArray(new Comment[topic.getComment().size()]));
			}
			if(topic.getAttach() != null && topic.getAttach().size() >0){
				mAttachDao.insert(topic.getAttach().toArray(new Attach[topic.getAttach().size()]));
			}
			mTopicDao.setTransactionSuccessful();
			Log.d(TAG, "事务真的成功了");
		}
		finally
		{
			Log.d(TAG, "开始结束事务");
			mTopicDao.endTransaction();
			Log.d(TAG, "事务结束了");
		}
	}
	
	public void createComment(Comment comment){
		mCommentDao.insert(comment);
	}
	
	public boolean hasAlreadyCommented(Comment comment){
		return mCommentDao.hasAlreadyCommented(comment);
	}
	
	public boolean hasAlreadyPraised(Comment comment){
		return mCommentDao.hasAlreadyPraised(comment);
	}
	
	public int getNewCommentsByGroupID(long groupid, long ts){
		return mCommentDao.getNewCommentsByGroupID(groupid, ts);
	}
	
	/**
	 * Copies the notification's fields into a new CommentMessage and returns element 0 of the id
	 * array that insert gives back.
	 */
	public long syncCommentMessage2LocalDB(NotifyListBean mNotifyListBean){
		long localDBId = -1;
		CommentMessage cmt = new CommentMessage();
		//准备数据
		cmt.setTs(mNotifyListBean.getTs());
		cmt.setMid(mNotifyListBean.getMid());
		cmt.setSender(mNotifyListBean.getSender());
		cmt.setSender_name(mNotifyListBean.getSender_name());
		cmt.setSender_avatar(mNotifyListBean.getSender_avatar());
		cmt.setTopicid(mNotifyListBean.getTopicid());
		cmt.setGroupid(mNotifyListBean.getGroupid());
		cmt.setTopic_title(mNotifyListBean.getTopic_title());
		// Only "tlike" and "tcomment" set a type; any other value leaves the message type at
		// whatever CommentMessage starts with.
		if(mNotifyListBean.getType().equals("tlike")){
			cmt.setType("tlike");
		}
		if(mNotifyListBean.getType().equals("tcomment")){
			cmt.setType("tcomment");
		}
		cmt.setComment(mNotifyListBean.getComment());
		cmt.setImage(mNotifyListBean.getImage());
		cmt.setContent(mNotifyListBean.getContent());
		cmt.setStatus(0);//0-未读
		localDBId = mCommentMessageDao.insert(cmt)[0];
		
		return localDBId;
	}
	
	/**
	 * Builds the message from the JSON in the message text; every field is read with a getter that
	 * throws JSONException when its key is missing or has the wrong type.
	 */
	public long syncCommentMessage2LocalDB(AlravanMsg msg){
		long localDBId = -1;
		CommentMessage cmt = new CommentMessage();
		//解析json字符串
		try{
			JSONObject obj = new JSONObject(msg.getMsgText());
			cmt.setTs(obj.getLong("ts"));
			cmt.setMid(obj.getLong("mid"));
			cmt.setSender(obj.getLong("sender"));
			cmt.setSender_name(obj.getString("sender_name"));
			cmt.setSender_avatar(obj.getString("sender_avatar"));
			cmt.setTopicid(obj.getLong("topicid"));
			cmt.setGroupid(obj.getLong("groupid"));
			cmt.setTopic_title(obj.getString("topic_title"));
			// Here the type comes from the message's content type, not from the JSON: three
			// content types map to tlike, tcomment and trecommend, and any other leaves the type
			// unset.
			if(msg.getContentType() == AlravanMsg.CONTENT_TYPE_NEW_ZAN){
				//赞
				cmt.setType("tlike");
			}
			else if(msg.getContentType() == AlravanMsg.CONTENT_TYPE_NEW_COMMENT){
				//评论
				cmt.setType("tcomment");
			}
			else if(msg.getContentType() == AlravanMsg.CONTENT_TYPE_NEW_RECOMMEND){
				//加精推荐
				cmt.setType("trecommend");
			}
			cmt.setComment(obj.getString("comment"));
			cmt.setImage(obj.getString("image"));
			cmt.setContent(obj.getString("content"));
			cmt.setStatus(0);//0-未读
		}
		catch(JSONException ex){
			ex.printStackTrace();
			// When parsing fails, nothing is inserted and -1 is returned instead of a row id.
			return localDBId;
		}
		localDBId = mCommentMessageDao.insert(cmt)[0];
		
		return localDBId;
	}
	
	/**
	 * Counts every row of comment_t, because the query info carries no where clause; a null result
	 * counts as 0.
	 */
	public int getAllNewComments(){
		DatabaseOptionInfo info = new DatabaseOptionInfo();
		info.tableName = "comment_t";
		List<Comment> list = mCommentDao.query(info);
		if(list != null)
			return list.size();
		else
			return 0;
	}

	public List<Comment> getCommentsAfterTime(long groupid, long ts) {
		return mCommentDao.getCommentsAfterTime(groupid, ts);
	}

	public boolean checkIfTopicExist(long groupid, long topicid) {
		return mTopicDao.checkIfTopicExist(groupid, topicid);
	}

	public Topic getTopicById(Long groupid, Long topicid) {
		return mTopicDao.getTopicById(groupid, topicid);
	}
	
	/**
	 * 获得某个圈子未读Comment消息数目
	 * @param groupid
	 * @return
	 */
	public int getUnreadCommentCountByGroupID(long groupid){
		return mCommentMessageDao.getUnreadCommentCountByGroupID(groupid);
	}
	
	/**
	 * 获得某个圈子未读Comment消息的详细信息
	 * @param groupid
	 */
	public List<CommentMessage> getUnreadCommentsByGroupID(long groupid){
		return mCommentMessageDao.getUnreadedCommentsByGroupID(groupid);
	}
	
	/**
	 * 修改指定Comment消息的状态
	 * @param id
	 * @param newStatus
	 */
	public void updateCommentMessageStatusById(long id, int newStatus){
		mCommentMessageDao.updateCommentStatusById(id, newStatus);
	}
	
	/**
	 * 获得未读评论总数
	 * @return
	 */
	public int getUnreadCommentMessageCountByGroupID(){
		// Takes no group id and calls the DAO overload that has no group parameter.
		return mCommentMessageDao.getUnreadCommentCountByGroupID();
	}
}

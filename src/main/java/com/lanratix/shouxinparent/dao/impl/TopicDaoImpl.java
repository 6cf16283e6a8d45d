/*
 * Stores circle topics in TopicDB and keeps an optional extension record for each topic in
 * TopicExtDB, linked by the topic's id. Writes go to the topic table first, then copy the topic id
 * onto its ext before saving the ext. Reads query the topic table and then attach each topic's ext
 * with one extra lookup per row. Transaction calls are forwarded to the topic database only, and
 * deletes clear matching rows in both tables.
 */
package com.lanratix.shouxinparent.dao.impl;

import com.lanratix.shouxinparent.circlemanager.Topic;
import com.lanratix.shouxinparent.circlemanager.TopicExt;
import com.lanratix.shouxinparent.dao.TopicDao;
import com.lanratix.shouxinparent.database.DatabaseOptionInfo;
import com.lanratix.shouxinparent.database.TopicDB;
import com.lanratix.shouxinparent.database.TopicExtDB;

import java.util.ArrayList;
import java.util.List;

public class TopicDaoImpl implements TopicDao {
	private static final String TAG = "TopicDaoImpl";
	private TopicDB mDb;
	private TopicExtDB exDb;
	
	public TopicDaoImpl(){
		mDb = new TopicDB();
		exDb = new TopicExtDB();
	}

	public long[] insert(Topic... t) {
		long[] ids = mDb.insertTopic(t);
		for(int i=0; i<t.length; i++){
			TopicExt ex = t[i].ext;
			if(ex != null){
			// The ext is stamped with its topic's id, which is what getTopicExtById later filters
			// on. Topics without an ext are stored alone.
			ex.id = t[i].id;
			exDb.insertTopicExt(ex);
			}
		}
		return ids;
	}

	public void update(Topic... t) {
		mDb.updateCircleById(t);
		for(int i=0; i<t.length; i++){
			TopicExt ex = t[i].ext;
			if(ex != null){
			// The ext is re-keyed to its topic's id first, so the by-id update targets the ext row
			// that belongs to this topic.
			ex.id = t[i].id;
			exDb.updateTopicExtById(ex);
			}
		}
	}

	public List<Topic> query(DatabaseOptionInfo... info) {
		// Uses info[0] only.
		return mDb.queryTopic(info[0]);
	}

	public void delete(DatabaseOptionInfo... info) {
		mDb.delete(info[0]);
	}

	public void beginTransaction() {
		mDb.beginTransaction();
	}

	public void endTransaction() {
		mDb.endTransaction();
	}

	public void setTransactionSuccessful() {
		mDb.setTransactionSuccessful();
	}

	//helper
	
	@Override
	public List<Topic> getTopicsByGroupId(Long... groupid) {
		DatabaseOptionInfo info = mDb.getEmptyInfo();
		info.whereClause = "groupid = ? ";
		info.selectionArgs = new String[]{String.valueOf(groupid != null && groupid.length > 0 ? groupid[0] : null)};
		List<Topic> list = query(info);
		// Each returned topic costs one more ext query. Topics with no ext row get null.
		for(Topic t : list){
			t.ext = getTopicExtById(t.id);	
		}
		return list;
	}
	
	@Override
	public Topic getTopicById(Long groupid, Long topicid){
		DatabaseOptionInfo info = mDb.getEmptyInfo();
		// Both group id and topic id must match. The first match is returned with its ext
		// attached, or null if there is none.
		info.whereClause = "groupid = ? " + " AND topicid =? ";
		info.selectionArgs = new String[]{String.valueOf(groupid),String.valueOf(topicid)};
		Topic topic = null;
		List<Topic> topics = query(info);
		if(topics != null && topics.size() > 0){
			topic = topics.get(0);
			topic.ext = getTopicExtById(topic.id);
		}
		return topic;
	}	
	
	
	@Override
	public TopicExt getTopicExtById(Long id) {
		DatabaseOptionInfo info = exDb.getEmptyInfo();
		info.whereClause = "id = ?";
		info.selectionArgs = new String[]{String.valueOf(id)};
		List<TopicExt> topics = exDb.queryTopicExt(info);
		if(topics != null && topics.size() > 0){
			return topics.get(0);
		}else
			return null;
	}
	
	@Override
	public boolean hasMoreTopics(long ts) {
		return mDb.hasMoreTopic(ts);
	}
	
	/**
	 * Pages through a group's topics newest first. A createTime of 0 or less returns the latest
	 * limit rows. A positive createTime, such as the ts of the last topic already shown, returns
	 * only older ones.
	 */
	public List<Topic> queryTopicByTime(Long groupid,long createTime, int limit){
		ArrayList<String> args = new ArrayList<String>();
		DatabaseOptionInfo info = mDb.getEmptyInfo();	
		String timestamp_where = "";
		String where = "groupid = ? ";	
		timestamp_where = (createTime > 0) ? " AND ts < ? " : "";
		args.add(String.valueOf(groupid));
		if(createTime > 0){
			args.add(String.valueOf(createTime));
		}
		
		info.whereClause = where + timestamp_where;
		info.limit = String.valueOf(limit);
		info.selectionArgs = args.toArray(new String[args.size()]);
		info.orderBy = "ts DESC ";
		List<Topic> list = query(info);
		for(Topic t : list){
			t.ext = getTopicExtById(t.id);	
		}
		return list;
	}

	public List<Topic> queryTopicByTime(Long groupid,long createTime, int limit,int toptype){
		ArrayList<String> args = new ArrayList<String>();
		DatabaseOptionInfo info = mDb.getEmptyInfo();
		String timestamp_where = "";
		String where = "groupid = ? ";	
		timestamp_where = (createTime > 0) ? " AND ts < ? " : "";
		args.add(String.valueOf(groupid));
		// The type clause is appended to where before the ts clause is added, which keeps
		// placeholders and arguments in the same order. For example, groupid 7, toptype 2 and
		// createTime 1000 give "groupid = ?  and topictype = ?  AND ts < ? " with arguments 7, 2,
		// 1000. A toptype of -1 drops the type filter.
		if(toptype != -1){
			where += " and topictype = ? ";
			args.add(String.valueOf(toptype));
		}
		if(createTime > 0){
			args.add(String.valueOf(createTime));
		}
		
		info.whereClause = where + timestamp_where;
		info.limit = String.valueOf(limit);
		info.selectionArgs = args.toArray(new String[args.size()]);
		info.orderBy = "ts DESC ";
		List<Topic> list = query(info);
		for(Topic t : list){
			t.ext = getTopicExtById(t.id);	
		}
		return list;

	}
	
	/**
	 * Works like the first page of queryTopicByTime with no ts bound: it returns the newest limit
	 * topics of the group, optionally of one type.
	 */
	public List<Topic> queryLastestTopic(Long groupid, int limit,int topicType){
		ArrayList<String> args = new ArrayList<String>();
		DatabaseOptionInfo info = mDb.getEmptyInfo();
		String where = "groupid = ? ";	

		args.add(String.valueOf(groupid));
		if(topicType != -1){
			where += " and topictype = ? ";
			args.add(String.valueOf(topicType));
		}
		
		info.whereClause = where ;
		info.limit = String.valueOf(limit);
		info.selectionArgs = args.toArray(new String[args.size()]);
		info.orderBy = "ts DESC ";
		List<Topic> list = query(info);
		for(Topic t : list){
			t.ext = getTopicExtById(t.id);	
		}
		return list;
	}
	
	@Override
	public void deleteTopics(Long groupid) {
		DatabaseOptionInfo info = mDb.getEmptyInfo();
		info.whereClause = "groupid = ? ";
		info.selectionArgs = new String[]{String.valueOf(groupid)};
		mDb.deleteTopic(info);
		
		// Ext rows are removed with the same group filter, so the group's ext records go with its
		// topics.
		info = exDb.getEmptyInfo();
		info.whereClause = "groupid = ? ";
		info.selectionArgs = new String[]{String.valueOf(groupid)};
		exDb.deleteTopicExt(info);
	}
	@Override
	public void deleteTopic(Long groupid, Long topicId) {
		DatabaseOptionInfo info = mDb.getEmptyInfo();
		info.whereClause = "groupid = ? AND topicid = ? ";
		info.selectionArgs = new String[]{String.valueOf(groupid),String.valueOf(topicId)};
		mDb.deleteTopic(info);
		
		info = exDb.getEmptyInfo();
		info.whereClause = "groupid = ? AND topicid = ? ";
		info.selectionArgs = new String[]{String.valueOf(groupid),String.valueOf(topicId)};
		exDb.deleteTopicExt(info);

		
	}
	@Override
	public boolean checkIfTopicExist(long groupid, long topicid) {
		return mDb.checkIfTopicExist(groupid,topicid);
	}
	@Override
	public void insertTopicExt(TopicExt... t) {
		exDb.insertTopicExt(t);	
	}
	@Override
	public void updateTopicExt(TopicExt... t) {
		exDb.updateTopicExtById(t);		
	}
	
}

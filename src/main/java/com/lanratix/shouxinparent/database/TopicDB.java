/*
 * Stores and reads Topic objects in topic_t. Inserts and updates run as one transaction over all
 * the given topics, queries build one Topic per row through fromCursor, and deletes pass the
 * caller's criteria through unchanged. hasMoreTopic and checkIfTopicExist each build a map from
 * column to an (operator, value) pair and hand it to execSqlCount. execSqlCount turns that map
 * into a parameterised COUNT query run directly on mDatabase.
 */
package com.lanratix.shouxinparent.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;
import android.util.Pair;

import com.lanratix.shouxinparent.circlemanager.Topic;
import com.lanratix.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicDB extends DatabaseOptionHelper {

	private static final String     TAG        = TopicDB.class.getSimpleName();
	
	public  static final String TABLE_NAME         = "topic_t";
    public  static final String ID                   = "id";

    public static final String AMILIKE             = "am_i_like";
    public static final String AUTHORUID           = "author_uid";
    public static final String AUTHORUNAME         = "author_username";
    public static final String COMMENTNUM          = "num_comment";
    public static final String CONTENT             = "content";
    public static final String GROUPID             = "groupid";
    public static final String PRAISENUM           = "num_praise";
    public static final String SUBJECT             = "subject";
    public static final String TITLE               = "title";
    public static final String TOPICID             = "topicid";
    public static final String TOPICTYPE           = "topictype";
    public static final String TS                  = "ts";
	
	/**
	 * Besides returning the insert results in input order, writes each result back into the
	 * matching topic's id field, so the caller's objects are changed; null or empty input returns
	 * null.
	 */
	public long[] insertTopic(Topic... topics){
		Log.d(TAG,"begin insert topic to database");
		if(topics == null || topics.length==0) return null;
	
		DatabaseOptionInfo info = getEmptyInfo();
		long[] result = new long[topics.length];
		try{
			beginTransaction();
			for(int i=0;i<topics.length;i++){
				ContentValues cv = convertContentValue(topics[i]);
				result[i]=insert(info, cv);
				topics[i].id = result[i];
			}
			setTransactionSuccessful();
		}finally{
			endTransaction();
		}
		return result;
	}
		
	
	/**
	 * Walks the cursor from its first row until past the last, making one Topic per row; the
	 * cursor is closed in finally, including on the early empty return.
	 */
	public List<Topic> queryTopic(DatabaseOptionInfo info){
		List<Topic> result = new ArrayList<Topic>();
		Cursor c = query(info);
		try{
			if(c.getCount() <= 0) return result;
			c.moveToFirst();
			while(!c.isAfterLast()){
				Topic topic = fromCursor(c);
				result.add(topic);
				c.moveToNext();
			}
			return result;
		}finally{
			c.close();
		}
	}
	
	public void deleteTopic(DatabaseOptionInfo info){
		delete(info);
	}
	

	
	/**
	 * Every column except id is written, so an update through these values leaves the id column as
	 * stored.
	 */
	private ContentValues convertContentValue(Topic topic) {
		ContentValues cv = new ContentValues();
		cv.put(AMILIKE,topic.getAm_i_like());
		cv.put(AUTHORUID,topic.getAuthor_uid());
		cv.put(AUTHORUNAME,topic.getAuthor_username());
		cv.put(COMMENTNUM,topic.getNum_comment());
		cv.put(CONTENT,topic.getContent());
		cv.put(GROUPID,topic.getGroupid());
		cv.put(PRAISENUM,topic.getNum_praise());
		cv.put(SUBJECT,topic.getSubject());
		cv.put(TITLE,topic.getTitle());
		cv.put(TOPICID,topic.getTopicid());
		cv.put(TOPICTYPE,topic.getTopictype());
		cv.put(TS,topic.getTs());
		return cv;
	}

	public DatabaseOptionInfo getEmptyInfo() {
		DatabaseOptionInfo info = new DatabaseOptionInfo();
		info.tableName = TABLE_NAME;
		return info;
	}
	
	private Topic fromCursor(Cursor cursor) {
		if (cursor == null || cursor.getCount() == 0) {
			return null;
		}
		Topic topic = new Topic();
		topic.setAm_i_like(getInt(cursor, AMILIKE));
		topic.setAuthor_uid(getLong(cursor, AUTHORUID));
		topic.setAuthor_username(getString(cursor, AUTHORUNAME));
		topic.setContent(getString(cursor, CONTENT));
		topic.setGroupid(getLong(cursor, GROUPID));
		topic.setId(getInt(cursor, ID));
		topic.setNum_comment(getInt(cursor, COMMENTNUM));
		topic.setNum_praise(getInt(cursor, PRAISENUM));
		topic.setSubject(getInt(cursor, SUBJECT));
		topic.setTitle(getString(cursor, TITLE));
		topic.setTopicid(getLong(cursor, TOPICID));
		topic.setTopictype(getInt(cursor, TOPICTYPE));
		topic.setTs(getLong(cursor, TS));
		return topic;
	}
	
	/**
	 * True when at least one stored topic has ts strictly below the given value; for ts = 1000 the
	 * clause is ts < ? with the single bind argument "1000".
	 */
	public boolean hasMoreTopic(long ts){
		Map<String, Pair<String, String>> values = new HashMap<String, Pair<String,String>>();
		Pair<String, String> p = new Pair<String, String>(" < ", String.valueOf(ts));
		values.put(TS, p);
		int count = execSqlCount(values);
		return count > 0;
	}
	
	/**
	 * Counts rows matching both the groupid and the topicid, joined with and.
	 */
	public boolean checkIfTopicExist(long groupid, long topicid){
		Map<String, Pair<String, String>> values = new HashMap<String, Pair<String,String>>();
		
		Pair<String, String> g = new Pair<String, String>(" = ", String.valueOf(groupid));
		values.put(GROUPID, g);
		
		Pair<String, String> t = new Pair<String, String>(" = ", String.valueOf(topicid));
		values.put(TOPICID, t);
		int count = execSqlCount(values);
		return count > 0;
	}
	
	/**
	 * Each map entry becomes "column operator ?", and its value is bound at the same index in the
	 * same loop, so placeholders and arguments stay aligned whatever order the HashMap gives its
	 * keys in. The " and " joiner follows every entry but the last: with two entries i is 0, then
	 * 1, against size 2. An empty map adds no WHERE and counts every row.
	 */
	private int execSqlCount(Map<String, Pair<String, String>> selections) {
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("SELECT COUNT(id) FROM ");
		sqlBuilder.append(TABLE_NAME);
		if (selections.size() > 0) {
			sqlBuilder.append(" WHERE ");
		}
		int i = 0;
		String[] bindArgs = new String[selections.size()];
		for (String col : selections.keySet()) {
			Pair<String, String> arg = selections.get(col);
			String operSymbol = arg.first;
			String operValue = arg.second;
			sqlBuilder.append(col).append(" ").append(operSymbol).append(" ? ");
			sqlBuilder.append(i < selections.size() - 1 ? " and " : "");
			bindArgs[i++] = operValue;
		}
		String sql = sqlBuilder.toString();
		LogUtil.d(TAG, "get count exec sql : " + sql);

		Cursor cursor = mDatabase.rawQuery(sql, bindArgs);
		int count = 0;
		try {
			// COUNT yields a single row, so count ends as that row's first column; with no row it
			// stays 0.
			while (cursor != null && cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
		} finally {
			cursor.close();
		}
		return count;
	}
	
	/**
	 * Rows are matched by the groupid and topicid pair rather than by id, and each match gets
	 * every column from convertContentValue.
	 */
	public void updateCircleById(Topic...topics){
		if(topics == null ||topics.length==0) return;
		
		try{
			beginTransaction();
			for(Topic topic:topics){
				DatabaseOptionInfo info = getEmptyInfo();
				info.whereClause = "groupid = ? "+" AND topicid =? ";
				info.selectionArgs = new String[]{String.valueOf(topic.groupid),String.valueOf(topic.topicid)};
				ContentValues cv = convertContentValue(topic);
				update(info,cv);
			}
			setTransactionSuccessful();
		}finally{
			endTransaction();
		}
	}
	
	/**
	 * Builds UPDATE topic_t SET a = ?,b = ? WHERE id = ? with the map's values bound in key order
	 * and the id bound last. bindArgs is one slot longer than the map to hold it: with two entries
	 * it has three slots and the id fills slot 2. A null or empty map returns without running
	 * anything.
	 */
	private void execSqlUpdateById(long id, Map<String, String> updateValue) {
		if (updateValue == null || updateValue.size() == 0) return;
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append(" UPDATE ");
		sqlBuilder.append(TABLE_NAME);
		sqlBuilder.append(" SET ");
		int i = 0;
		Object[] bindArgs = new Object[updateValue.size() + 1];
		for (String col : updateValue.keySet()) {
			sqlBuilder.append(i > 0 ? "," : "");
			sqlBuilder.append(col + " = ?");
			bindArgs[i++] = updateValue.get(col);
		}
		sqlBuilder.append(" WHERE ");
		sqlBuilder.append(ID + " = ? ");
		bindArgs[bindArgs.length - 1] = id;
		
		String sql = sqlBuilder.toString();
		LogUtil.d(TAG, "update exec sql : " + sql);
		mDatabase.execSQL(sql, bindArgs);
	}
}

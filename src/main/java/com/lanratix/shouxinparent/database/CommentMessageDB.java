/*
 * Persists CommentMessage records in message_comment_t in the same way the comment table is
 * handled. convertContentValue maps fields to columns for insert and update, fromCursor maps a row
 * back, and batch writes share one transaction. Status can change either through a single-column
 * UPDATE by id built in execSqlUpdateById or through a full-row update matched on groupid, topicid
 * and id. The id column is read back but never written.
 */
package com.lanratix.shouxinparent.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;
import android.util.Pair;

import com.lanratix.shouxinparent.circlemanager.CommentMessage;
import com.lanratix.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommentMessageDB extends  DatabaseOptionHelper{
	private static final String TAG = CommentMessageDB.class.getSimpleName();
	public static final String TABLE_NAME = "message_comment_t";

	public static final String ID = "id";
	public static final String TS = "ts";
	public static final String MID = "mid";
	public static final String SENDER = "sender";
	public static final String SENDER_NAME = "sender_name";
	public static final String SENDER_AVATAR = "sender_avatar";
	public static final String SENDER_NICKNAME = "sender_nickname";
	public static final String TOPICID = "topicid";
	public static final String GROUPID = "groupid";
	public static final String TOPIC_TITLE = "topic_title";
	public static final String TYPE = "type";
	public static final String COMMENT = "comment";
	public static final String IMAGE = "image";
	public static final String CONTENT = "content";
	public static final String STATUS = "status";
	
	/**
	 * Null or empty input returns null, otherwise row ids in input order, with -1 for any row
	 * SQLiteDatabase.insert rejects. An exception ends the transaction without marking it
	 * successful, which rolls back the whole batch.
	 */
	public long[] insertComment(CommentMessage... comment) {
		Log.d(TAG, "begin insert comment to database");
		long[] rowId = null;
		if (comment != null && comment.length != 0) {
			DatabaseOptionInfo info = getEmptyInfo();
			rowId = new long[comment.length];

			try {
				beginTransaction();
				for (int i = 0; i < comment.length; i++) {
					CommentMessage tmp = comment[i];
					ContentValues initialValues = convertContentValue(tmp);
					rowId[i] = insert(info, initialValues);
				}
				setTransactionSuccessful();
			} finally {
				endTransaction();
			}
		}
		return rowId;
	}


	/**
	 * Converts every queried row with fromCursor and closes the cursor on every path. No rows
	 * gives an empty list.
	 */
	public List<CommentMessage> queryComment(DatabaseOptionInfo info) {
		ArrayList<CommentMessage> comments = new ArrayList<CommentMessage>();
		Cursor cursor = query(info);
		try {
			if (cursor.getCount() <= 0) {
				return comments;
			}
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				CommentMessage comment = fromCursor(cursor);
				comments.add(comment);
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		return comments;
	}

	public void deleteComment(DatabaseOptionInfo info) {
		delete(info);
	}
	
	
	private ContentValues convertContentValue(CommentMessage topic) {
		ContentValues cv = new ContentValues();
		cv.put(TS, topic.getTs());
		cv.put(MID, topic.getMid());
		cv.put(SENDER, topic.getSender());
		cv.put(SENDER_NAME, topic.getSender_name());
		cv.put(SENDER_AVATAR, topic.getSender_avatar());
		cv.put(SENDER_NICKNAME, topic.getSender_nickname());
		cv.put(TOPICID, topic.getTopicid());
		cv.put(GROUPID, topic.getGroupid());
		cv.put(TOPIC_TITLE, topic.getTopic_title());
		cv.put(TYPE, topic.getType());
		cv.put(COMMENT, topic.getComment());
		cv.put(CONTENT, topic.getContent());
		cv.put(IMAGE, topic.getImage());
		cv.put(STATUS, topic.getStatus());
		return cv;
	}

	/**
	 * Reads the cursor's current row, so callers must have moved it onto one. type is read as a
	 * string here, while the comment table reads it as an int.
	 */
	private CommentMessage fromCursor(Cursor cursor) {	
		CommentMessage topic = null;
		if (cursor != null && cursor.getCount() != 0) {
			topic = new CommentMessage();
			
			topic.setId(getLong(cursor, ID));
			topic.setTs(getLong(cursor, TS));
			topic.setMid(getLong(cursor, MID));		
			topic.setSender(getLong(cursor, SENDER));
			topic.setSender_name(getString(cursor, SENDER_NAME));
			topic.setSender_avatar(getString(cursor, SENDER_AVATAR));
			topic.setSender_nickname(getString(cursor, SENDER_NICKNAME));
			topic.setTopicid(getLong(cursor, TOPICID));
			topic.setGroupid(getLong(cursor, GROUPID));
			topic.setTopic_title(getString(cursor, TOPIC_TITLE));
			topic.setType(getString(cursor, TYPE));
			topic.setComment(getString(cursor, COMMENT));
			topic.setImage(getString(cursor, IMAGE));
			topic.setContent(getString(cursor, CONTENT));
			topic.setStatus(getInt(cursor, STATUS));
		}
		return topic;
	}
	
	/**
	 * Joins one "column op ?" condition per entry with "and" and binds values in the same key
	 * order. An empty map counts every row.
	 */
	private int execSqlCount(Map<String, Pair<String, String>> values){
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT COUNT("+ID+") FROM ");
		sb.append(TABLE_NAME);
        if(values.size()>0){
        	sb.append(" WHERE ");
        }
        int i = 0;
        String[] selections = new String[values.size()];
        Set<String> columns = values.keySet();
        for (String column : columns) {
        	Pair<String, String> pair = values.get(column);
        	String op = pair.first;
			String value = pair.second;
			
        	sb.append(column + " " + op + " ? ");
        	sb.append(i < values.size()-1 ? " and " : "");
        	selections[i++] = value;
		}
        String execsql = sb.toString();
        LogUtil.d(TAG, "get count exec sql : " + execsql);
        Cursor cursor = mDatabase.rawQuery(execsql, selections);
        int count = 0;
        if (cursor != null){
           try{
               while (cursor.moveToNext()){   
               		count = cursor.getInt(0);
               }
           }finally{
               cursor.close();    
           }               
       }
        return count;
    }	
	
	/**
	 * Runs UPDATE ... SET ... WHERE id = ? through execSQL. selections holds the SET values
	 * followed by the id in its last slot.
	 */
	private void execSqlUpdateById(long id,	Map<String, String> values){
    	if(values == null || values.size() == 0){
    		return;
    	}
    	StringBuilder sb = new StringBuilder();
        sb.append(" UPDATE ");
        sb.append(TABLE_NAME);
        sb.append(" SET ");
                
        int i = 0;
        Object[] selections = new Object[values.size()+1];
        Set<String> columns = values.keySet();
        for (String column : columns) {
        	sb.append(column+" = ?");
        	sb.append((i > 0 ? "," : ""));
			Object value = values.get(column);
        	selections[i++] = value;
		}
        sb.append(" WHERE ");
        sb.append(ID+" = ? ");     	
    	selections[selections.length-1] = id;
    	
    	String sql = sb.toString();
    	LogUtil.d(TAG, "update exec sql : " + sql);
        mDatabase.execSQL(sql, selections);
    }
	
	/**
	 * For id 42 and status 1 this builds UPDATE message_comment_t SET status = ? WHERE id = ? and
	 * binds "1" and then 42. It is not wrapped in a transaction started here.
	 */
	public void updateCommentStatusById(long id, int status){
		Map<String, String> values = new HashMap<String, String>();
		values.put(STATUS, String.valueOf(status));
		execSqlUpdateById(id, values);
	}
	
	/**
	 * Despite the name, this writes every mapped column from each message, not only status, to the
	 * row matching its groupid, topicid and id. Messages with no matching row are skipped
	 * silently, and all updates share one transaction.
	 */
	public void updateCommentStatusById(CommentMessage... comment){
		if (comment != null && comment.length != 0) {
			try {
				beginTransaction();
				for (int i = 0; i < comment.length; i++) {
					CommentMessage tmp = comment[i];
					DatabaseOptionInfo info = getEmptyInfo();
					info.whereClause = GROUPID + " = ?  AND " + TOPICID + " =? AND " + ID + " =? ";
					info.selectionArgs = new String[] { String.valueOf(tmp.groupid), String.valueOf(tmp.topicid), String.valueOf(tmp.getId()) };
					ContentValues initialValues = convertContentValue(tmp);
					update(info, initialValues);
				}
				setTransactionSuccessful();
			} finally {
				endTransaction();
			}
		}
	}
		
	/**
	 * Only the table name is set, so a delete or query with this info unchanged covers the whole
	 * table.
	 */
	public DatabaseOptionInfo getEmptyInfo() {
		DatabaseOptionInfo info = new DatabaseOptionInfo();
		info.tableName = TABLE_NAME;
		return info;
	}
	
	
}

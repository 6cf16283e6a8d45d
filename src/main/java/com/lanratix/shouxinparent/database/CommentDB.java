/*
 * Stores and reads Comment records in the comment_t table of the shared account database held by
 * DatabaseOptionHelper. Writes go through convertContentValue, which maps each Comment field to a
 * column. Reads go through fromCursor, which maps a row back, and the id column is read but never
 * written by these methods. Batch inserts and updates each run inside one transaction. The
 * existence checks describe their filters as column, operator and value, and execSqlCount turns
 * those into a COUNT query.
 */
package com.lanratix.shouxinparent.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;
import android.util.Pair;

import com.lanratix.shouxinparent.circlemanager.Comment;
import com.lanratix.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommentDB extends  DatabaseOptionHelper{
	private static final String TAG = CommentDB.class.getSimpleName();
	public static final String TABLE_NAME = "comment_t";


	public static final String ID = "id";
	public static final String COMMENT = "comment";
	public static final String GROUPID = "groupid";
	public static final String REPLYTO = "replyto";
	public static final String REPLYTO_USERNAME = "replyto_username";
	public static final String TIMESTAMP = "timestamp";
	public static final String TOPICID = "topicid";
	public static final String TYPE = "type";
	public static final String UID = "uid";
	public static final String USERNAME = "username";

	
	/**
	 * Returns null when given no comments, otherwise one row id per comment in input order.
	 * SQLiteDatabase.insert reports a rejected row as -1 instead of throwing, so such a row
	 * appears as -1 in the array while the rest still commit.
	 */
	public long[] insertComment(Comment... comment) {
		Log.d(TAG, "begin insert comment to database");
		long[] rowId = null;
		if (comment != null && comment.length != 0) {
			DatabaseOptionInfo info = getEmptyInfo();
			rowId = new long[comment.length];

			try {
				beginTransaction();
				for (int i = 0; i < comment.length; i++) {
					Comment tmp = comment[i];
					ContentValues initialValues = convertContentValue(tmp);
					rowId[i] = insert(info, initialValues);
				}
				setTransactionSuccessful();
			} finally {
				// endTransaction commits only if setTransactionSuccessful was reached, so an
				// exception in the loop discards every insert already made in this batch.
				endTransaction();
			}
		}
		return rowId;
	}


	/**
	 * Converts every row the query returns with fromCursor. No rows gives an empty list, and the
	 * finally block closes the cursor on the early return too.
	 */
	public List<Comment> queryComment(DatabaseOptionInfo info) {
		ArrayList<Comment> comments = new ArrayList<Comment>();
		Cursor cursor = query(info);
		try {
			if (cursor.getCount() <= 0) {
				return comments;
			}
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Comment comment = fromCursor(cursor);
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
	
	
	private ContentValues convertContentValue(Comment topic) {
		ContentValues cv = new ContentValues();
		cv.put(COMMENT, topic.getComment());
		cv.put(GROUPID, topic.getGroupid());
		cv.put(REPLYTO, topic.getReplyto());
		cv.put(REPLYTO_USERNAME, topic.getReplyto_username());
		cv.put(TIMESTAMP, topic.getTimestamp());
		cv.put(TOPICID, topic.getTopicid());
		cv.put(TYPE, topic.getType());
		cv.put(UID, topic.getUid());
		cv.put(USERNAME, topic.getUsername());
		return cv;
	}

	/**
	 * Reads whichever row the cursor is on; the count check only rejects an empty cursor and does
	 * not position it, so callers must move onto a row first. Returns null for a null or empty
	 * cursor.
	 */
	private Comment fromCursor(Cursor cursor) {	
		Comment comment = null;
		if (cursor != null && cursor.getCount() != 0) {
			comment = new Comment();
			
			comment.setComment(getString(cursor, COMMENT));
			comment.setGroupid(getLong(cursor, GROUPID));
			comment.setId(getInt(cursor,ID));		
			comment.setReplyto(getLong(cursor, REPLYTO));
			comment.setReplyto_username(getString(cursor, REPLYTO_USERNAME));
			comment.setTimestamp(getLong(cursor, TIMESTAMP));
			comment.setTopicid(getLong(cursor, TOPICID));
			comment.setType(getInt(cursor, TYPE));
			comment.setUid(getLong(cursor, UID));
			comment.setUsername(getString(cursor, USERNAME));
		}
		return comment;
	}
	
	/**
	 * True when at least one row has exactly this type and both a groupid and a timestamp strictly
	 * below the arguments; for groupid 50, timestamp 1000 and type 1 it counts rows with type = 1,
	 * groupid < 50 and timestamp < 1000.
	 */
	public boolean hasMoreComment(long groupid, long timestamp, int type){
		Map<String, Pair<String, String>> values = new HashMap<String, Pair<String, String>>();
		Pair<String, String> pair_type = new Pair<String, String>(" = ", String.valueOf(type));
		Pair<String, String> pair_groupid = new Pair<String, String>(" < ", String.valueOf(groupid));
		Pair<String, String> pair_timestamp = new Pair<String, String>(" < ", String.valueOf(timestamp));

		values.put(TYPE, pair_type);
		values.put(GROUPID, pair_groupid);
		values.put(TIMESTAMP, pair_timestamp);
		
		int count = execSqlCount(values);
		return count > 0;	
	}
	
	
	/**
	 * Builds SELECT COUNT(id) with one "column op ?" condition per map entry. Placeholders follow
	 * the HashMap's key order, and selections is filled in that same loop, so each value stays
	 * bound to its own column whatever that order is. An empty map adds no WHERE and counts every
	 * row.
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
        	// "and" goes only between conditions: with three entries i runs 0, 1, 2 and only the
        	// third gets none.
        	sb.append(i < values.size()-1 ? " and " : "");
        	selections[i++] = value;
		}
        String execsql = sb.toString();
        LogUtil.d(TAG, "get count exec sql : " + execsql);
        Cursor cursor = mDatabase.rawQuery(execsql, selections);
        int count = 0;
        if (cursor != null){
           try{
               // COUNT yields a single row, so this reads it once; count stays 0 if the cursor is
               // null.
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
	 * Each comment's row is located by groupid, topicid and id together, and all mapped columns
	 * are overwritten from the object. A comment that matches no row changes nothing and raises no
	 * error, and all updates share one transaction.
	 */
	public void updateCommentById(Comment... comment){
		if (comment != null && comment.length != 0) {
			try {
				beginTransaction();
				for (int i = 0; i < comment.length; i++) {
					Comment tmp = comment[i];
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
	 * Fills selections with one value per SET column and keeps the final slot for the id bound to
	 * the WHERE clause; a null or empty map returns without touching the database.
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
	 * True if this uid already has a row of the same type on the same topic; the comment text is
	 * not compared.
	 */
	public boolean hasAlreadyPraised (Comment comment){
		Map<String, Pair<String, String>> values = new HashMap<String, Pair<String, String>>();
		Pair<String, String> pair_type = new Pair<String, String>(" = ", String.valueOf(comment.type));
		Pair<String, String> pair_uid = new Pair<String, String>(" = ", String.valueOf(comment.uid));
		Pair<String, String> pair_topicid = new Pair<String, String>(" = ", String.valueOf(comment.topicid));

		values.put(TYPE, pair_type);
		values.put(UID, pair_uid);
		values.put(TOPICID, pair_topicid);
		
		int count = execSqlCount(values);
		return count > 0;	
	}
	
	/**
	 * True if this uid already has a row with exactly this text on this topic, whatever its type.
	 */
	public boolean hasAlreadyCommented (Comment comment){
		Map<String, Pair<String, String>> values = new HashMap<String, Pair<String, String>>();
		Pair<String, String> pair_comment= new Pair<String, String>(" = ", String.valueOf(comment.comment));
		Pair<String, String> pair_uid = new Pair<String, String>(" = ", String.valueOf(comment.uid));
		Pair<String, String> pair_topicid = new Pair<String, String>(" = ", String.valueOf(comment.topicid));

		values.put(COMMENT, pair_comment);
		values.put(UID, pair_uid);
		values.put(TOPICID, pair_topicid);
		
		int count = execSqlCount(values);
		return count > 0;	
	}
	
	/**
	 * Only the table name is set. Passing this info unchanged to deleteComment has no whereClause,
	 * so every row in the table is deleted.
	 */
	public DatabaseOptionInfo getEmptyInfo() {
		DatabaseOptionInfo info = new DatabaseOptionInfo();
		info.tableName = TABLE_NAME;
		return info;
	}
	
	
}

/*
 * Persists TopicExt records in topic_ext_t, packing three recommendation booleans into one integer
 * column on write and unpacking them on read. Insert and update calls each run inside one
 * transaction. Query and delete take caller-built criteria that start from getEmptyInfo.
 */
package com.lanratix.shouxinparent.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.lanratix.shouxinparent.circlemanager.TopicExt;

import java.util.ArrayList;
import java.util.List;

public class TopicExtDB extends DatabaseOptionHelper {

	private static final String     TAG        = TopicExtDB.class.getSimpleName();
	
	public static final String TABLE_NAME         = "topic_ext_t";
    public static final String ID                   = "id";
    public static final String TOPICID = "topicid";
    public static final String GROUPID = "groupid";
    public static final String AWARDS = "awards";
    public static final String RECOMMEND_FLAGS = "recommend_flags";
    public static final String RECOMMENDED = "recommended";
    public static final String EDITABLE = "editable";
	
	
	/**
	 * 插入topic_ext
	 * @param topics
	 * @return id集合
	 */
	public long[] insertTopicExt(TopicExt... topics){
		// Returns insert results in input order; null or empty input returns null.
		Log.d(TAG,"begin insert topic_ext to database");
		if(topics == null || topics.length==0) return null;
	
		DatabaseOptionInfo info = getEmptyInfo();
		long[] result = new long[topics.length];
		try{
			beginTransaction();
			for(int i=0;i<topics.length; i++){
				// convertContentValue includes id, so the object's own id value is written into
				// the id column of the new row.
				ContentValues cv = convertContentValue(topics[i]);
				result[i]=insert(info, cv);
			}
			setTransactionSuccessful();
		}finally{
			endTransaction();
		}
		return result;
	}
		
	public List<TopicExt> queryTopicExt(DatabaseOptionInfo info){
		List<TopicExt> result = new ArrayList<TopicExt>();
		Cursor c = query(info);
		try{
			if(c.getCount() <= 0) return result;
			c.moveToFirst();
			while(!c.isAfterLast()){
				TopicExt topic = fromCursor(c);
				result.add(topic);
				c.moveToNext();
			}
			return result;
		}finally{
			c.close();
		}
	}
	
	public void deleteTopicExt(DatabaseOptionInfo info){
		delete(info);
	}
	

	
	private ContentValues convertContentValue(TopicExt topic) {
		ContentValues cv = new ContentValues();
		cv.put(ID, topic.id);
		cv.put(TOPICID, topic.topicid);
		cv.put(GROUPID, topic.groupid);
		cv.put(AWARDS, topic.awards);
		
		// bit 1: homepage, bit 2: upper group, bit 4: groups
		int flags = 0;
		if(topic.recommendToHomepage) {
			flags = flags | 1;
		}
		if(topic.recommendToUpGroup) {
			flags = flags | 2;
		}
		if(topic.recommendToGroups) {
			flags = flags | 4;
		}
		cv.put(RECOMMEND_FLAGS, flags);
		
		cv.put(RECOMMENDED, topic.recommended);
		cv.put(EDITABLE, topic.editable);
		return cv;
	}

	public DatabaseOptionInfo getEmptyInfo() {
		DatabaseOptionInfo info = new DatabaseOptionInfo();
		info.tableName = TABLE_NAME;
		return info;
	}

	
	/**
	 * Reads the current row only; returns null for a null or empty cursor.
	 */
	private TopicExt fromCursor(Cursor cursor) {
		if (cursor == null || cursor.getCount() == 0) {
			return null;
		}
		
		TopicExt topic = new TopicExt();
		topic.id = getLong(cursor, ID);
		topic.topicid = getInt(cursor, TOPICID);
		topic.groupid = getInt(cursor, GROUPID);
		topic.awards = getBoolean(cursor, AWARDS);
		
		// Reading back 5: 5 & 1 = 1 and 5 & 4 = 4 are above zero while 5 & 2 = 0 is not, so
		// homepage and groups come back true and upper group false.
		int flags = getInt(cursor, RECOMMEND_FLAGS);
		topic.recommendToHomepage = (flags & 1) > 0;
		topic.recommendToUpGroup = (flags & 2) > 0;
		topic.recommendToGroups = (flags & 4) > 0;
		
		topic.recommended = getBoolean(cursor, RECOMMENDED);
		topic.editable = getBoolean(cursor, EDITABLE);
		
		return topic;
	}
	
	
	/**
	 * Matches each row by the object's id; because id is also among the written values, it is
	 * rewritten with the same value.
	 */
	public void updateTopicExtById(TopicExt...topics){
		if(topics == null ||topics.length==0) return;
		
		try{
			beginTransaction();
			for(TopicExt topic:topics){
				DatabaseOptionInfo info = getEmptyInfo();
				info.whereClause = ID+" = ?";
				info.selectionArgs = new String[]{String.valueOf(topic.id)};
				ContentValues cv = convertContentValue(topic);
				update(info,cv);
			}
			setTransactionSuccessful();
		}finally{
			endTransaction();
		}
	}

}

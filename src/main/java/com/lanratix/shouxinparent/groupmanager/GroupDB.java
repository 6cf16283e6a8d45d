/*
 * Maps Group objects to and from rows of message_group_t through the DatabaseOptionHelper base,
 * whose query, insert, update and transaction calls it relies on. Reads go through fromCursor and
 * writes through group2cv, so the two must cover the same columns; neither carries the member
 * list. Each method starts its DatabaseOptionInfo from getEmptyInfo, which fixes the table name,
 * then adds a where clause on the group JID where needed. Batch inserts and updates run in one
 * transaction that is marked successful only after the whole loop finishes without an exception.
 */
package com.lanratix.shouxinparent.groupmanager;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.lanratix.shouxinparent.database.DatabaseOptionHelper;
import com.lanratix.shouxinparent.database.DatabaseOptionInfo;
import com.lanratix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 群组消息表
 */
public class GroupDB extends DatabaseOptionHelper{
	
	private static final String TAG = GroupDB.class.getSimpleName();
	
	public static final String ID = "id";
	public static final String OWNER_JID = "owner";
	public static final String LAST_MSG_ID = "lastmsg";
	public static final String GROUP_JID = "group_jid";
	public static final String MODIFED_DATE = "modified_date";
	public static final String CREATED_DATE = "created_date";
	public static final String TABLE_NAME = "message_group_t";
	//群组名字
	public static final String GROUP_NAME = "group_name";
	//群头像
	public static final String GROUP_AVATAR = "group_avatar";
	//群JID的前缀部分
	public static final String G_UNAME = "g_uname";
	
	
	
	//查询
	public List<Group> queryGroups(DatabaseOptionInfo optionInfo){
		ArrayList<Group> rsList = new ArrayList<Group>();
		Cursor cursor = query(optionInfo);
		try{
			// An empty result returns an empty list; the finally block still closes the cursor.
			if(cursor.getCount()<=0){
				return rsList;
			}
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				Group group = fromCursor(cursor);
				// Inserting at index 0 reverses cursor order, e.g. rows A, B, C come back as [C,
				// B, A].
				rsList.add(0, group);
				cursor.moveToNext();
			}
		}finally{
			cursor.close();
		}
		return rsList;
	}
	
	//根据jid查询Group
	public Group getGroupByJId(String gJid){
		DatabaseOptionInfo optionInfo = getEmptyInfo();
		StringBuilder whereClause = new StringBuilder();
		// The JID is bound as a parameter rather than written into the clause text.
		whereClause.append(GROUP_JID).append(" = ? ");
		optionInfo.whereClause = whereClause.toString();
		optionInfo.selectionArgs = new String[]{gJid};
		Cursor cursor = query(optionInfo);
		
		try{
			// No match gives null; if several rows share the JID, only the first is read.
			if(cursor.getCount()<=0){
				return null;
			}
			cursor.moveToFirst();
			Group group = fromCursor(cursor);
			return group;
		}finally{
			cursor.close();
		}
	}
	
	//插入
	public long[] insertGroup(Group... groups){
		Log.d(TAG, "begin insermsg to database");
		long[] rt = null;
		// Null or empty input returns null, not an empty array, so callers must check for null.
		if(groups==null || groups.length==0){
			return rt;
		}
		DatabaseOptionInfo optionInfo = getEmptyInfo();
		rt = new long[groups.length];
		ContentValues values;
		try{
			beginTransaction();
			for(int i=0; i<groups.length; i++){
				values = group2cv(groups[i]);
				// Each slot of rt holds what insert returned for the group at the same index.
				rt[i] = insert(optionInfo, values);
			}
			setTransactionSuccessful();
		}finally{
			// Runs even when an insert throws, so a failed batch ends without being marked
			// successful.
			endTransaction();
		}
		return rt;
	}
	
	public DatabaseOptionInfo getEmptyInfo(){
		DatabaseOptionInfo optionInfo = new DatabaseOptionInfo();
		optionInfo.tableName = TABLE_NAME;
		return optionInfo;
	}	
	
	
	//以群JId为键更新
	public  void updateGroup(Group... groups){
		if(groups==null || groups.length==0){
			return;
		}
		try{
			beginTransaction();
			for(Group group : groups){
				DatabaseOptionInfo optionInfo = getEmptyInfo();
				StringBuilder whereClause = new StringBuilder();
				whereClause.append(GROUP_JID).append(" = ? ");
				optionInfo.whereClause = whereClause.toString();
				// String.valueOf turns a null JID into the text "null", so such a group matches
				// only a row whose JID is that text.
				optionInfo.selectionArgs = new String[]{String.valueOf(group.getGroupJID())};	
				// Every mapped column is overwritten from the object, including the JID and both
				// dates.
				ContentValues values = group2cv(group);
				update(optionInfo, values);
			}
			setTransactionSuccessful();
		}finally{
			endTransaction();
		}
	}
	
	
	private Group fromCursor(Cursor cursor){
		Group grp = new Group();
		// Columns are looked up by name for each row, so the query's projection must include all
		// nine columns.
		grp.setId(cursor.getLong(cursor.getColumnIndex(ID)));
		grp.setGroupJID(cursor.getString(cursor.getColumnIndex(GROUP_JID)));
		grp.setLastMsgID(cursor.getLong(cursor.getColumnIndex(LAST_MSG_ID)));
		grp.setGroupName(cursor.getString(cursor.getColumnIndex(GROUP_NAME)));
		grp.setModifedDate(cursor.getLong(cursor.getColumnIndex(MODIFED_DATE)));
		grp.setCreatedDate(cursor.getLong(cursor.getColumnIndex(CREATED_DATE)));
		grp.setOwnerJID(cursor.getString(cursor.getColumnIndex(OWNER_JID)));
		grp.setGroupAvatar(cursor.getString(cursor.getColumnIndex(GROUP_AVATAR)));
		grp.setgUname(cursor.getString(cursor.getColumnIndex(G_UNAME)));
		return grp;
	}
	
	private ContentValues group2cv(Group group) {
		ContentValues cv = new ContentValues();
		cv.put(GROUP_JID, group.getGroupJID());
		cv.put(GROUP_NAME, group.getGroupName());
		cv.put(GROUP_AVATAR, group.getGroupAvatar());
		cv.put(LAST_MSG_ID, group.getLastMsgID());
		cv.put(OWNER_JID, group.getOwnerJID());
		cv.put(G_UNAME, group.getgUname());
		cv.put(MODIFED_DATE, group.getModifedDate());
		cv.put(CREATED_DATE, group.getCreatedDate());
		return cv;
	}
	
	/**
	 * 按id更新给定的列，列名为键，新值为值。
	 */
	private void execSqlUpdateById(long id, Map<String, String> params){
		// A null or empty map issues no statement.
		if(params == null || params.size()==0){
			return;
		}
		StringBuilder sql = new StringBuilder();
		sql.append(" UPDATE ");
		sql.append(TABLE_NAME);
		sql.append(" SET ");
		// One slot per column plus one for the id; e.g. two columns give three slots, matching
		// "UPDATE message_group_t SET a = ?,b = ? WHERE id = ?" with the id last.
		Object[] params2 = new Object[params.size()+1];
		int index = 0;
		// Keys go into the SQL text as column names while values are bound, and both follow the
		// same loop so placeholders and values line up.
		for(String key : params.keySet()){
			sql.append(index>0? "," : "");
			sql.append(key + " = ?");
			params2[index++] = params.get(key);
		}
		sql.append(" WHERE ");
		sql.append(ID + " = ? ");
		params2[params2.length-1] = id;
		String sqlStr = sql.toString();
		LogUtil.d(TAG, "update exec sql : "+sqlStr);
		mDatabase.execSQL(sqlStr, params2);
	}
}

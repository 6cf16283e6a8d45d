/*
 * Stores chat messages in the message_t table, mapping each AlravanMsg field to a column on write
 * and back on read, using operations inherited from DatabaseOptionHelper. Batch inserts, batch
 * updates and the per-user read update each run inside one transaction, so an exception thrown
 * mid-loop rolls the whole batch back. Single-field updates and row counts instead build raw SQL
 * with bound "?" arguments through execSqlUpdateById and execSqlCount. getEmptyInfo supplies the
 * starting DatabaseOptionInfo for each operation, with only the table name set, and callers add
 * the where clause and arguments. convertContentValue and fromCursor must list the same columns,
 * or a written field will not come back on read.
 */
package com.lanratix.shouxinparent.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;
import android.util.Pair;

import com.lanratix.shouxinparent.httpmsg.data.AlravanMsg;
import com.lanratix.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageDB extends DatabaseOptionHelper{
	/**
	 * Used both by getEmptyInfo for the inherited helpers and directly in the raw SQL strings
	 * below, so all paths hit the same table.
	 */
	public static final String TABLE_NAME = "message_t";
	private static final String TAG = MessageDB.class.getSimpleName();


	/**
	 * Read back by fromCursor and used as the key for updates, but never put by
	 * convertContentValue, so inserts and full-row updates never write it.
	 */
	public static final String ID = "id";
	public static final String MSG_TYPE = "msgType";  //消息类型
	public static final String MSG_SERVER_ID = "msgServerID";  //服务端消息ID
	public static final String JID = "jid";
	public static final String BELONG = "belong";
	public static final String UNAME = "uname";
	public static final String FLAG = "flag";
	public static final String STATUS = "status";
	public static final String IS_READED = "isReaded";
	public static final String MSG_TEXT = "msgText";
	public static final String JSON_TEXT = "jsonText";
	public static final String LOCAL_FILE_PATH = "localFilePath";  //本地文件URL
	public static final String CONTENTTYPE  = "contentType";// 消息内容格式
	public static final String CREATE_TIME = "createTime";
	public static final String ORIGINAL_TIME = "originalTime";
	public static final String SYS_TAG = "sysTag";
	
	/**
	 * 批量保存消息，返回保存的消息的ID
	 * @param messages 可变参数
	 * @return 保存的消息ID数组
	 */
	public long[] insertMsg(AlravanMsg... messages) {
        Log.d(TAG, "begin insermsg to database");
        
        long result[] = null;
        
        // A null or empty batch returns null rather than an empty array, so callers must check
        // before indexing.
        if (messages == null || messages.length == 0) {
            return null;
        }
        
        // One info is shared by every insert because it only carries the table name.
        DatabaseOptionInfo info = getEmptyInfo();
        result = new long[messages.length];
        try {
            // If convertContentValue or insert throws, setTransactionSuccessful is skipped and
            // endTransaction in the finally block rolls back every row inserted so far.
            beginTransaction();
            for (int i=0; i<messages.length; i++) {
            	AlravanMsg msg = messages[i];
                ContentValues value = convertContentValue(msg);
                // Slot i holds insert's result for messages[i], so callers can match results to
                // inputs by position.
                result[i] = insert(info, value);
            }
            setTransactionSuccessful();
            
        } finally {
            endTransaction();
        }
        
		return result;
	}
	
	/**
	 * 根据查询条件，得到FanxerMsg列表
	 * @param info 查询条件信息
	 * @return 消息列表
	 */
	public List<AlravanMsg> queryMessage(DatabaseOptionInfo info) {
		// An empty list, never null, is returned when nothing matches.
		List<AlravanMsg> list = new ArrayList<AlravanMsg>();

		Cursor cursor = query(info);
		try {
			if (cursor.getCount() <= 0) {
				return list;
			}

			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				AlravanMsg msg = fromCursor(cursor);
				// Inserting at index 0 reverses the cursor order: rows read as A, B, C come back
				// as C, B, A.
				list.add(0, msg);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 根据查询条件，删除记录
	 * @param info 查询条件
	 */
	public void deleteMessage(DatabaseOptionInfo info) {
		delete(info);
	}
	
	/**
	 * 根据消息ID来更新指定的消息
	 * @param msgs
	 */
	public void updateMessageById(AlravanMsg... msgs) {
	    
	    if (msgs == null || msgs.length == 0) {
	        return ;
	    }
	    
	    try {
	        beginTransaction();
	        
	        for (AlravanMsg msg : msgs) {
	            // A fresh info is built for each message because the where argument differs per
	            // message.
	            DatabaseOptionInfo info = getEmptyInfo();
	            info.whereClause = ID + " = ? ";
	            info.selectionArgs = new String[]{String.valueOf(msg.getMsgID())};
	            
	            // Every column except ID is rewritten from msg, so msg must hold its full current
	            // state and not only the changed fields.
	            ContentValues value = convertContentValue(msg);
	            update(info, value);
	        }
	        
	        setTransactionSuccessful();
	        
	    } finally {
	        endTransaction();
	    }
	}
	
	/**
	 * 把FanxerMsg对象转化成ContentValues
	 * @param msg AlravanMsg对象
	 * @return ContentValues对象
	 */
	private ContentValues convertContentValue(AlravanMsg msg) {
		// Keys are the column-name constants, so renaming a column means changing both this method
		// and fromCursor.
		ContentValues value = new ContentValues();
		
		value.put(MSG_TYPE, msg.getMsgType());                     //消息类型
		value.put(MSG_SERVER_ID, msg.getMsgServerID());
		value.put(JID, msg.getJid());                              //好友JID
		value.put(BELONG, msg.getBelong());                        //用户所属UID
		value.put(UNAME, msg.getUname());                          //好友用户名
		value.put(FLAG, msg.getFlag());                            //消息标记
		value.put(STATUS, msg.getStatus());                        //消息状态
		value.put(IS_READED, msg.getIsReaded());
		value.put(MSG_TEXT, msg.getMsgText());
		value.put(JSON_TEXT, msg.getJsonText());                   //一些关于消息的结构化数据
		value.put(LOCAL_FILE_PATH, msg.getLocalFilePath());
		value.put(CONTENTTYPE, msg.getContentType());
		value.put(CREATE_TIME, msg.getCreateTime());
		value.put(ORIGINAL_TIME, msg.getOriginalTime());
		value.put(SYS_TAG, msg.getSysTag());
		return value;
	}
	
	@Override
	public DatabaseOptionInfo getEmptyInfo() {
		// Overridden so every inherited operation that starts from this info targets message_t.
		DatabaseOptionInfo info = new DatabaseOptionInfo();
		info.tableName = TABLE_NAME;
		
		return info;
	}
	
	/**
	 * 从Cursor中构造FanxerMsg对象
	 * @param cursor Cursor对象
	 * @return AlravanMsg对象
	 */
	private AlravanMsg fromCursor(Cursor cursor) {

		// Returns null for an empty cursor; queryMessage checks the count first, so it never adds
		// null to its list.
		if (cursor == null || cursor.getCount() == 0) {
			return null;
		}

		AlravanMsg msg = new AlravanMsg();
		msg.setMsgID(getLong(cursor, ID));
		msg.setBelong(getString(cursor, BELONG));
		msg.setContentType(getInt(cursor, CONTENTTYPE));
		msg.setCreateTime(getLong(cursor, CREATE_TIME));
		msg.setFlag(getInt(cursor, FLAG));
		msg.setIsReaded(getInt(cursor, IS_READED));
		msg.setJid(getString(cursor, JID));
		msg.setJsonText(getString(cursor, JSON_TEXT));
		msg.setLocalFilePath(getString(cursor, LOCAL_FILE_PATH));
		msg.setMsgServerID(getLong(cursor, MSG_SERVER_ID));
		msg.setMsgText(getString(cursor, MSG_TEXT));
		msg.setMsgType(getInt(cursor, MSG_TYPE));
		msg.setOriginalTime(getLong(cursor, ORIGINAL_TIME));
		msg.setStatus(getInt(cursor, STATUS));
		msg.setSysTag(getString(cursor, SYS_TAG));
		msg.setUname(getString(cursor, UNAME));
		return msg;
	}
	
	
	/**
	 * 根据msgId更新消息的发送状态
	 * @param msgId 消息ID
	 * @param newStatus 要更新到的消息状态
	 */
	public void updateStatusById(long msgId, int newStatus) {
		// The new status is bound as text. For example, updateStatusById(7, 2) runs "UPDATE
		// message_t SET status = ? WHERE id = ?" with arguments "2" and 7.
		Map<String, String> param = new HashMap<String, String>();
		param.put(STATUS, String.valueOf(newStatus));
		execSqlUpdateById(msgId, param);
	}
	
	public void updateAttachmentUrl(long msgId, String url) {
		Map<String, String> param = new HashMap<String, String>();
		// The url is stored in the local file path column, the same one convertContentValue fills
		// from getLocalFilePath.
		param.put(LOCAL_FILE_PATH, url);
		execSqlUpdateById(msgId, param);
	}
	
	public void updateMessageReadStatus(long msgId, int newStatus) {
		Map<String, String> param = new HashMap<String, String>();
		param.put(IS_READED, String.valueOf(newStatus));
		execSqlUpdateById(msgId, param);
	}
	
	/**
	 * Sets the read flag on every message whose uname matches, in a single update inside a
	 * transaction.
	 */
	public void updateMessageReadStatus(String uname, int newStatus) {
		
		try {
			beginTransaction();
            DatabaseOptionInfo info = getEmptyInfo();
            info.whereClause = UNAME + " = ? ";
            // String.valueOf turns a null uname into the text "null", which matches only rows
            // holding that literal text.
            info.selectionArgs = new String[]{String.valueOf(uname)};
            ContentValues value = new ContentValues();
            value.put(IS_READED, newStatus);

            // update returns the number of changed rows; both branches only log, so zero matches
            // is not treated as an error.
            if(update(info, value) > 0) {
            	Log.e("fffffffffffffffffffffffffffffff", "ddddddddddddddddddddddddd");
            }else {
            	Log.e("xxxxxxxxxxxxxxxxxxxxxxxxxxx", "ssssssssssssssssssssssssssssss");
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
	}
	
	/**
	 * True when any message of any type has a createTime strictly below ts. For example, with ts =
	 * 1000 a row created at 999 counts but one at 1000 does not.
	 */
	public boolean hasMoreMessage(long ts) {
		Map<String, Pair<String, String>> param = new HashMap<String, Pair<String,String>>();
		Pair<String, String> pair = new Pair<String, String>(" < ", String.valueOf(ts));
		param.put(CREATE_TIME, pair);
		int rowCount = execSqlCount(param);
		
		return rowCount > 0;
	}
	
	/**
	 * Counts by selecting every unread row and taking the cursor's row count; the int count is
	 * widened to long on return.
	 */
	public long getUnreadMessageCount() {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("SELECT * FROM ").append(TABLE_NAME)
			.append(" WHERE ")
			.append(IS_READED)
			.append(" = ")
			.append(String.valueOf(AlravanMsg.UNREADED));

		String execSql = sBuilder.toString();
        Log.d(TAG, "get count exec sql : " + execSql);
        
		Cursor cursor = mDatabase.rawQuery(execSql, null);
		int rowCount = 0;
		try {
            rowCount = cursor.getCount();
		}finally {
            cursor.close();
        }
		Log.d(TAG, "get unread msg count: " + rowCount);
		return rowCount;
	}
	
	
	/**
	 * Each map entry becomes "column operator ?" with its value bound at the same index. For
	 * example, {createTime: (" < ", "500")} gives "SELECT COUNT(id) FROM message_t WHERE
	 * createTime  <  ? " with the single argument "500".
	 */
	private int execSqlCount(Map<String, Pair<String, String>> param) {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("SELECT COUNT(")
            .append(ID)
            .append(") FROM ")
            .append(TABLE_NAME);
        if (param.size() > 0) {
            sBuilder.append(" WHERE ");
        }

        String[] selectionArgs = new String[param.size()];
        int i = 0;
        for (String colName : param.keySet()) {
            Pair<String, String> pair = param.get(colName);
            
            String opreSign = pair.first;
            String value = pair.second;
            sBuilder.append(colName + " ").append(opreSign).append(" ? ");
            // Adds " and " between conditions and nothing after the last, so two entries give "a <
            // ? and b = ?". HashMap order decides which comes first, but the arguments are filled
            // in the same loop, so they stay aligned.
            sBuilder.append((i < param.size() - 1) ? " and " : ""); //最后一个置为空

            selectionArgs[i++] = value;
        }
        
        String execSql = sBuilder.toString();
        LogUtil.d(TAG, "get count exec sql : " + execSql);
        
        Cursor cursor = mDatabase.rawQuery(execSql, selectionArgs);
        int result = 0;
        try {
            if (cursor !=null) {
                // COUNT returns one row, so the loop reads that single value and the result stays
                // 0 if no row comes back.
                while (cursor.moveToNext()) {
                    result = cursor.getInt(0);
                }
            }
        } finally {
            cursor.close();
        }
        
        return result;
    }
	
	private void execSqlUpdateById(long msgId, Map<String, String> param) {
        // A null or empty map returns without touching the database.
        if (param == null || param.size() == 0) {
            return ;
        }
        
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(" UPDATE ")
            .append(TABLE_NAME)
            .append(" SET ");
        
        // One slot per column value plus one extra at the end for the id in the WHERE clause.
        Object[] bindArgs = new Object[param.size() + 1];
        int i = 0;
        for (String colName : param.keySet()) {//update p set p.name =? ,p.age=?
            sBuilder.append(colName + " = ?");
            
            sBuilder.append(i > 0 ? "," : "");  //第一个，置为空
            
            bindArgs[i++] = param.get(colName);
        }
        
        sBuilder.append(" WHERE ")
            .append(ID).append(" = ? ");
        
        // The id goes last to match the final "?" after WHERE.
        bindArgs[bindArgs.length - 1] = msgId;  //最后一个
        
        String execSql = sBuilder.toString();
        LogUtil.d(TAG, "update exec sql : " + execSql);
        
        // execSQL returns nothing, so callers cannot tell whether any row matched msgId.
        mDatabase.execSQL(execSql, bindArgs);
    }
	
	/**
	 * Same test as hasMoreMessage but limited to group messages: both conditions must hold,
	 * createTime below ts and msgType equal to TYPE_GROUP.
	 */
	public boolean hasMoreGroupMessage(long ts) {
		Map<String, Pair<String, String>> param = new HashMap<String, Pair<String,String>>();
		Pair<String, String> pair = new Pair<String, String>(" < ", String.valueOf(ts));
		// 群组消息类型
		Pair<String, String> pair2 = new Pair<String, String>(" = ", String.valueOf(AlravanMsg.TYPE_GROUP));
		param.put(CREATE_TIME, pair);
		param.put(MSG_TYPE, pair2);
		int rowCount = execSqlCount(param);
		
		return rowCount > 0;
	}
	
}

/*
 * Maps chat session objects to rows of the direct_session_t table and back, using the insert,
 * update and query helpers it inherits. Writes go through convertContentValue and reads go through
 * fromCursor, so both must stay in step with the column constants. Batch inserts and batch updates
 * each run in one transaction. That transaction is begun, marked successful and ended in a finally
 * block, so a batch that throws partway leaves none of its rows written.
 */
package com.lanratix.shouxinparent.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.lanratix.shouxinparent.httpmsg.data.ChatSession;

import java.util.ArrayList;
import java.util.List;

public class DirectSessionDB extends DatabaseOptionHelper{

	public static final String TABLE_NAME = "direct_session_t";
	
	//identify
	public static final String ID = "id";
	public static final String JID = "jid";
	public static final String UNAME = "uname";
	//info
	public static final String MSG_TYPE = "msgType";
	public static final String NICK_NAME = "nickName";
	public static final String ICON_URL = "icon";
	public static final String LAST_MSG = "lastMsg";
	public static final String LAST_MODIFIED = "lastModified";
	
	private static final String TAG = DirectSessionDB.class.getSimpleName();
	
	
	/**
	 * Returns null for a null or empty argument. Otherwise ids[i] holds the row id that the insert
	 * helper returned for msgs[i].
	 */
	public long[] insertSession(ChatSession... msgs) {
		long[] ids = null;
		if(msgs == null || msgs.length == 0) return ids;
		
		DatabaseOptionInfo info = getEmptyInfo();
		ids = new long[msgs.length];
		try {
			beginTransaction();
			for(int i = 0; i < msgs.length; i++) {
				ContentValues values = convertContentValue(msgs[i]);
				long row = insert(info,values);
				ids[i] = row;
			}
			setTransactionSuccessful();
		}finally {
			endTransaction();
		}
		
		return ids;
	}

	public void updateSessionById(ChatSession... msgs) {
		if(msgs == null || msgs.length == 0) return;
		try {
			beginTransaction();
			
			for(ChatSession msg : msgs) {
				DatabaseOptionInfo info = getEmptyInfo();
				// The row is matched on the session's id. The id is not among the values written,
				// so it stays unchanged.
				info.whereClause = ID + " = ? ";
				info.selectionArgs = new String[]{String.valueOf(msg.getId())};
				ContentValues values = convertContentValue(msg);
				update(info, values);
			}
			setTransactionSuccessful();
		}finally {
			endTransaction();
		}
	}
	
	/**
	 * Every column except the id is written, so an update overwrites all of these columns with
	 * whatever the object currently holds.
	 */
	private ContentValues convertContentValue(ChatSession msg) {
		ContentValues cv = new ContentValues();
		cv.put(MSG_TYPE, msg.getMsgType());
		cv.put(JID, msg.getJid());
		cv.put(UNAME, msg.getUnmae());
		cv.put(NICK_NAME, msg.getNickName());
		cv.put(ICON_URL, msg.getIconurl());
		cv.put(LAST_MSG, msg.getLastMsg());
		cv.put(LAST_MODIFIED, msg.getLastModified());

		return cv;
	}	
	
	/**
	 * Reads the row the cursor is already positioned on. Returns null only when the cursor is null
	 * or has no rows.
	 */
	private ChatSession fromCursor(Cursor c) {
		ChatSession cs = null;
		if(c == null || c.getCount() == 0) return cs;
		
		 cs = new ChatSession();
		 
		 cs.setMsgType(getInt(c,MSG_TYPE));
		 cs.setIconurl(getString(c, ICON_URL));
		 cs.setId(getLong(c, ID));
		 cs.setJid(getString(c, JID));
		 cs.setLastModified(getLong(c, LAST_MODIFIED));
		 cs.setLastMsg(getLong(c, LAST_MSG));
		 cs.setNickName(getString(c, NICK_NAME));
		 cs.setUnmae(getString(c, UNAME));
		
		return cs;
	}

	@Override
	public DatabaseOptionInfo getEmptyInfo() {
		DatabaseOptionInfo info = new DatabaseOptionInfo();
		info.tableName = TABLE_NAME;
		return info;
	}

	public List<ChatSession> querySession(DatabaseOptionInfo info) {
		ArrayList<ChatSession> css = new ArrayList<ChatSession>();
		Cursor c = query(info);
		try {
			if(c.getCount() <= 0) return css;
			c.moveToFirst();
			while(!c.isAfterLast()) {
				ChatSession fm = fromCursor(c);
				// Inserting at index 0 reverses the cursor order: rows read as A, B, C come back
				// as C, B, A. An empty result gives an empty list, not null.
				css.add(0,fm);
				c.moveToNext();
			}
		}finally {
			c.close();
		}
		return css;
	}
	
}

/*
 * Maps ChatSession objects to and from rows of the session_t table. Writes build their values
 * through convertContentValue and run each call, whether for one session or many, inside a single
 * helper transaction. Reads go through querySession, which turns each cursor row into a
 * ChatSession with fromCursor. Every operation starts from getEmptyInfo, which supplies the table
 * name, and callers add their own where clause to it.
 */
package com.lanratix.shouxinparent.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.lanratix.shouxinparent.httpmsg.data.ChatSession;

import java.util.ArrayList;
import java.util.List;

public class SessionDB extends DatabaseOptionHelper {

	private static final String     TAG        = SessionDB.class.getSimpleName();
	
	/**
	 * 表名
	 */
	public  static final String TABLE_NAME                  = "session_t";

	public  static final String ID                          = "id";

	public static final String MSG_TYPE                 = "msgType";
	public static final String JID                      = "jid";
	public static final String UNAME                    = "uname";
	public static final String NICK_NAME                = "nickName";
	public static final String ICON_URL                 = "icon";
	public static final String LAST_MSG                 = "lastMsg";
	public static final String LAST_MODIFIED            = "lastModified";
	public static final String HIDE_MSG	    			= "hideMsg";

	/**
	 * Returns one entry per input session, in the same order, holding what insert gave back for
	 * that session; null or an empty array returns null rather than an empty array.
	 */
	public long[] insertSession(ChatSession... css){
		
		if (css == null || css.length == 0) return null;
		
		DatabaseOptionInfo info = getEmptyInfo();
		
		long result[] = new long[css.length];
		
		try{
			beginTransaction();
			
			for(int i=0; i<css.length; i++){
				ContentValues cv = convertContentValue(css[i]);
				result[i] = insert(info, cv);
			}
			
			// If any insert throws, this line is skipped while endTransaction in the finally still
			// runs, so the batch is ended without being marked successful.
			setTransactionSuccessful();
		}finally{
			endTransaction();
		}
		return result;
	}
	
	
	public void updateSessionById(ChatSession...sessions){
		if(sessions == null ||sessions.length==0) return;
		
		try{
			beginTransaction();
			for(ChatSession session:sessions){
				// A fresh info per session keeps one session's where clause and arguments from
				// carrying into the next.
				DatabaseOptionInfo info = getEmptyInfo();
				info.whereClause = "id = ? ";
				info.selectionArgs = new String[]{String.valueOf(session.getId())};
				
				ContentValues cv = convertContentValue(session);
				update(info,cv);
			}
			setTransactionSuccessful();
		}finally{
			endTransaction();
		}
	}
	
	/**
	 * Sets only the hideMsg column to msg on every row whose jid matches, leaving the other
	 * columns alone; String.valueOf turns a null jid into the text "null".
	 */
	public void hideMsgByJid(String jid,int msg){
		try{
			beginTransaction();
			DatabaseOptionInfo info = getEmptyInfo();
			info.whereClause = "jid = ? ";
			info.selectionArgs = new String[]{String.valueOf(jid)};
			
			ContentValues cv = new ContentValues();
			cv.put(HIDE_MSG, msg);
			int k = update(info, cv);
			
			if(k > 0){
				Log.e("fffffffffffffffffffffffffffffff", "ddddddddddddddddddddddddd");
			}else{
				Log.e("xxxxxxxxxxxxxxxxxxxxxxxxxxx", "ssssssssssssssssssssssssssssss");
			}
			
			setTransactionSuccessful();
		}finally{
			endTransaction();
		}
	}
	
	/**
	 * Copies seven fields; id and hideMsg are left out, so an update by id leaves those two
	 * columns as stored.
	 */
	private ContentValues convertContentValue(ChatSession cs){
		ContentValues cv = new ContentValues();
		
		cv.put(MSG_TYPE, cs.getMsgType());
		cv.put(JID, cs.getJid());
		cv.put(UNAME, cs.getUnmae());
		cv.put(NICK_NAME, cs.getNickName());
		cv.put(ICON_URL, cs.getIconurl());
		cv.put(LAST_MSG, cs.getLastMsg());
		cv.put(LAST_MODIFIED, cs.getLastModified());

		return cv;
	}
	
	/**
	 * Reads the row the cursor currently points at, so callers must position it first; returns
	 * null only for a null or empty cursor.
	 */
	private ChatSession fromCursor(Cursor cursor){
		if (cursor == null || cursor.getCount() == 0) {
			return null;
		}
		
		ChatSession cs = new ChatSession();
		cs.setMsgType(getInt(cursor, MSG_TYPE));
		cs.setIconurl(getString(cursor, ICON_URL));
		cs.setId(getLong(cursor, ID));
		cs.setJid(getString(cursor, JID));
		cs.setLastModified(getLong(cursor, LAST_MODIFIED));
		cs.setLastMsg(getLong(cursor, LAST_MSG));
		cs.setNickName(getString(cursor, NICK_NAME));
		cs.setUnmae(getString(cursor, UNAME));
		
		return cs;
	}
	
	public DatabaseOptionInfo getEmptyInfo() {
		DatabaseOptionInfo info = new DatabaseOptionInfo();
		info.tableName = TABLE_NAME;
		return info;
	}
	
	
	public List<ChatSession> querySession(DatabaseOptionInfo info){
		List<ChatSession> result = new ArrayList<ChatSession>();
		Cursor c = query(info);
		try{
			// The finally block still closes the cursor on this early return.
			if(c.getCount() <= 0) return result;
			c.moveToFirst();
			while(!c.isAfterLast()){
				ChatSession message = fromCursor(c);
				result.add(message);
				c.moveToNext();
			}
			
			return result;
		}finally{
			c.close();
		}
	}
	
}

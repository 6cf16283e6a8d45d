/*
 * Reads and writes chat session rows through SessionDB, turning each lookup or delete by user name
 * into a where clause with bound arguments on a fresh option object from getEmptyInfo. The
 * name-based helpers go through this class's own query and delete, so each of them uses only the
 * first option object. The group and single variants add a msgType filter, which keeps a group
 * chat and a one-to-one chat with the same uname apart.
 */
package com.lanratix.shouxinparent.dao.impl;

import android.util.Log;

import com.lanratix.shouxinparent.dao.SessionDao;
import com.lanratix.shouxinparent.database.DatabaseOptionInfo;
import com.lanratix.shouxinparent.database.SessionDB;
import com.lanratix.shouxinparent.httpmsg.data.AlravanMsg;
import com.lanratix.shouxinparent.httpmsg.data.ChatSession;

import java.util.ArrayList;
import java.util.List;

public class SessionDaoImpl implements SessionDao
{
	private SessionDB mDb;

	private static final String TAG = "messageDB";

	public SessionDaoImpl()
	{
		mDb = new SessionDB();
	}

	@Override
	public long[] insert(ChatSession... t)
	{
		Log.d(TAG, "in sessionDB");
		
		return mDb.insertSession(t);
	}

	@Override
	public void update(ChatSession... t)
	{
		mDb.updateSessionById(t);
	}

	@Override
	public List<ChatSession> query(DatabaseOptionInfo... info)
	{

		// Only info[0] is passed on: any further options are ignored, and a call with no options
		// has nothing to read.
		return mDb.querySession(info[0]);

	}

	@Override
	public void delete(DatabaseOptionInfo... info)
	{
		mDb.delete(info[0]);
	}

	/**
	 * Matches uname alone, so it may return either a group or a single session. The first row
	 * returned is used, and no match gives null.
	 */
	public ChatSession queryByUname(String uname)
	{

		List<ChatSession> css = null;
		StringBuilder where = new StringBuilder();
		where.append(" uname = ? ");

		DatabaseOptionInfo info;
		String whereStr = where.toString();

		info = mDb.getEmptyInfo();
		info.whereClause = whereStr;
		info.selectionArgs = new String[] { uname };

		css = query(info);

		if (css == null || css.size() == 0)
			return null;

		return css.get(0);

	}
	
	public ChatSession queryByGroupUname(String uname){

		List<ChatSession> css = null;
		StringBuilder where = new StringBuilder();
		where.append(" uname = ? and msgType = ? ");
		
		DatabaseOptionInfo info;
		String whereStr = where.toString();
		
		info = mDb.getEmptyInfo();
		info.whereClause = whereStr;
		// msgType is bound as the text form of AlravanMsg.TYPE_GROUP, so only group sessions for
		// this name match.
		info.selectionArgs = new String[]{uname, String.valueOf(AlravanMsg.TYPE_GROUP)};
		
		css = query( info );
		
		if(css == null || css.size() == 0)
			return null;
		
		return css.get(0);
		
	}
	
	public ChatSession queryBySingleUname(String uname){

		List<ChatSession> css = null;
		StringBuilder where = new StringBuilder();
		where.append(" uname = ? and msgType = ? ");
		
		DatabaseOptionInfo info;
		String whereStr = where.toString();
		
		info = mDb.getEmptyInfo();
		info.whereClause = whereStr;
		info.selectionArgs = new String[]{uname, String.valueOf(AlravanMsg.TYPE_SINGLE)};
		
		css = query( info );
		
		if(css == null || css.size() == 0)
			return null;
		
		return css.get(0);
		
	}
	
	public List<ChatSession> getListByOrder()
	{
		List<ChatSession> css = new ArrayList<ChatSession>();
		DatabaseOptionInfo info = mDb.getEmptyInfo();
		// Newest activity first: a session with a larger lastModified sorts above older ones.
		info.orderBy = "lastModified DESC ";
		css = query(info);
		return css;
	}

  public List<ChatSession> getListByOrder_NoHideData()
  {
    List<ChatSession> css = new ArrayList<ChatSession>();
    DatabaseOptionInfo info = mDb.getEmptyInfo();
    // Only sessions whose hideMsg column equals 0 are listed; rows with any other hideMsg value
    // are left out.
    info.whereClause = " hideMsg=?";
    info.selectionArgs = new String[]{"0"};
    info.orderBy = "lastModified DESC ";
    css = query(info);
    return css;
  }
	
	public void deleteByUname(String  uName)
	{
		Log.d(TAG,"delete session by uname ="+ uName);
		DatabaseOptionInfo info = mDb.getEmptyInfo();
		info.whereClause = " uname = ? ";
		info.selectionArgs = new String[]{uName};
		// Removes every session row for this name, group and single alike.
		delete(info);
	}
	
	public void deleteByGroupUname(String  uName)
	{
		Log.d(TAG,"delete group session by uname ="+ uName);
		DatabaseOptionInfo info = mDb.getEmptyInfo();
		info.whereClause = " uname = ?  and msgType = ? ";
		info.selectionArgs = new String[]{uName, String.valueOf(AlravanMsg.TYPE_GROUP)};
		delete(info);
	}
	
	public void deleteBySingleUname(String  uName)
	{
		Log.d(TAG,"delete session by uname ="+ uName);
		DatabaseOptionInfo info = mDb.getEmptyInfo();
		info.whereClause = " uname = ?  and msgType = ? ";
		info.selectionArgs = new String[]{uName, String.valueOf(AlravanMsg.TYPE_SINGLE)};
		delete(info);
	}

  @Override
  public void hideMsgByJid(String uName, int hideMsg)
  {
    mDb.hideMsgByJid(uName, hideMsg);
  }

}

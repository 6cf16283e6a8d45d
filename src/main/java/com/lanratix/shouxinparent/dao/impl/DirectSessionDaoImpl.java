/*
 * Stores ChatSession records through a DirectSessionDB that each instance creates in its
 * constructor. On top of plain insert, update, query and delete, it adds lookup and deletion by
 * uname, optionally narrowed by msgType to group or single sessions. Every helper takes a blank
 * DatabaseOptionInfo from getEmptyInfo, fills in a parameterized where clause with its arguments,
 * and routes it through query or delete.
 */
package com.lanratix.shouxinparent.dao.impl;

import android.util.Log;

import com.lanratix.shouxinparent.dao.DirectSessionDao;
import com.lanratix.shouxinparent.database.DatabaseOptionInfo;
import com.lanratix.shouxinparent.database.DirectSessionDB;
import com.lanratix.shouxinparent.httpmsg.data.AlravanMsg;
import com.lanratix.shouxinparent.httpmsg.data.ChatSession;

import java.util.ArrayList;
import java.util.List;

public class DirectSessionDaoImpl implements DirectSessionDao {
	private static final String TAG = "DirectSessionDB";
	private DirectSessionDB mDb;

    public DirectSessionDaoImpl() {
        this.mDb = new DirectSessionDB();
    }
    
	@Override
	public long[] insert(ChatSession... object) {
		Log.d(TAG,"in sessionDB");
        return this.mDb.insertSession(object);
	}

	@Override
	public void update(ChatSession... objects) {
        this.mDb.updateSessionById(objects);
	}

	@Override
	public List<ChatSession> query(DatabaseOptionInfo... infos) {
        // Only the first info is used and any extras are ignored. Calling this with no argument
        // throws ArrayIndexOutOfBoundsException.
        return this.mDb.querySession(infos[0]);
	}

    @Override
    public ChatSession queryByUname(String uname) {
        // No msgType filter is applied here. If a group session and a single session share a
        // uname, the one returned is whichever the DB lists first, since no orderBy is set.
        StringBuilder wherebuilder = new StringBuilder();
        wherebuilder.append(" uname = ? ");
        DatabaseOptionInfo info = this.mDb.getEmptyInfo();
        info.whereClause = wherebuilder.toString();
        info.selectionArgs = new String[]{uname};
        List<ChatSession> timeline = this.query(info);
         // A null result and an empty result both map to null, so callers only need a single null
         // check.
         if(timeline != null) {
              if(timeline.size() == 0) {
                  return null;
              }
              else {
                  return timeline.get(0);
              }
          }
          else {
              return null;
          }
    }

    @Override
    public ChatSession queryByGroupUname(String uname) {
        StringBuilder wherebuilder = new StringBuilder();
        wherebuilder.append(" uname = ? and msgType = ? ");
        DatabaseOptionInfo info = this.mDb.getEmptyInfo();
        info.whereClause = wherebuilder.toString();
        // The TYPE_GROUP constant is bound as a string argument, so the second placeholder
        // compares msgType against its text form.
        info.selectionArgs = new String[]{uname,String.valueOf(AlravanMsg.TYPE_GROUP)};
        List<ChatSession> timeline = this.query(info);
         if(timeline != null) {
              if(timeline.size() == 0) {
                  return null;
              }
              else {
                  return timeline.get(0);
              }
          }
          else {
              return null;
          }
    }
    
    @Override
    public ChatSession queryBySingleUname(String uname) {
        StringBuilder wherebuilder = new StringBuilder();
        wherebuilder.append(" uname = ? and msgType = ? ");
        DatabaseOptionInfo info = this.mDb.getEmptyInfo();
        info.whereClause = wherebuilder.toString();
        // This is the same lookup as queryByGroupUname but filtered to TYPE_SINGLE sessions.
        info.selectionArgs = new String[]{uname,String.valueOf(AlravanMsg.TYPE_SINGLE)};
        List<ChatSession> timeline = this.query(info);
         if(timeline != null) {
              if(timeline.size() == 0) {
                  return null;
              }
              else {
                  return timeline.get(0);
              }
          }
          else {
              return null;
          }
    }
    
	@Override
	public List<ChatSession> getListByOrder() {
		List<ChatSession> list = new ArrayList<ChatSession>();
	    DatabaseOptionInfo info = this.mDb.getEmptyInfo();
	    // This sorts newest-modified first and sets no where clause, so every session row is
	    // returned.
	    info.orderBy = "lastModified DESC ";
	    return this.query(info);
	}

	@Override
	public void delete(DatabaseOptionInfo... opInfos) {
		this.mDb.delete(opInfos[0]);
	}

	@Override
	public void deleteByUname(String uname) {
		// Removes sessions of every msgType that carry this uname. Use the group or single
		// variants to remove only one kind.
		Log.d(TAG,"delete session by uname ="+uname);
		DatabaseOptionInfo info = this.mDb.getEmptyInfo();
		info.whereClause = " uname = ? ";
		info.selectionArgs = new String[] {uname};
		this.delete(info);
	}
	
	@Override
    public void deleteByGroupUname(String uname) {
        Log.d(TAG,"delete group session by uname ="+uname);
        DatabaseOptionInfo info = this.mDb.getEmptyInfo();
        // Matches both uname and the group msgType, so a single session with the same uname
        // survives.
        info.whereClause = " uname = ?  and msgType = ? ";
        info.selectionArgs = new String[] {uname,String.valueOf(AlravanMsg.TYPE_GROUP)};
        this.delete(info);
    }
    
    @Override
    public void deleteBySingleUname(String uname) {
        Log.d(TAG,"delete session by uname ="+uname);
        DatabaseOptionInfo info = this.mDb.getEmptyInfo();
        info.whereClause = " uname = ?  and msgType = ? ";
        info.selectionArgs = new String[] {uname,String.valueOf(AlravanMsg.TYPE_SINGLE)};
        this.delete(info);
    }
}

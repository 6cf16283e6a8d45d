/*
 * Thin adapter from the AttachDao contract to an AttachDB instance. Every call forwards to that
 * single mDb. The only query built here is the group-and-topic lookup, which fills a
 * DatabaseOptionInfo obtained from mDb.
 */
package com.lanratix.shouxinparent.dao.impl;

import com.lanratix.shouxinparent.circlemanager.Attach;
import com.lanratix.shouxinparent.dao.AttachDao;
import com.lanratix.shouxinparent.database.AttachDB;
import com.lanratix.shouxinparent.database.DatabaseOptionInfo;

import java.util.List;

public class AttachDaoImpl implements AttachDao {

    private static final String TAG = "AttachDaoImpl";
	
    /**
     * Every method uses this one AttachDB, so transactions begun here cover later calls on the
     * same instance.
     */
    private AttachDB mDb ;
    
    /**
     * Each DAO instance creates its own AttachDB.
     */
    public AttachDaoImpl() {
         mDb = new AttachDB(); 
    }
    
    @Override
    public void beginTransaction() {
        mDb.beginTransaction();
    }

    @Override
    public void endTransaction() {
        mDb.endTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        mDb.setTransactionSuccessful();
    }

	@Override
	public long[] insert(Attach... t) {
		return mDb.insertAttach(t);
	}

	@Override
	public void update(Attach... t) {
	    mDb.updateAttachById(t);

	}


	@Override
	public List<Attach> query(DatabaseOptionInfo... param) {
		// Only param[0] is used. Extra options are ignored, and calling with no arguments throws
		// ArrayIndexOutOfBoundsException.
		return mDb.queryAttach(param[0]);
	}

	@Override
	public void delete(DatabaseOptionInfo... param) {
		// As with query, only the first DatabaseOptionInfo is applied.
		mDb.delete(param[0]);
	}

    @Override
    public List<Attach> getAttach(Long groupid, Long topicid) {
        // Starts from mDb's empty info so that only the where clause and its arguments are set.
        DatabaseOptionInfo info = mDb.getEmptyInfo();
        info.whereClause = "groupid = ? AND topicid =? ";
        // The arguments fill the two placeholders in order. A null Long becomes the text "null"
        // through String.valueOf.
        info.selectionArgs = new String[]{String.valueOf(groupid), String.valueOf(topicid)};
        return mDb.queryAttach(info);
    }

}

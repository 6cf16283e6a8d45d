/*
 * Adapts GroupDB to the GroupDao interface. It forwards inserts, updates, queries and jid lookups,
 * and builds a group_jid filter for deleting by jid. The object passed to query and delete reaches
 * GroupDB unchanged.
 */
package com.lanratix.shouxinparent.dao.impl;

import com.lanratix.shouxinparent.dao.GroupDao;
import com.lanratix.shouxinparent.database.DatabaseOptionInfo;
import com.lanratix.shouxinparent.groupmanager.Group;
import com.lanratix.shouxinparent.groupmanager.GroupDB;

import java.util.List;

public class GroupDaoImpl implements GroupDao {

    private static final String TAG = "GroupDaoImpl";  
    private GroupDB mGroupDb; 
    public GroupDaoImpl(){
    	mGroupDb = new GroupDB();
    }
	@Override
	public void beginTransaction() {
	}

	@Override
	public void endTransaction() {
	}

	@Override
	public void setTransactionSuccessful() {
	}

	@Override
	public long[] insert(Group... object) {
		return mGroupDb.insertGroup(object);
	}

	@Override
	public void update(Group... objects) {
		mGroupDb.updateGroup(objects);
	}

	@Override
	public List<Group> query(DatabaseOptionInfo... infos) {
		// Only the first info is used. Calling this with none throws
		// ArrayIndexOutOfBoundsException.
		return mGroupDb.queryGroups(infos[0]);
	}

	@Override
	public void delete(DatabaseOptionInfo... infos) {
		mGroupDb.delete(infos[0]);
	}

	@Override
	public Group getGroupByJId(String jId) {
		return mGroupDb.getGroupByJId(jId);
	}
	
	@Override
	public int delete(String jId) {
		// This builds the filter "group_jid = ? " with the jid bound as its one argument. The
		// value 0 is returned whatever number of rows is removed.
		DatabaseOptionInfo info = mGroupDb.getEmptyInfo();
        StringBuilder wherebuilder = new StringBuilder();
        wherebuilder.append("group_jid").append(" = ? ");
        String wherestr = wherebuilder.toString();
        info.whereClause = wherestr;
        info.selectionArgs = new String[]{jId};
        mGroupDb.delete(info);
		return 0;
	}
}

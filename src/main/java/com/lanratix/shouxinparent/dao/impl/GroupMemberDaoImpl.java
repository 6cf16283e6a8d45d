/*
 * Adapts GroupMemberDB to the GroupMemberDao interface for member rows keyed by the msg_group_id
 * and user_jid columns. Helpers build parameterized where clauses on those columns and either
 * query or delete through the DB. Transaction calls are forwarded to the DB, so a caller can wrap
 * several inserts or deletes in one transaction with beginTransaction, setTransactionSuccessful
 * and endTransaction.
 */
package com.lanratix.shouxinparent.dao.impl;

import com.lanratix.shouxinparent.dao.GroupMemberDao;
import com.lanratix.shouxinparent.database.DatabaseOptionInfo;
import com.lanratix.shouxinparent.groupmanager.GroupMember;
import com.lanratix.shouxinparent.groupmanager.GroupMemberDB;

import java.util.List;

public class GroupMemberDaoImpl implements GroupMemberDao {

    private static final String TAG = "GroupMemberDaoImpl";
    private GroupMemberDB mDb;
    public GroupMemberDaoImpl(){
    	mDb = new GroupMemberDB();
    }
	@Override
	public long[] insert(GroupMember... object) {
		return mDb.insertGroupMember(object);
	}

	@Override
	public void update(GroupMember... objects) {
		mDb.updateGroupMembers(objects);
	}

	@Override
	public List<GroupMember> query(DatabaseOptionInfo... infos) {
		// Only infos[0] reaches the DB, and an empty call throws ArrayIndexOutOfBoundsException.
		return mDb.queryGroupMembers(infos[0]);
	}

	@Override
	public void delete(DatabaseOptionInfo... infos) {
		// This goes through deleteGroupMember, whereas the jid-based helpers below call mDb.delete
		// directly.
		mDb.deleteGroupMember(infos[0]);
	}

	@Override
	public int deleteGroupMembersByGroupJID(String groupJId) {
		// The group jid is matched against the msg_group_id column, so every member row of that
		// group is removed. The return value is always 0.
		DatabaseOptionInfo info = mDb.getEmptyInfo();
        StringBuilder wherebuilder = new StringBuilder();
        wherebuilder.append("msg_group_id").append(" = ? ");
        String wherestr = wherebuilder.toString();
        info.whereClause = wherestr;
        info.selectionArgs = new String[]{groupJId};
        mDb.delete(info);
		return 0;
	}

	@Override
	public boolean existGroupMember(String groupJid, String memberUid) {
		DatabaseOptionInfo info = mDb.getEmptyInfo();
        StringBuilder wherebuilder = new StringBuilder();
        // The filter reads "msg_group_id = ? AND user_jid =? ". Its two arguments bind in this
        // order: group jid, then member uid.
        wherebuilder.append("msg_group_id").append(" = ? AND ").append("user_jid").append(" =? ");
        String wherestr = wherebuilder.toString();
        info.whereClause = wherestr;
        info.selectionArgs = new String[]{groupJid, memberUid};     
        
        List<GroupMember> list = mDb.queryGroupMembers(info);
        // A null list and an empty list both mean no membership. Any row at all gives true.
        if (list == null || list.size() <= 0){
        	return false;
        }
		return true;
	}

	@Override
	public void beginTransaction() {
		mDb.beginTransaction();
	}

	@Override
	public void setTransactionSuccessful() {
		mDb.setTransactionSuccessful();
	}

	@Override
	public void endTransaction() {
		mDb.endTransaction();
	}

	@Override
	public long addGroupMember(GroupMember member) {
		// The single member goes through the varargs insert, and the first entry of the returned
		// id array is its row id.
		return mDb.insertGroupMember(member)[0];
	}

	@Override
	public List<GroupMember> getGroupMembersByGroupID(String groupJID) {
		DatabaseOptionInfo info = mDb.getEmptyInfo();
        StringBuilder wherebuilder = new StringBuilder();
        // This sets no orderBy, so members come back in whatever order the DB yields.
        wherebuilder.append("msg_group_id").append(" = ? ");
        String wherestr = wherebuilder.toString();
        info.whereClause = wherestr;
        info.selectionArgs = new String[]{groupJID};  
        List<GroupMember> list  = mDb.queryGroupMembers(info);
		return list;
	}

	@Override
	public void deleteGroupMember(String groupID, String memberID) {
		DatabaseOptionInfo info = mDb.getEmptyInfo();
        StringBuilder wherebuilder = new StringBuilder();
        // Both the group and the member must match, so only that one membership is deleted.
        wherebuilder.append("msg_group_id").append(" = ? AND ").append("user_jid").append(" =? ");
        String wherestr = wherebuilder.toString();
        info.whereClause = wherestr;
        info.selectionArgs = new String[]{groupID, memberID};
        mDb.delete(info);
	}
}

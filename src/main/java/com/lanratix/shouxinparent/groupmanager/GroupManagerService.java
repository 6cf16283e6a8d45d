/*
 * Coordinates group and member persistence through two DAOs obtained from DaoFactory by string
 * key, adding duplicate checks and multi-step transactions on top. Creating a group inserts the
 * group row, clears any members stored under its JID and inserts its member list, inside a
 * transaction opened on the group DAO; deleting removes the group row and then its members.
 * Failures come back as return codes rather than exceptions, such as -1 for an existing group or
 * member or a failed write, and -2 when a batch add meets an existing member.
 */
package com.lanratix.shouxinparent.groupmanager;

import android.util.Log;

import com.lanratix.shouxinparent.dao.GroupDao;
import com.lanratix.shouxinparent.dao.GroupMemberDao;
import com.lanratix.shouxinparent.dao.impl.DaoFactory;

import java.util.Date;
import java.util.List;

public class GroupManagerService {

	private static final String TAG = "GroupManagerService";

	private GroupDao mGroupDao = (GroupDao) DaoFactory.createDaoImpl("alravan_message_group_dao_impl");

	private GroupMemberDao mGroupMemberDao = (GroupMemberDao) DaoFactory.createDaoImpl("alravan_message_group_member_dao_impl");

	//检查群组是否已经创建
	public boolean checkGroupExistsByJid(String gJid){
		boolean isExist = false;
		Group group = this.mGroupDao.getGroupByJId(gJid);
		isExist = group!=null;
		return isExist;
	}

	//创建群组（已存在相同JID的群组时返回-1）
	public long createGroup(Group group) {
		Log.d("group", "\u521b\u5efa\u7fa4");
		// The duplicate check runs before the transaction is opened.
		if(null!= this.mGroupDao.getGroupByJId(group.getGroupJID())){
			Log.d("group", "\u5df2\u7ecf\u5b58\u5728\u4e86\uff0c\u5148\u5220\u9664\u624d\u80fd\u521b\u5efa");
			return -1;
		}
		this.mGroupDao.beginTransaction();
		long groupId = -1l;
		try{
			// Only the modified date is stamped from the device clock; createdDate keeps whatever
			// the caller set.
			Date serverDate = new Date();
			group.setModifedDate(serverDate.getTime());
			long groupArray[] = this.mGroupDao.insert(group);
			// One group is passed, so only the first returned id is used.
			groupId = groupArray[0];
			// Returning here skips setTransactionSuccessful, so the finally block ends the
			// transaction without marking it successful.
			if(groupId < 0){
				return -1;
			}
			//先删除该群已有的成员，再插入新的成员列表
			this.mGroupMemberDao.deleteGroupMembersByGroupJID(group.getGroupJID());
			List<GroupMember> gMembers = group.getMemberList();
			for(GroupMember member :gMembers){
				long memberId = this.mGroupMemberDao.insert(member)[0];
				if(0 > memberId){
					return -1;	
				}
			}	
			this.mGroupDao.setTransactionSuccessful();
		}finally{
			this.mGroupDao.endTransaction();
		}
		return groupId;
	}

	public int deleteGroup(String groupJID) {
		int result = -1;
		this.mGroupDao.beginTransaction();;
		try{
			long delResult = this.mGroupDao.delete(groupJID);
			// Zero rows deleted means the group was not found, so -1 is returned without marking
			// success.
			if(delResult<=0) {
				return result;
			}
			delResult = this.mGroupMemberDao.deleteGroupMembersByGroupJID(groupJID);
			// A group with no stored member rows also returns -1 here, leaving the transaction,
			// including the group row delete, unmarked.
			if(delResult<=0) {
				return result;
			}
			this.mGroupDao.setTransactionSuccessful();
			result = 0;
		}finally{
			this.mGroupDao.endTransaction();
		}

		return result;
	}

	public Group getGroupByGroupJID(String groupJID) {
		return this.mGroupDao.getGroupByJId(groupJID);
	}

	public List<GroupMember> getGroupMembersByGroupJID(String groupJID) {
		return mGroupMemberDao.getGroupMembersByGroupID(groupJID);
	}

	public long addGroupMember(GroupMember groumember) {
		// Returns -1 without writing when that user JID is already in that group.
		if(this.mGroupMemberDao.existGroupMember(groumember.getMsgGroupJID(), groumember.getUserJID())){
			return -1;
		}
		return mGroupMemberDao.addGroupMember(groumember);
	}

	public int addGroupMembers(List<GroupMember> groupMemberList) {
		// Stays 0 and is returned only when every member in the list was inserted.
		int result = 0;
		mGroupMemberDao.beginTransaction();
		try{
			for(GroupMember groupMember : groupMemberList){
				if(mGroupMemberDao.existGroupMember(groupMember.getMsgGroupJID(), groupMember.getUserJID())){
					// One existing member stops the whole batch with -2, and inserts already made
					// in this call stay in an unmarked transaction.
					return -2;
				}
				long insertResult = mGroupMemberDao.insert(groupMember)[0];
				if(0 > insertResult){
					return -1;
				}
			}			
			mGroupMemberDao.setTransactionSuccessful();
		}finally{
			mGroupMemberDao.endTransaction();
		}
		return result;
	}

	public void deleteGroupMember(String groupJID, String fromUserJID) {
		this.mGroupMemberDao.deleteGroupMember(groupJID,fromUserJID);
	}

}

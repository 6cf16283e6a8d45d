/*
 * Maps GroupMember objects to and from rows of message_group_member_t through the
 * DatabaseOptionHelper base, following the same pattern as GroupDB. fromCursor and groupmember2cv
 * share the same six data columns; the row id is read but never written. A member is identified by
 * the pair of group JID and user JID, which updateGroupMembers uses as its key, while queries and
 * deletes take a caller-built DatabaseOptionInfo that can start from getEmptyInfo to fix the table
 * name.
 */
package com.lanratix.shouxinparent.groupmanager;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.lanratix.shouxinparent.database.DatabaseOptionHelper;
import com.lanratix.shouxinparent.database.DatabaseOptionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组成员表
 */
public class GroupMemberDB extends DatabaseOptionHelper {

	private static final String TAG = GroupMemberDB.class.getSimpleName();
	public static final String ID = "id";
	public static final String USER_JID = "user_jid";
	/**
	 * The column is named msg_group_id but holds the group's JID string, as groupmember2cv shows.
	 */
	public static final String MSG_GROUP_JID = "msg_group_id";
	public static final String NICK_NAME = "nick_name";
	public static final String UNAME = "uname";
	public static final String AVATAR = "avatar";
	public static final String SIGN = "sign";
	public static final String TABLE_NAME = "message_group_member_t";

	public List<GroupMember> queryGroupMembers(DatabaseOptionInfo optionInfo) {
		ArrayList<GroupMember> rsList = new ArrayList<GroupMember>();
		Cursor cursor = query(optionInfo);
		try {
			if (cursor.getCount() <= 0) {
				return rsList;
			}
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				GroupMember groupMember = fromCursor(cursor);
				// Inserting at index 0 reverses cursor order, e.g. rows A, B, C come back as [C,
				// B, A].
				rsList.add(0, groupMember);
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		return rsList;
	}

	public long[] insertGroupMember(GroupMember... groupMembers) {
		Log.d(TAG, "begin insermsg to database");
		long[] rt = null;
		// Null or empty input returns null, not an empty array.
		if (groupMembers == null || groupMembers.length == 0) {
			return rt;
		}
		DatabaseOptionInfo optionInfo = getEmptyInfo();
		rt = new long[groupMembers.length];
		ContentValues values;
		try {
			beginTransaction();
			for (int i = 0; i < groupMembers.length; i++) {
				values = groupmember2cv(groupMembers[i]);
				// Each slot of rt holds what insert returned for the member at the same index.
				rt[i] = insert(optionInfo, values);
			}
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
		return rt;
	}

	public DatabaseOptionInfo getEmptyInfo() {
		DatabaseOptionInfo optionInfo = new DatabaseOptionInfo();
		optionInfo.tableName = TABLE_NAME;
		return optionInfo;
	}

	private GroupMember fromCursor(Cursor cursor) {
		GroupMember groupMember = new GroupMember();
		// Columns are looked up by name for each row, so the query's projection must include all
		// seven columns.
		groupMember.setId(cursor.getLong(cursor.getColumnIndex(ID)));
		groupMember.setAvatar(cursor.getString(cursor.getColumnIndex(AVATAR)));
		groupMember.setMsgGroupJID(cursor.getString(cursor.getColumnIndex(MSG_GROUP_JID)));
		groupMember.setNickName(cursor.getString(cursor.getColumnIndex(NICK_NAME)));
		groupMember.setSign(cursor.getString(cursor.getColumnIndex(SIGN)));
		groupMember.setUserJID(cursor.getString(cursor.getColumnIndex(USER_JID)));
		groupMember.setUserName(cursor.getString(cursor.getColumnIndex(UNAME)));
		return groupMember;
	}

	private ContentValues groupmember2cv(GroupMember groupmember) {
		ContentValues cv = new ContentValues();
		cv.put(AVATAR, groupmember.getAvatar());
		cv.put(MSG_GROUP_JID, groupmember.getMsgGroupJID());
		cv.put(NICK_NAME, groupmember.getNickName());
		cv.put(SIGN, groupmember.getSign());
		cv.put(USER_JID, groupmember.getUserJID());
		cv.put(UNAME, groupmember.getUserName());
		return cv;
	}

	// 删除群成员
	public void deleteGroupMember(DatabaseOptionInfo optionInfo) {
		// Removes whatever rows the caller's where clause matches; the result of delete is
		// discarded.
		delete(optionInfo);
	}

	public void updateGroupMembers(GroupMember... groupMembers) {
		if (groupMembers == null || groupMembers.length == 0) {
			return;
		}
		try {
			beginTransaction();
			for (GroupMember member : groupMembers) {
				DatabaseOptionInfo optionInfo = getEmptyInfo();
				StringBuilder whereClause = new StringBuilder();
				// Both JIDs must match, so the same user in two groups has two rows that are
				// updated separately.
				whereClause.append(MSG_GROUP_JID).append(" = ? AND ");
				whereClause.append(USER_JID).append(" = ? ");
				optionInfo.whereClause = whereClause.toString();
				// 按群JID和用户JID定位成员
				optionInfo.selectionArgs = new String[] { member.getMsgGroupJID(),
						member.getUserJID() };
				// The two key columns are rewritten with their own values, so the row keeps the
				// same key.
				ContentValues values = groupmember2cv(member);
				update(optionInfo, values);
			}
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
	}
}

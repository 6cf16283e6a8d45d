/*
 * Passes UserInfo reads, writes and transaction calls straight through to a single UserInfoDB
 * instance. Where a lookup needs a filter, it builds a DatabaseOptionInfo from that table's empty
 * info plus a where clause.
 */
package com.lanratix.shouxinparent.dao.impl;

import com.lanratix.shouxinparent.biz.api.UserInfo;
import com.lanratix.shouxinparent.dao.UserInfoDao;
import com.lanratix.shouxinparent.database.DatabaseOptionInfo;
import com.lanratix.shouxinparent.database.UserInfoDB;

import java.util.List;

public class UserInfoDaoImpl implements UserInfoDao{
	@SuppressWarnings("unused")
	private static final String TAG = "UserInfoDaoImpl";
	/**
	 * Every method of this DAO goes through this one instance, so beginTransaction,
	 * setTransactionSuccessful and endTransaction called here act on the same helper as the reads
	 * and writes made between them.
	 */
	private UserInfoDB mDb = new UserInfoDB();
	
	@Override
	public long[] insert(UserInfo... t) {
		long[] ids=mDb.insertUserInfo(t);
		return ids;
	} 

	@Override
	public void update(UserInfo... t) {
		mDb.updateUserInfoById(t);
	}
	
	@Override
	public List<UserInfo> queryById(long... ids) {
		// Only ids[0] is bound, so queryById(3, 8) returns the rows with id 3 alone; an empty
		// array throws ArrayIndexOutOfBoundsException.
		DatabaseOptionInfo info = mDb.getEmptyInfo();
		info.whereClause = "id = ? ";
		info.selectionArgs = new String[] { String.valueOf(ids[0]) };
		List<UserInfo> list = mDb.queryUserInfo(info);
		return list;
	}

	@Override
	public List<UserInfo> queryByUid(String... uids) {
		DatabaseOptionInfo info = mDb.getEmptyInfo();
		info.whereClause = "uid = ? ";
		// As in queryById, only the first uid is matched.
		info.selectionArgs = new String[] { uids[0] };
		List<UserInfo> list = mDb.queryUserInfo(info);
		return list;
	}

	@Override
	public void deleteByUid(String uid) {
		DatabaseOptionInfo info = mDb.getEmptyInfo();
		info.whereClause="uid = ? ";
		info.selectionArgs = new String[]{uid};
		mDb.delete(info);
	}

	@Override
	public void deleteById(Long id) {
		DatabaseOptionInfo info = mDb.getEmptyInfo();
		info.whereClause= "id = ? ";
		info.selectionArgs = new String[]{String.valueOf(id)};
		mDb.delete(info);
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
	public List<UserInfo> query(DatabaseOptionInfo... param) {
		// Only param[0] is used; its whereClause, if any, goes to UserInfoDB unchanged.
		return mDb.queryUserInfo(param[0]);
	}

	@Override
	public void delete(DatabaseOptionInfo... param) {
		mDb.delete(param[0]);
	}

	@Override
	public void updateUserInfo(UserInfo... users) {
		mDb.updateUserInfoById(users);
	}

}

/*
 * Maps UserInfo objects to and from user_info_t. Each insert or update call runs in one
 * transaction, and query and delete take caller-supplied criteria. convertContentValue and
 * fromCursor hold the column mapping in each direction, so a new field must be handled in both.
 */
package com.lanratix.shouxinparent.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.lanratix.shouxinparent.biz.api.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class UserInfoDB extends DatabaseOptionHelper {
	
	private static final String 		TAG 		= UserInfoDB.class.getSimpleName();
	
	public static final String	TABLE_NAME 			= "user_info_t";
	
	public static final String	ID						= "id";
	public static final String	UID				        = "uid";
	public static final String	JID					    = "jid";
	public static final String	UNAME               	= "username";
	public static final String	AVATAR					= "avatar";
	public static final String	SEX					    = "sex";
	public static final String	BIRTHDAY				= "brithday";
	public static final String	SIGN				    = "sign";
	public static final String	CITYNAME				= "cityname";
	public static final String	CITY				    = "city";
	
	/**
	 * Returns insert results in input order, or null for null or empty input.
	 */
	public long[] insertUserInfo(UserInfo...users){
		
		if (users == null || users.length == 0) return null;
		
		DatabaseOptionInfo info = getEmptyInfo();
		
		long result[] = new long[users.length];
		
		try{
			beginTransaction();
			
			for(int i=0; i<users.length; i++){
				ContentValues cv = convertContentValue(users[i]);
				result[i] = insert(info, cv);
			}
			
			setTransactionSuccessful();
		}finally{
			endTransaction();
		}
		return result;
	}		
	
	public List<UserInfo> queryUserInfo(DatabaseOptionInfo info){
		List<UserInfo>  result = new ArrayList<UserInfo>();
		Cursor c = query(info);
		try{
			if(c.getCount() <= 0) return result;
			c.moveToFirst();
			while(!c.isAfterLast()){
				UserInfo user = fromCursor(c);
				// Each row is added at index 0, so the list comes back in reverse cursor order:
				// rows A, B, C yield C, B, A.
				result.add(0,user);
				c.moveToNext();
			}
			
			return result;
		}finally{
			c.close();
		}
	}
	
	
	public void deleteUserInfo(DatabaseOptionInfo info){
		delete(info);
	}

	/**
	 * Matches each user by getId(); because id is not among the written values, that column is
	 * never changed by this update.
	 */
	public void updateUserInfoById(UserInfo...users){
		if (users == null || users.length ==0) return;
		
		try{
			beginTransaction();
			for(UserInfo user:users){
				DatabaseOptionInfo info = getEmptyInfo();
				info.whereClause = "id = ? ";
				info.selectionArgs = new String[]{String.valueOf(user.getId())};
				
				ContentValues cv = convertContentValue(user);
				update(info,cv);
			}
			setTransactionSuccessful();
		}finally{
			endTransaction();
		}
	}
	
	/**
	 * Writes every mapped column except id.
	 */
	private ContentValues convertContentValue(UserInfo user) {
		ContentValues cv = new ContentValues();
		cv.put(UID, user.getUid());
		cv.put(UNAME, user.getUsername());
		cv.put(JID, user.getJid());
		cv.put(AVATAR, user.getAvatar());
		cv.put(SEX, user.getSex());
		cv.put(BIRTHDAY, user.getBrithday());
		cv.put(SIGN, user.getSign());
		cv.put(CITYNAME, user.getCityname());
		cv.put(CITY, user.getCity());
		return cv;
	}
	
	
	public DatabaseOptionInfo getEmptyInfo() {
		DatabaseOptionInfo info = new DatabaseOptionInfo();
		info.tableName = TABLE_NAME;
		return info;
	}
	
	/**
	 * Reads the current row into a new UserInfo; returns null for a null or empty cursor.
	 */
	private UserInfo fromCursor(Cursor cursor){
		if (cursor == null || cursor.getCount() == 0) {
			return null;
		}
		
		UserInfo user = new UserInfo();
		user.setId(getLong(cursor, ID));
		user.setUid(getString(cursor, UID));
		user.setUsername(getString(cursor, UNAME));
		user.setJid(getString(cursor, JID));
		user.setAvatar(getString(cursor, AVATAR));
		user.setBrithday(getString(cursor, BIRTHDAY));
		user.setSex(getInt(cursor, SEX));
		user.setSign(getString(cursor, SIGN));
		user.setCityname(getString(cursor, CITYNAME));
		user.setCity(getLong(cursor, CITY));

		return user;
	}
}

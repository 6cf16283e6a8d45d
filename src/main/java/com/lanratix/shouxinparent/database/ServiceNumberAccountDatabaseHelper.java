/*
 * Keeps public service accounts in a separate SQLite file for each user id, opened and versioned
 * through SQLiteOpenHelper. Each method fetches the database from the helper and runs one
 * statement on the table named in ServiceNumberAccountSchema. ContactTypeToContentValues turns a
 * model into column values for insert and update, and getServiceNumberAccountModelFromCursor turns
 * the current cursor row back into a model. A version change drops the table and recreates it
 * empty.
 */
package com.lanratix.shouxinparent.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 公众号账号数据库操作
 * @FileName: ServiceNumberAccountDatabaseHelper.java
 * @Package com.lanratix.shouxinparent.database
 */
public class ServiceNumberAccountDatabaseHelper extends SQLiteOpenHelper {
	private static final String LOG = ServiceNumberAccountDatabaseHelper.class.getSimpleName();
	/**
	 * @param context
	 * @param uid 登录后用户的uid，我们会根据uid切换不同的操作库
	 */
	public ServiceNumberAccountDatabaseHelper(Context context, long uid) {
		// The file name joins prefix, uid and suffix; for example, uid 42 gives
		// ".../shouxin_42_servicenumber_account.db", so each user gets separate data.
		super(context, ServiceNumberAccountDBConfig.DB_NAME_PREFIX + uid + ServiceNumberAccountDBConfig.DB_NAME_SURFFIX, null, ServiceNumberAccountDBConfig.DB_VERSION);
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(ServiceNumberAccountSchema.createsql);
	}
	
	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(LOG, "oldVersion = " + oldVersion + " newVersion" + newVersion);
		// The table is dropped before onCreate rebuilds it, so an upgrade loses every stored
		// account.
		db.execSQL(ServiceNumberAccountSchema.dropsql);
        onCreate(db);
	}
	/**
	 * 判断数据是否存在
	 * @param id 数据的全局的id
	 * @return  true 存在 false 不存在
	 */
	public boolean exists(long id) {
		SQLiteDatabase db = this.getWritableDatabase();
		String exestsql = "select count(id) from " + ServiceNumberAccountSchema.TABLE_NAME
				+ " where " + ServiceNumberAccountSchema.ID + " = ? ";
		// COUNT returns a single row, so rowCount ends as the number of rows with this id.
		Cursor cur = db.rawQuery(exestsql, new String[]{String.valueOf(id)});
		int rowCount = 0;
		try {
			if (cur != null) {
				while (cur.moveToNext()) {
					rowCount = cur.getInt(0);
				}
			}
		} finally {
			cur.close(); // 必须一个都关闭.
		}
		return rowCount > 0 ? true : false;
	}
	/**
	 * 插入一条账号数据
	 * @param model 账号数据
	 * @return 成功插入数据的Id，-1为失败
	 */
	public long insert(ServiceNumberAccountModel model) { 
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = ContactTypeToContentValues(model);
		// SQLiteDatabase.insert returns -1 on failure, such as an id that already exists under the
		// primary key.
		long row = db.insert(ServiceNumberAccountSchema.TABLE_NAME, null, values);
		return row;
	}
	
	/**
	 * 把ServiceNumberAccountModel类型装成ContentValues
	 * 
	 * @param model
	 * @return
	 */
	private ContentValues ContactTypeToContentValues(ServiceNumberAccountModel model) {
		ContentValues value = new ContentValues();
		// The id is written explicitly, so the caller's model, not the database, decides the key.
		value.put(ServiceNumberAccountSchema.ID, model.getId());
		value.put(ServiceNumberAccountSchema.NAME, model.getName());
		value.put(ServiceNumberAccountSchema.LOGO, model.getLogo());
		value.put(ServiceNumberAccountSchema.INTRODUCTION, model.getIntroduction());

		return value;
	}
	/**
	 * 根据唯一id删除数据
	 * @param id
	 * @return 删除成功的记录条数
	 */
	public int deleteById(long id) {
		SQLiteDatabase db = this.getWritableDatabase();
		String whereCaluse = ServiceNumberAccountSchema.ID + " = ? ";
		String[] whereArgs = new String[] { String.valueOf(id) };
		// Returns how many rows were removed; 0 when the id is absent.
		return db.delete(ServiceNumberAccountSchema.TABLE_NAME, whereCaluse,
				whereArgs);
	}
	
	/**
	 * 删除该表中所有数据
	 * @return delete success affect the count
	 */
	public int deleteAll() {
		SQLiteDatabase db = this.getWritableDatabase();
		// A null where clause removes every row and returns how many were deleted.
		return db.delete(ServiceNumberAccountSchema.TABLE_NAME, null, null);
	}
	/**
	 * 根据id更新数据
	 * @param model 账号数据
	 * @return 成功更新的记录数据条目，0 更新失败或0条记录成功更新
	 */
	public int updateByUid(ServiceNumberAccountModel model) {
		// Matches on the model's own id and rewrites all four columns; returns 0 when no row has
		// that id.
		SQLiteDatabase db = this.getWritableDatabase();
		String whereclause = ServiceNumberAccountSchema.ID + " = ? ";
		String[] whereargs = { String.valueOf(model.getId()) };
		ContentValues values = ContactTypeToContentValues(model);
		return db.update(ServiceNumberAccountSchema.TABLE_NAME, values,
				whereclause, whereargs);
	}
	
	/**
	 * 根据id得到公众号账号数据
	 * @param id 账号唯一ID
	 * @return list 查询到账号对象的list
	 */
	public List<ServiceNumberAccountModel> getServiceNumberAccountModelListById(long id) {
		SQLiteDatabase db = this.getWritableDatabase();
		String whereclause = ServiceNumberAccountSchema.ID + " = ? ";
		String[] whereargs = { String.valueOf(id) };
		Cursor cursor = db.query(ServiceNumberAccountSchema.TABLE_NAME, null, whereclause, whereargs, null, null,
				null);
		List<ServiceNumberAccountModel> lists = new ArrayList<ServiceNumberAccountModel>();
		try {
			// moveToFirst is false on an empty result, so the list stays empty rather than null.
			if (cursor.moveToFirst()) {
				do {
					ServiceNumberAccountModel models = new ServiceNumberAccountModel();
					models = getServiceNumberAccountModelFromCursor(cursor);
					lists.add(models);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close(); // 必须一个都关闭.
		}
		return lists;
	}
	/**
	 * 得到所有的公众号账号数据
	 * @return list 查询到账号对象的list
	 */
	public List<ServiceNumberAccountModel> getAllServiceNumberAccountModelList() {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.query(ServiceNumberAccountSchema.TABLE_NAME, null, null, null, null, 
				null, null);
		List<ServiceNumberAccountModel> lists = new ArrayList<ServiceNumberAccountModel>();
		try {
			// Same loop as the query by id, but with no where clause, so every row is returned.
			if (cursor.moveToFirst()) {
				do {
					ServiceNumberAccountModel models = new ServiceNumberAccountModel();
					models = getServiceNumberAccountModelFromCursor(cursor);
					lists.add(models);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close(); // 必须一个都关闭.
		}
		return lists;
	}
	
	/**
	 * 根据id得到公众号账号数据
	 * @param uid 账号唯一ID
	 * @return model 查询到的账号对象
	 */
	public ServiceNumberAccountModel getServiceNumberAccountModelById(long uid) {
		SQLiteDatabase db = this.getWritableDatabase();
		String whereclause = ServiceNumberAccountSchema.ID + " = ? ";
		String[] whereargs = { String.valueOf(uid) };
		Cursor cursor = db.query(ServiceNumberAccountSchema.TABLE_NAME, null, whereclause, whereargs, null, null, null);
		ServiceNumberAccountModel models = null;
		try {
			// On an empty result the cursor has no row, and the mapper's count check returns null,
			// so callers get null when the id is absent.
			cursor.moveToFirst();
			models = getServiceNumberAccountModelFromCursor(cursor);
		} finally {
			cursor.close(); // 必须一个都关闭.
		}
		return models;
	}
	/**
	 * 从Cursor中得到账号对象
	 * @param cursor
	 * @return model 查询到的账号对象
	 */
	private ServiceNumberAccountModel getServiceNumberAccountModelFromCursor(Cursor cursor) {
		ServiceNumberAccountModel model = null;
		// Returns null when the query matched nothing; otherwise it reads the row the cursor is
		// currently on.
		if(cursor.getCount() <= 0) {
			return null;
		}
		model = new ServiceNumberAccountModel();
		// Columns are looked up by name, so their order in the table does not matter.
		model.setId(cursor.getLong(cursor.getColumnIndex(ServiceNumberAccountSchema.ID)));
		model.setName(cursor.getString(cursor.getColumnIndex(ServiceNumberAccountSchema.NAME)));
		model.setLogo(cursor.getString(cursor.getColumnIndex(ServiceNumberAccountSchema.LOGO)));
		model.setIntroduction(cursor.getString(cursor.getColumnIndex(ServiceNumberAccountSchema.INTRODUCTION)));
		return model;
	}
	
	/**
	 * 关闭已打开的数据库
	 */
	public void closeDB() {

		// getReadableDatabase may open the file, so calling this when nothing is open still ends
		// with it closed.
		SQLiteDatabase db = this.getReadableDatabase();
		if(db != null && db.isOpen()){
			db.close();
		}
	}
}

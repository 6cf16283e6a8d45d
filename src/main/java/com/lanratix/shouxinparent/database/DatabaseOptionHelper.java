/*
 * Base for the table-specific DAOs. It captures the shared account database when a subclass is
 * constructed and passes DatabaseOptionInfo fields straight to SQLiteDatabase query, update,
 * delete and insert. Subclasses supply getEmptyInfo to preset their table name.
 */
package com.lanratix.shouxinparent.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class DatabaseOptionHelper {
	/**
	 * Read once per object at construction, which opens the database if needed; a later
	 * resetDatabase does not change this field.
	 */
	protected SQLiteDatabase mDatabase = DatabaseContext.getInstance().getDatabase();

	public abstract DatabaseOptionInfo getEmptyInfo();
	
	protected final Cursor query(DatabaseOptionInfo info) {
		Cursor cursor = mDatabase.query(info.tableName, null, info.whereClause, info.selectionArgs,
				info.groupBy, info.having, info.orderBy, info.limit);
		return cursor;
	}
	
	protected final int update(DatabaseOptionInfo info, ContentValues contentValues) {
		return mDatabase.update(info.tableName, contentValues, info.whereClause, info.selectionArgs);
	}
	
	public final void delete(DatabaseOptionInfo info) {
		mDatabase.delete(info.tableName, info.whereClause, info.selectionArgs);
	}
	
	protected final long insert(DatabaseOptionInfo info, ContentValues contentValues) {	
		// Uses only tableName; the filter and sort fields of info are ignored.
		return mDatabase.insert(info.tableName, null, contentValues);
	}
	
	protected final long getLong(Cursor cursor, String columnName) {
		// Reads the value from the cursor's current row, looked up by column name.
		long columnValue = cursor.getLong(cursor.getColumnIndex(columnName));
		return columnValue;
	}
	protected final String getString(Cursor cursor, String columnName) {
		String columnValue = cursor.getString(cursor.getColumnIndex(columnName));
		return columnValue;
	}
	protected final int getInt(Cursor cursor, String columnName) {
		int columnValue = cursor.getInt(cursor.getColumnIndex(columnName));
		return columnValue;
	}

	protected final boolean getBoolean(Cursor cursor, String columnName) {
		int columnValue = cursor.getInt(cursor.getColumnIndex(columnName));
		// Only a stored 1 is true; 0, 2 or any other value is false.
		return columnValue == 1;
	}
	
	public void beginTransaction() {
		mDatabase.beginTransaction();
	}

	public void endTransaction() {
		mDatabase.endTransaction();
	}

	public void setTransactionSuccessful() {
		mDatabase.setTransactionSuccessful();
	}
}

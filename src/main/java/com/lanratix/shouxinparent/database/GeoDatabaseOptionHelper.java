/*
 * Thin wrapper over the geo SQLiteDatabase, which it takes from DatabaseContext at construction.
 * It gives subclasses table access described by a DatabaseOptionInfo, plus typed column readers.
 * Callers group writes with beginTransaction, then setTransactionSuccessful, then endTransaction
 * in a finally block. Ending without marking success rolls the writes back.
 */
package com.lanratix.shouxinparent.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class GeoDatabaseOptionHelper {
	
	protected SQLiteDatabase mDatabase;
	
	public GeoDatabaseOptionHelper() {
		DatabaseContext dbContext = DatabaseContext.getInstance();
		mDatabase = dbContext.getGeoDatabase();
	}
	
	protected final Cursor query(DatabaseOptionInfo info) {
		// Passing null for the columns selects every column of the table.
		Cursor c = mDatabase.query(info.tableName, 
				null,
				info.whereClause,
				info.selectionArgs,
				info.groupBy,
				info.having,
				info.orderBy, 
				info.limit);
		
		return c;
		
	}
	
	protected final void update(DatabaseOptionInfo info, ContentValues values) {
		mDatabase.update(info.tableName, values, info.whereClause, info.selectionArgs);
	}

	public final void delete(DatabaseOptionInfo info) {
		mDatabase.delete(info.tableName, info.whereClause, info.selectionArgs);
	}
	
	protected final long insert(DatabaseOptionInfo info, ContentValues values) {
		// Returns the new row id, or -1 if the insert failed.
		return mDatabase.insert(info.tableName, null, values);
	}
	
	
	protected final long getLong(Cursor c, String columnName) {
		long value = c.getLong(c.getColumnIndex(columnName));
		return value;
	}
	
	protected final String getString(Cursor c, String columnName) {
		String value = c.getString(c.getColumnIndex(columnName));
		return value;
	}
	
	protected final int getInt(Cursor c, String columnName) {
		int value = c.getInt(c.getColumnIndex(columnName));
		return value;
	}
	
	protected final boolean getBoolean(Cursor c, String columnName) {
		int value = c.getInt(c.getColumnIndex(columnName));
		// Only a stored 1 reads as true; 0, 2 and every other value read as false.
		return (value == 1 ? true : false);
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

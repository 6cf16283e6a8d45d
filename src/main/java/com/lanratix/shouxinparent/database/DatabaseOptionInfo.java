/*
 * Bundles the table, filter and sort arguments that DatabaseOptionHelper passes to SQLiteDatabase
 * calls.
 */
package com.lanratix.shouxinparent.database;

public class DatabaseOptionInfo {
	public String tableName;
	public String whereClause;
	public String[] selectionArgs;
	public String groupBy;
	public String having;
	public String orderBy;
	public String limit;
}

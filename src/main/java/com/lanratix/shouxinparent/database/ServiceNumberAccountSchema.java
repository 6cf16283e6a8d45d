/*
 * Holds the create and drop statements and the column names for the public service account table.
 */
package com.lanratix.shouxinparent.database;

/**
 * @Description: 公众号账号数据库表字段
 * @FileName: ServiceNumberAccountSchema.java
 * @Package com.lanratix.shouxinparent.database
 */
public class ServiceNumberAccountSchema {

	/**
	 * INTEGER primary key makes id unique, so inserting a duplicate id fails.
	 */
	public static final String createsql = "CREATE TABLE shouxin_servicenumber_account_t "
			+ "(id INTEGER primary key, "
			+ "name TEXT, "
			+ "logo TEXT, "
			+ "introduction TEXT"
			+ ");";

	/**
	 * IF EXISTS lets onUpgrade run even when the table was never created.
	 */
	public static final String dropsql = "DROP TABLE IF EXISTS shouxin_servicenumber_account_t";
	
	/**
	 * Must match the table name written in the SQL strings above, because queries use this
	 * constant.
	 */
	public static final String TABLE_NAME = "shouxin_servicenumber_account_t";
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String LOGO = "logo";
	public static final String INTRODUCTION = "introduction";
}

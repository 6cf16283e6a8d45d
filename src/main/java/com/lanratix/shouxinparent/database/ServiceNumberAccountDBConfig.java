/*
 * Holds the version and the file-name pieces for the per-user public service account database.
 */
package com.lanratix.shouxinparent.database;

public class ServiceNumberAccountDBConfig {
	/**
	 * Raising this makes the helper's onUpgrade drop and recreate the table, which discards all
	 * stored accounts.
	 */
	public static final int DB_VERSION = 3; // 公众号账号数据库版本号
	public static final String DB_NAME_PREFIX = "/data/data/com.lanratix.shouxinparent/databases/shouxin_"; //公众号账号数据库名称前缀
	public static final String DB_NAME_SURFFIX = "_servicenumber_account.db"; //公众号账号数据库名称后缀
}

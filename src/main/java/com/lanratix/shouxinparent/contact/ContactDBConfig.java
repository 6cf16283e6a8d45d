package com.lanratix.shouxinparent.contact;

/**
 * 联系人数据库配置
 */
public class ContactDBConfig {
	
	/**
	 * An absolute path inside the app's data directory, used as the database name.
	 */
	public final static String DB_NAME  = "/data/data/com.lanratix.shouxinparent/databases/alravan_contact.db";
	
    public final static int DB_VERSION =1;
}

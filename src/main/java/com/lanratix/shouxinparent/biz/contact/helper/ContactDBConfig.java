/*
 * Schema version and the path prefix and suffix that form each uid's contact database file name.
 */
package com.lanratix.shouxinparent.biz.contact.helper;

public class ContactDBConfig {
    public final static int DB_VERSION = 3;
    public final static String DB_NAME_PREFIX = "/data/data/com.lanratix.shouxinparent/databases/shouxin_";
    public final static String DB_NAME_SURFFIX = "_contact.db";
}

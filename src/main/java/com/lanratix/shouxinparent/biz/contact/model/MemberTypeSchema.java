/*
 * Column names and DDL for the table that records each user's member type within a group, keyed by
 * uid and groupid. The value of MEMBERTYPE is the column name exactly as spelled in createsql.
 */
package com.lanratix.shouxinparent.biz.contact.model;

public class MemberTypeSchema {
	public static final String TABLE_NAME="member_type_t";
	public static final String ID="id";
	public static final String UID="uid";
	public static final String GROUPID="groupid";
	public static final String MEMBERTYPE="memebertype";
	public static final String createsql="CREATE TABLE member_type_t (id INTEGER primary key, uid INTEGER, groupid INTEGER, memebertype INTEGER);";
	public static final String dropsql="DROP TABLE IF EXISTS member_type_t";

}

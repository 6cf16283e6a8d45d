/*
 * Base user fields shared by User and embedded in TopCharts and TopSignin; it is both a JSON and a
 * database model, and the fixed serialVersionUID keeps its serialized form stable as the class
 * changes.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.db.IDbModel;
import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;

import java.io.Serializable;

public class UserBase implements IJsonModel, IDbModel, Serializable {

	private static final long serialVersionUID = 5729562816826302799L;
	/** Uid */
	@JsonAlias("uid")
	public long uid;
	/** 用户名 */
	@JsonAlias("userName,username")
	public String userName;
	/** 性别 */
	@JsonAlias("sex,gender")
	public int gender;
	/** 头像 */
	@JsonAlias("avatar")
	public String icon;

	/** 融云id */
	public String jid;

}

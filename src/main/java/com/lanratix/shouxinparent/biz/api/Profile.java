/*
 * Serializable snapshot of a user's profile built from a UserInfo response, cached during login
 * and held on App. Every field keeps its default, null or 0, when the response is null or its
 * errno is non-zero.
 */
package com.lanratix.shouxinparent.biz.api;

import java.io.Serializable;

public class Profile implements Serializable {
	/**
	 * Kept fixed so cached serialized profiles stay readable while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = -7283774644796366922L;
	public String uid;
	public String username;
	public String jid;
	public String avatar;
	
	public int sex;
	public String brithday;
	public String sign;
	public String cityname;
	public long city;
	
	public String mobile;
	public String grade;
	public String school;
	
	public Profile(UserInfo result) {
		if (null != result && result.errno == 0) {
			uid = result.uid;
			username = result.username;
			jid = result.jid;
			avatar = result.avatar;
			sex = result.sex;
			brithday = result.brithday;
			sign = result.sign;
			cityname = result.cityname;
			city = result.city;
			mobile = result.mobile;
			grade = result.maxClass;
			school = result.maxSchool;
		}
	}
}

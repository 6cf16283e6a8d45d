package com.lanratix.shouxinparent.biz.api;

import com.lanratix.bean.Result;

/**
 * 用户资料（mapi/getUserInfo）
 */
public class UserInfo extends Result {
	public long id;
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
	public String maxClass;
	public String maxSchool;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getBrithday() {
		return brithday;
	}

	public void setBrithday(String brithday) {
		this.brithday = brithday;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public long getCity() {
		return city;
	}

	public void setCity(long city) {
		this.city = city;
	}
}

package com.lanratix.shouxinparent.biz.view;

/**
 * 按拼音排序的联系人列表的一行
 */
public class SortModel {
	private int id;
	private long uid;
	private String username;
	private String mobile;
	private String jid;
	public String avatar;
	private String sortLetters; // 显示数据拼音的首字母
	public boolean activated;
	public boolean isTeacher;
	public boolean isParent;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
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

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}

package com.lanratix.shouxinparent.biz.contact.model;

/**
 * 联系人及其在圈子里的身份
 */
public class ContactDetail {
	public long id;
	public long uid;
	public String username;
	public String jid;
	public String mobile;
	public String avatar;
	public long groupid;
	public int membertype;

	public void setId(long id) {
		this.id = id;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setGroupid(long groupid) {
		this.groupid = groupid;
	}

	public void setMembertype(int membertype) {
		this.membertype = membertype;
	}
}

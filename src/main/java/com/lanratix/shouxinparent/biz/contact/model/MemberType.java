package com.lanratix.shouxinparent.biz.contact.model;

/**
 * 联系人在某个圈子里的身份
 */
public class MemberType {
	public long id;
	public long groupid;
	public long uid;
	public int membertype;

	public void setId(long id) {
		this.id = id;
	}

	public long getGroupid() {
		return groupid;
	}

	public void setGroupid(long groupid) {
		this.groupid = groupid;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public int getMembertype() {
		return membertype;
	}

	public void setMembertype(int membertype) {
		this.membertype = membertype;
	}
}

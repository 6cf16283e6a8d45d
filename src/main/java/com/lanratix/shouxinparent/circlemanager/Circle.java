package com.lanratix.shouxinparent.circlemanager;

import java.io.Serializable;

/**
 * 圈子（班级群）
 */
public class Circle implements Serializable {
	public long id;
	public String alias;
	public String avatar;
	public String banji;
	public String nianji;
	public String cname;
	public long groupid;
	public int grouptype;
	public long membertype;
	public String applyid;
	public String school;

	public String getApplyId() {
		return applyid;
	}

	public void setApplyId(String applyid) {
		this.applyid = applyid;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getBanji() {
		return banji;
	}

	public void setBanji(String banji) {
		this.banji = banji;
	}

	public String getNianji() {
		return nianji;
	}

	public void setNianji(String nianji) {
		this.nianji = nianji;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public long getGroupid() {
		return groupid;
	}

	public void setGroupid(long groupid) {
		this.groupid = groupid;
	}

	public int getGrouptype() {
		return grouptype;
	}

	public void setGrouptype(int grouptype) {
		this.grouptype = grouptype;
	}

	public long getMembertype() {
		return membertype;
	}

	public void setMembertype(long membertype) {
		this.membertype = membertype;
	}

	public void setSchool(String school) {
		this.school = school;
	}
}

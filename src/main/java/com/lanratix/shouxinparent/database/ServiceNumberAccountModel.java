package com.lanratix.shouxinparent.database;

/**
 * 服务号
 */
public class ServiceNumberAccountModel {
	public long id;
	public String name;
	public String logo;
	public String introduction;
	public String jid;
	public int type;

	public String getJID() {
		return jid;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public int getType() {
		return type;
	}
}

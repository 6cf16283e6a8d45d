/*
 * One visit: the visiting User, visit time, and VIP flags and levels.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;

public class Visitor implements IJsonModel {
	public User visitor;
	public long visitTime;
	
	/** 所属Vipp 用户组 */
	public boolean isVipp;
	/** 是否是 Vip */
	public boolean isVip;
	
	public int vipLevel;
	public int vippLevel;
}

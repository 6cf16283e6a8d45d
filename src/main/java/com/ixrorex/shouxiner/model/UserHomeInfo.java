package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonList;

import java.io.Serializable;
import java.util.List;

/**
 * Fields marked optional keep false or 0 when the server omits them.
 */
public class UserHomeInfo implements IJsonModel, Serializable {
	/** 用户信息 */
	public User userInfo;
	/** 用户获得的赞 */
	public int praiseCount;
	/** 是否是Vip 可省略 */
	public boolean isVip;
	/** 是否是Vipp 可省略 */
	public boolean isVipp;
	/** Vip 等级 */
	public int vipLevel;
	/** Vipp 等级 */
	public int vippLevel;
	/** 领域 */
	public String levelName;
	/** 是否能聊天 */
	public boolean canChat;
	/** 导航 */
	@JsonAlias("navigations")
	@JsonList(itemType = Navigation.class)
	public List<Navigation> navigationList;

	/**
	 * count is optional and stays 0 when it is absent.
	 */
	public static class Navigation implements IJsonModel, Serializable {
		/** 导航名 */
		public String name;
		/** 导航链接 */
		public String uri;
		/** 显示数量 可省略 */
		public int count;
	}
}

/*
 * JSON model for one activity: id, name, url and an is_activity flag.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;

/**
 * 用户活动的
 */
public class UserActivity implements IJsonModel {
	public String id;
	public String name;
	public String url;
	/** 是否在活动期间 */
	@JsonAlias("is_activity")
	public boolean isActiviting;
}

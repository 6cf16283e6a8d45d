/*
 * Visitor summary: total and today's visitor counts, each with a rank.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;

/**
 * 用户的访客概述
 */
public class UserVisitorInfo implements IJsonModel {
	
	public int totalVisitorCount;
	public int totalVisitorRank;
	
	public int todayVisitorCount;
	public int todayVisitorRank;
	
	
	
}

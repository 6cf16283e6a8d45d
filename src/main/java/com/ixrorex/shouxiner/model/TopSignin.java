/*
 * JSON model holding a child's UserBase with current and total counts.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;

/**
 * 签到的宝宝
 */
public class TopSignin implements IJsonModel {
	public UserBase childInfo;
	
	public int nowCount;
	
	public int totalCount;
	
}

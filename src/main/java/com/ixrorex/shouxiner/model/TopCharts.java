/*
 * JSON model for a ranking: a list of TopUser entries, each a UserBase with its agree count, plus
 * a separate myAgreeCount.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonList;

import java.io.Serializable;
import java.util.List;

public class TopCharts implements IJsonModel {
	
	@JsonList(itemType=TopUser.class)
	public List<TopUser> topUserList;
	
	public int myAgreeCount;
	
	/**
	 * TopUser is Serializable, so its UserBase field must stay Serializable too.
	 */
	public static class TopUser implements IJsonModel, Serializable{
		
		@JsonAlias("userInfo")
		public UserBase userInfoBase;
		
		public int agreeCount;
	}
}

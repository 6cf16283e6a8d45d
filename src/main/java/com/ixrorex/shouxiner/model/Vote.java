/*
 * Vote model, with options as a typed list and attachs rebuilt from raw JSON in
 * onAfterFillJsonModel.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonCustomFill;
import com.ixrorex.shouxiner.json.JsonIgnore;
import com.ixrorex.shouxiner.json.JsonList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@JsonCustomFill
public class Vote implements IJsonModel, Serializable {
	public long id;
	@JsonAlias("ts")
	public long createTime;
	public int type;
	public boolean isTopmost;
	
	/**
	 * The follow and forward fields cross over in their aliases: followCount and isFollowed use
	 * follow2Count and isFollowed2, while isForwarded and forwardCount use isFollowed and
	 * followCount.
	 */
	@JsonAlias("follow2Count")
	public int followCount;
	@JsonAlias("isFollowed2")
	public boolean isFollowed;
	@JsonAlias("isFollowed")
	public boolean isForwarded;
	@JsonAlias("followCount")
	public int forwardCount;
	public int participateCount;
	public int commentCount;
	
	@JsonIgnore
	public List<String> attachs;
	public String title;
	public UserBase sender;
	public String answer;
	
	@JsonList(itemType = Option.class)
	public List<Option> options;
	
	public static class Option implements IJsonModel, Serializable {
		public int id;
		public boolean isDeliver;
		public int participateCount;
		public String name;
	}
	
	/////////////////////////////////////////////////////////////
	// 自定义JSON解析处理实现 模拟自定义字段
	private void onAfterFillJsonModel(JSONObject json) {
		JSONArray jaAttachs = json.optJSONArray("attachs");
		if(jaAttachs != null) {
			attachs = new ArrayList<String>(jaAttachs.length());
			for(int i=0; i<jaAttachs.length(); ++i) {
				attachs.add(jaAttachs.optJSONObject(i).optString("url"));
			}
		}
	}
	
}

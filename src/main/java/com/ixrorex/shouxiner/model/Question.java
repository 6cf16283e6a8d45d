/*
 * Question model whose attachs field is marked @JsonIgnore and instead built in
 * onAfterFillJsonModel from the raw JSON, the class carrying @JsonCustomFill.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonCustomFill;
import com.ixrorex.shouxiner.json.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@JsonCustomFill
public class Question implements IJsonModel, Serializable {
	public long id;
	@JsonAlias("createTs")
	public long time;
	public String title;
	public UserBase sender;
	@JsonIgnore
	public List<String> attachs;
	public int answerCount;
	public boolean isTopmost;
	public boolean isForward;
	public int forwardCount;
	public int followCount;
	public boolean isFollowed;
	
	public HotAnswer hotAnswer;
	
	public static class HotAnswer implements IJsonModel, Serializable {
		public long id;
		public String content;
		public int agreeCount;
		public UserBase author;
		public UserBase replyto;
	}
	
	/////////////////////////////////////////////////////////////
	// 自定义JSON解析处理实现 模拟自定义字段
	private void onAfterFillJsonModel(JSONObject json) {
		JSONArray jaAttachs = json.optJSONArray("attachs");
		if(jaAttachs != null) {
			// Capacity is preset to the array length, since one entry is added per element.
			attachs = new ArrayList<String>(jaAttachs.length());
			for(int i=0; i<jaAttachs.length(); ++i) {
				attachs.add(jaAttachs.optJSONObject(i).optString("url"));
			}
		}
	}
	
}

/*
 * Second topic JSON model with its own type numbering; onAfterFillJsonModel reads attachments from
 * an attaches array into AttachV2. Unlike Topic, it keeps no serialized attachment copy and has no
 * database hook.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonCustomFill;
import com.ixrorex.shouxiner.json.JsonIgnore;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

@JsonCustomFill
public class TopicV2 implements IJsonModel, Serializable {
	
	/**
	 * These codes differ from Topic's (homework is 1 here, 2 there), so topicType values must not
	 * be compared across the two classes.
	 */
	public static final int TOPIC_TYPE_ALL = 0;
	public static final int TOPIC_TYPE_HOMEWORK = 1;
	public static final int TOPIC_TYPE_NOTIFICATION = 2;
	public static final int TOPIC_TYPE_VOTE = 3;
	public static final int TOPIC_TYPE_Signin_MOOD = 12;
	
	
	
	public long id;
	public long createTs;
	public User author;
	public int commentCount;
	public int praiseCount;
	//话题内容
	public String content;
	//是否可以编辑
	public boolean editable;
	//可以得到的荣誉图标
	public String honorIconUrl;
	//我是否赞过
	public boolean isIPraised;
	//学科类型
	public int subject;
	@JsonAlias("topictype")
	public int topicType;
	@JsonIgnore
	private AttachV2 attach;
	public int recommend;
	
	public AttachV2 getAttach() {
		return attach;
	}
	public void setAttach(AttachV2 attach) {
		this.attach = attach;
	}

	/**
	 * attach is replaced only by a non-empty attaches array; otherwise it keeps its previous
	 * value.
	 */
	private void onAfterFillJsonModel(JSONObject json) {
		JSONArray attachArray = json.optJSONArray("attaches");
		if (attachArray != null && attachArray.length() > 0) {
			attach = AttachV2.parseForJsonArray(attachArray);
		}
	}
}

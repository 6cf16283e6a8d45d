/*
 * Topic model filled both from JSON and from a database row. After JSON filling,
 * onAfterFillJsonModel builds author from flat author_* keys or a nested author object, and builds
 * attach from an attach object or an attachs array. attach is marked @JsonIgnore and @DbIgnore
 * while attachRaw carries only @JsonIgnore, so the serialized string is what persists, and
 * onAfterFillDbModel rebuilds attach from it. setAttach and both hooks keep attach and attachRaw
 * in step.
 */
package com.ixrorex.shouxiner.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.ixrorex.shouxiner.db.DbCustomFill;
import com.ixrorex.shouxiner.db.DbDataPrimaryKey;
import com.ixrorex.shouxiner.db.DbIgnore;
import com.ixrorex.shouxiner.db.IDbModel;
import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonCustomFill;
import com.ixrorex.shouxiner.json.JsonIgnore;
import com.ixrorex.shouxiner.json.JsonList;
import com.ixrorex.shouxiner.json.JsonMappingManager;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@DbDataPrimaryKey("tid")
@JsonCustomFill
@DbCustomFill
public class Topic implements IJsonModel, IDbModel, Serializable {
	public static final int TOPIC_TYPE_NOTIFY = 1;
	public static final int TOPIC_TYPE_HOMEWORK = 2;
	/**
	 * TOPIC_TYPE_CIRCLE shares the value 9 with TOPIC_TYPE_ALL, so a topicType of 9 matches both.
	 */
	public static final int TOPIC_TYPE_CIRCLE = 9;
	/** 互动 */
	public static final int TOPIC_TYPE_ACTIVITY = 8;
	/** 兴趣 */
	public static final int TOPIC_TYPE_FORWORD = 7;
	/** 晒娃 */
	public static final int TOPIC_TYPE_LIFE = 4;
	/** 投票 */
	public static final int TOPIC_TYPE_VOTE = 50;
	
	/** 活动 */
	public static final int TOPIC_TYPE_COURSE = 51;
	/** 包含所有类型 */
	public static final int TOPIC_TYPE_ALL = 9;

	/** 行为 */
	public static final int TOPIC_SUBTYPE_BEHAVE = 1;
	/** 数学 */
	public static final int TOPIC_SUBTYPE_MATH = 1;
	/** 语文 */
	public static final int TOPIC_SUBTYPE_CHINESE = 2;
	/** 英语 */
	public static final int TOPIC_SUBTYPE_ENGLISH = 3;
	/** 分享 */
	public static final int TOPIC_SUBTYPE_SHARE = 0;

	@JsonAlias("topicid")
	public long tid;

	@JsonAlias("num_praise")
	public int praiseCount;
	@JsonAlias("num_comment")
	public int commentCount;

	public String title;
	public String content;
	@JsonAlias("ts")
	public long createTime;

	/** 是否推荐 */
	public boolean recommended;
	/** 是否推荐到首页 */
	public boolean recommendToHomepage;
	/** 是否推荐到超级群首页 */
	public boolean recommendToUpGroup;
	/** 是否推荐到普通群首页 */
	public boolean recommendToGroups;
	/** 是否有奖 */
	public boolean award;
	/** 是否可以编辑 */
	public boolean editable;
	/** 是否可以评论 */
	public boolean canComment;
	/** 话题类型 */
	public int topicType;
	/** 子类型 */
	@JsonAlias("subject")
	public int topicSubType;
	/** 显示样式 */
	public int showStyle;
	
	/** 能带来的荣誉图标 */
	public String honorIconUrl;
	@DbIgnore
	@JsonIgnore
	public User author;
	@JsonAlias("am_i_like")
	public boolean isMyLike;
	/** 发布者 Id */
	@JsonIgnore
	public long authorId;

	@JsonAlias("author_isVip")
	public boolean authorIsVip;
	@JsonAlias("author_vipLevel")
	public int authorVipLevel;
	@JsonAlias("author_isVipp")
	public boolean authorIsVipp;
	@JsonAlias("author_vippLevel")
	public int authorVippLevel;

	@JsonIgnore
	@DbIgnore
	private Attach attach;
	/**
	 * String form of attach from Attach.toJsonString; onAfterFillDbModel rebuilds attach from it,
	 * so it must be updated whenever attach changes.
	 */
	@JsonIgnore
	private String attachRaw;
	@JsonList(itemType = Comment.class)
	@DbIgnore
	public List<Comment> comments;

	@JsonIgnore
	public long groupId;

	public Attach getAttach() {
		return attach;
	}

	/**
	 * Updates attachRaw in the same call; a null attach throws NullPointerException at
	 * toJsonString, so this cannot clear the attachment.
	 */
	public void setAttach(Attach attach) {
		this.attach = attach;
		attachRaw = attach.toJsonString();
	}

	@JsonList(itemType = Praise.class)
	@DbIgnore
	public List<Praise> praises;

	/**
	 * Works on the JSON object the topic came from. A fresh User is assigned on each call, so
	 * author is non-null afterwards even when the JSON names no author.
	 */
	private void onAfterFillJsonModel(JSONObject json) {

		author = new User();

		// optLong yields 0 when author_uid is missing or not numeric, which sends control to the
		// nested author branch below.
		authorId = json.optLong("author_uid");

		// Example: author_uid 42 with author_username "a" fills uid 42 and name "a"; with
		// author_uid 0 the author object is used instead, and authorId stays 0 even if that object
		// holds a uid.
		if (authorId > 0) {

			author.uid = authorId;
			author.userName = json.optString("author_username");
			author.icon = json.optString("author_avatar");
		} else {
			JSONObject authorJson = json.optJSONObject("author");
			if (authorJson != null) {
				JsonMappingManager.fillModel(author, authorJson);
			}
		}
		
		// A single attach object wins over the attachs array; if neither is present or the array
		// is empty, attach keeps its previous value.
		JSONObject attachJson = json.optJSONObject("attach");
		if (attachJson != null) {
			attach = new Attach();
			JsonMappingManager.fillModel(attach, attachJson);
		} else {
			JSONArray attachArray = json.optJSONArray("attachs");
			if (attachArray != null && attachArray.length() > 0) {
				attach = Attach.parseForJsonArray(attachArray);
			}
		}
		// 如果解析到了附件，则更新附件信息
		if (attach != null) {
			attachRaw = attach.toJsonString();
		}
	}

	/**
	 * The cursor is not read; attach is rebuilt only from attachRaw, and a null or empty attachRaw
	 * leaves attach unchanged.
	 */
	private void onAfterFillDbModel(Cursor cursor) {
		if (!TextUtils.isEmpty(attachRaw)) {
			attach = new Attach();
			JsonMappingManager.fillModel(attach, attachRaw);
		}
	}
}

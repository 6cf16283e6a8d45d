/*
 * Message notice model whose type and subType constants group events under discussions, questions
 * and daily articles.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonList;

import java.io.Serializable;
import java.util.List;

public class AskNewMessage implements IJsonModel, Serializable {

    private static final long serialVersionUID = 2612372088547360319L;

    /**
	 * 一般的讨论
	 */
	public static final int ASK_TYPE_VOTE = 1;
	
	/**
	 * Subtype values overlap between types, with 2 and 3 both used under vote and question, so a
	 * subType is meaningful only together with type.
	 */
	public static final int ASK_TYPE_VOTE_SUBTYPE_JOIN_VOTE = 1;
	public static final int ASK_TYPE_VOTE_SUBTYPE_COMMENTED = 2;
	public static final int ASK_TYPE_VOTE_SUBTYPE_BE_REPLY = 3;
	
	/**
	 * 特定回答
	 */
	public static final int ASK_TYPE_QUESTION = 2;
	
	public static final int ASK_TYPE_QUESTION_SUBTYPE_ANSWERED = 2;
	public static final int ASK_TYPE_QUESTION_BE_REPLY = 3;
	public static final int ASK_TYPE_QUESTION_SUPPORTED = 4;
	
	/**
	 * 每日一文
	 */
	public static final int ASK_TYPE_DAILY = 3;
	
	public static final int ASK_TYPE_DAILY_SUBTYPE_NEW_ARTICLE = 0;
	
	public long id;
	public int type;
	public int subType;
	public long subId;
	/**
	 * Carries the JSON alias createTs.
	 */
	@JsonAlias("createTs")
	public long time;
	public String title;
	public String content;
	public String url;

	/**
	 * The last fields hold support counts and participant users for vote-type messages.
	 */
	public UserBase replyUser;
	
	// 是否已经支持
	public boolean hasSupport = false;
	// 多少人支持
	public int agreeCount;
	
	// 投票类型显示
	public int totalParticipantUserCount;
	public int participantUserCount;
	@JsonList(itemType = UserBase.class)
	public List<UserBase> participantUserList;
}

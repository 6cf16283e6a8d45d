/*
 * Notification model for one ask message, where type picks the area (vote, question or daily) and
 * subType picks the event within that area.
 */
package com.ixrorex.shouxiner.module.ask.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonList;
import com.ixrorex.shouxiner.model.UserBase;

import java.io.Serializable;
import java.util.List;

public class AskNewMessage implements IJsonModel, Serializable {

    // 问问类型
    public static final int ASK_TYPE_VOTE = 1;// 投票
    public static final int ASK_TYPE_QUESTION = 2;// 问题
    public static final int ASK_TYPE_DAILY = 3;// 问个明白

    /// 投票消息子类型
    public static final int ASK_TYPE_VOTE_SUBTYPE_JOIN_VOTE = 1;// 参与投票
    public static final int ASK_TYPE_VOTE_SUBTYPE_COMMENTED = 2;// 已评论
    public static final int ASK_TYPE_VOTE_SUBTYPE_BE_REPLY = 3;// 被回复

    /// 问答消息子类型
    public static final int ASK_TYPE_QUESTION_BE_REPLY = 3;// 被回复
    public static final int ASK_TYPE_QUESTION_SUBTYPE_ANSWERED = 2;// 已回答
    public static final int ASK_TYPE_QUESTION_SUPPORTED = 4;// 有人替我赞

    // 问个明白消息子类型
    public static final int ASK_TYPE_DAILY_SUBTYPE_NEW_ARTICLE = 0; //每日

    private static final long serialVersionUID = 2612372088547360319L;
    public long id;
    /**
     * Compare against the ASK_TYPE constants, and read subType only together with it, because
     * subtype values repeat across types: 3 is a reply under both vote and question.
     */
    public int type;
    public int subType;
    public long subId;
    public boolean hasSupport = false;
    @JsonAlias("createTs")
    public long time;
    public int participantUserCount;
    public int totalParticipantUserCount;
    public String title;
    public String content;
    public String url;

    public Question.AudioInfo audio;

    @JsonList(itemType = UserBase.class)
    public List<UserBase> participantUserList;
    public AskUser replyUser;
    public int agreeCount;
}

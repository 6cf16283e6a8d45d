/*
 * Ask-module user adding signature, follow state, topic areas and counts; asksIdentity decides
 * whether the user is an expert.
 */
package com.ixrorex.shouxiner.module.ask.model;

import com.ixrorex.shouxiner.json.JsonList;
import com.ixrorex.shouxiner.json.JsonNullable;
import com.ixrorex.shouxiner.model.UserBase;

import java.util.List;

public class AskUser extends UserBase {
    public static final int ASK_AUTHOR_NORMAL = 0;// 普通问问用户
    public static final int ASK_AUTHOR_EXPERT = 1;

    public String sign;
    @JsonNullable
    public boolean isFollow;

    @JsonList(itemType = QuestionTopic.class)
    @JsonNullable
    public List<QuestionTopic> areas;

    public int asksIdentity;

    @JsonNullable
    public int agrees;
    @JsonNullable
    public int follows;

    /**
     * Only asksIdentity 1 counts as expert; every other value, 0 included, is treated as normal.
     */
    public boolean isExpert() {
        return asksIdentity == ASK_AUTHOR_EXPERT;
    }

    // audio theme: 2 for experts, 1 for everyone else
    public int getAudioTheme() {
        return isExpert() ? 2 : 1;
    }
}

/*
 * Comment model with sender, an optional reply target given by id and user, agree counters, and an
 * optional list of agreeing users.
 */
package com.ixrorex.shouxiner.module.ask.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonList;
import com.ixrorex.shouxiner.json.JsonNullable;

import java.io.Serializable;
import java.util.List;

public class Comment implements IJsonModel, Serializable {
    public int id;
    public String content;
    public int createTs;
    public int replyCount;
    public int agreeCount;
    public boolean isAgreed;
    public AskUser sender;
    public boolean isReplied;
    public int replyId;
    public AskUser replyTo;
    @JsonList(itemType = AskUser.class)
    @JsonNullable
    public List<AskUser> agreeUsers;
}

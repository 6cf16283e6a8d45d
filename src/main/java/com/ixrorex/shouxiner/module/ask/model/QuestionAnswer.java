/*
 * Answer model with counters, audio, attachments, author and agreeing users; questionInfo carries
 * the question id and title from the JSON, while question is marked JsonIgnore and is left for
 * other code to set.
 */
package com.ixrorex.shouxiner.module.ask.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.IdModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonIgnore;
import com.ixrorex.shouxiner.json.JsonList;
import com.ixrorex.shouxiner.json.JsonNullable;
import com.ixrorex.shouxiner.model.User;
import com.ixrorex.shouxiner.model.UserBase;

import java.io.Serializable;
import java.util.List;

public class QuestionAnswer implements IJsonModel, Serializable, IdModel {
    public long id;
    public String content;
    public String contentUrl;
    public boolean isAgree;
    public boolean isBought;
    public int agreeCount;
    public int downCount;
    public int commentCount;

    @JsonAlias(value = "createTs")
    public long time;

    public QuestionInfo questionInfo;
    public Question.AudioInfo audio;

    /**
     * Both alias spellings are listed for this key, and the field may be absent.
     */
    @JsonList(itemType = QuestionAttachment.class)
    @JsonAlias(value = "attachs,attche")
    @JsonNullable
    public List<QuestionAttachment> attachs;

    /**
     * Price is a double here, while Question keeps its price as an int.
     */
    public double price;

    @JsonIgnore
    public Question question;

    @JsonNullable
    public UserBase replyto;

    public boolean isRight;

    @JsonAlias(value = "agreeUsers")
    @JsonList(itemType = User.class)
    @JsonNullable
    public List<User> agreeUsers;

    public boolean isDown;

    /**
     * author is declared as the alias for sender.
     */
    @JsonAlias(value = "author")
    public AskUser sender;

    public static class QuestionInfo implements IJsonModel, Serializable, IdModel {
        public long id;
        public String title;

        @Override
        public long getId() {
            return id;
        }
    }

    @Override
    public long getId() {
        return id;
    }
}

/*
 * Question model filled from JSON, with nested category and audio types; the numeric type field is
 * matched against the TYPE constants through isType and isDao, and getId exposes id through
 * IdModel.
 */
package com.ixrorex.shouxiner.module.ask.model;

import android.text.TextUtils;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.IdModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonIgnore;
import com.ixrorex.shouxiner.json.JsonList;
import com.ixrorex.shouxiner.json.JsonNullable;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class Question implements IJsonModel, Serializable, IdModel {

    /**
     * When type holds any value other than these three, isType returns false for each of them.
     */
    public static class TYPE {
        public final static int NORMAL = 2;
        public final static int REWARD = 3;
        public final static int DAO = 4;
    }

    public long id;
    public String title;
    public long expire;
    public String content;
    public String contentUrl;
    @JsonAlias("rewardPrice")
    public int price;
    @JsonAlias("questionType")
    public int type;
    @JsonAlias("createTs")
    public long time;
    public int answerCount;
    public int followCount;
    public int forwardCount;
    public int status;
    public boolean isFollowed;
    public boolean isForward;

    @JsonList(itemType = QuestionAttachment.class)
    public List<QuestionAttachment> attachs;

    public Category category;

    @JsonList(itemType = QuestionTopic.class)
    public List<QuestionTopic> topics;
    public AskUser sender;
    @JsonNullable
    public QuestionAnswer hotAnswer;

    public boolean isTopmost;

    @Override
    public long getId() {
        return id;
    }

    public static class Category implements IJsonModel, Serializable, IdModel {
        public long id;
        public String name;

        @Override
        public long getId() {
            return id;
        }
    }

    public static class AudioInfo implements IJsonModel, Serializable {
        public String url;
        public long duration;
        @JsonIgnore
        public String filePath;

        /**
         * True only when filePath is non-empty and that file still exists on disk; filePath is
         * marked to be skipped by JSON, so it has to be set locally before this can return true.
         */
        public boolean hasLocalCache() {
            return !TextUtils.isEmpty(filePath) && new File(filePath).exists();
        }
    }

    public boolean isType(int type) {
        return this.type == type;
    }

    /**
     * Same as isType(TYPE.DAO): true only for type 4, false for NORMAL and REWARD.
     */
    public boolean isDao() {
        return isType(TYPE.DAO);
    }
}

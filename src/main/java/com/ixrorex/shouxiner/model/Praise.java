/*
 * Serializable JSON model of one praise on a topic. The constructor stamps createTime, and
 * onAfterFillJsonModel builds a User from the uid and the flat "username" and "avatar" keys.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonCustomFill;
import com.ixrorex.shouxiner.json.JsonIgnore;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

@JsonCustomFill
public class Praise implements IJsonModel, Serializable {
    public long topicId;

    @JsonAlias("uid")
    public long userId;

    @JsonIgnore
    public long createTime;

    @JsonIgnore
    public User user;

    public Praise() {
        super();
        // Stamps the current time in epoch milliseconds, because createTime is JsonIgnore and
        // never comes from JSON.
        createTime = new Date().getTime();
    }

    /**
     * Uses userId, which must already be filled from "uid", otherwise user.uid is 0. Absent
     * "username" or "avatar" keys give empty strings.
     */
    private void onAfterFillJsonModel(JSONObject obj) {
        user = new User();
        user.uid = this.userId;
        user.userName = obj.optString("username");
        user.icon = obj.optString("avatar");
    }
}

/*
 * Vote model read from JSON with options and counters; the custom-fill hook pulls attachment URLs
 * out of the raw attachs array, because that field is marked to be skipped by the regular fill.
 */
package com.ixrorex.shouxiner.module.ask.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonCustomFill;
import com.ixrorex.shouxiner.json.JsonIgnore;
import com.ixrorex.shouxiner.json.JsonList;
import com.ixrorex.shouxiner.model.UserBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@JsonCustomFill
public class Vote implements IJsonModel, Serializable {
    public long id;
    public String title;
    public int type;
    public UserBase sender;
    @JsonAlias("ts")
    public long createTime;// 创建时间
    public int participateCount;// 参与人数
    public int commentCount;
    /**
     * The aliases cross over: forwardCount reads followCount and followCount reads follow2Count,
     * and the isFollowed keys below map the same crossed way.
     */
    @JsonAlias("followCount")
    public int forwardCount;
    @JsonAlias("follow2Count")
    public int followCount;
    public boolean isTopmost;// 是否置顶

    @JsonAlias("isFollowed")
    public boolean isForwarded;
    @JsonAlias("isFollowed2")
    public boolean isFollowed;

    public String answer;

    @JsonList(itemType = Option.class)
    public List<Option> options;

    @JsonIgnore
    public List<String> attachs;

    public static class Option implements IJsonModel, Serializable {
        public int id;
        public String name;
        public int participateCount;
        public boolean isDeliver;
    }

    private void onAfterFillJsonModel(JSONObject obj) {
        // If the key is missing, attachs stays null; otherwise each element's url is copied in
        // order, so [{url:a},{url:b}] gives [a, b], and optString yields an empty string for an
        // element without a url.
        JSONArray attchs = obj.optJSONArray("attachs");
        if (attchs != null) {
            attachs = new ArrayList<>(attchs.length());
            for (int i = 0; i < attchs.length(); i++) {
                attachs.add(attchs.optJSONObject(i).optString("url"));
            }
        }
    }
}

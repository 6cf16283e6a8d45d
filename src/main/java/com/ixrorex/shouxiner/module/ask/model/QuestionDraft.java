/*
 * Draft question that can be stored and read from JSON, whose visibility ids are split into white
 * and black lists after filling.
 */
package com.ixrorex.shouxiner.module.ask.model;

import com.ixrorex.shouxiner.db.IDbModel;
import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonCustomFill;
import com.ixrorex.shouxiner.json.JsonIgnore;
import com.ixrorex.shouxiner.json.JsonList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@JsonCustomFill
public class QuestionDraft implements IJsonModel, Serializable, IDbModel {
    public String title;
    public String content;
    @JsonList(itemType = QuestionTopic.class)
    public List<QuestionTopic> categories;
    public boolean anonymous;
    @JsonList(itemType = Integer.class)
    public List<Integer> groupIds;
    public int targetUid;
    @JsonList(itemType = Integer.class)
    public List<Integer> visibility;
    @JsonIgnore
    public List<Integer> blackList = new ArrayList<>();
    @JsonIgnore
    public List<Integer> whiteList = new ArrayList<>();

    /**
     * Positive ids go to whiteList, negative ids to blackList, and 0 is dropped, so [5, -3, 0]
     * gives white [5] and black [-3]; neither list is cleared first, so running this twice adds
     * every entry again.
     */
    private void onAfterFillJsonModel(JSONObject jsonObject) {
        if (visibility != null) {
            for (Integer id : visibility) {
                if (id > 0) {
                    whiteList.add(id);
                } else if (id < 0) {
                    blackList.add(id);
                }
            }
        }
    }
}

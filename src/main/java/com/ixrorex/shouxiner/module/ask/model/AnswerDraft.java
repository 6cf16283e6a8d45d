/*
 * Draft answer model filled from JSON; once the fields are filled, the custom-fill hook derives
 * the anonymous flag from the options bit mask.
 */
package com.ixrorex.shouxiner.module.ask.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonCustomFill;
import com.ixrorex.shouxiner.json.JsonCustomFillInterface;
import com.ixrorex.shouxiner.json.JsonIgnore;

import java.io.Serializable;

import org.json.JSONObject;

@JsonCustomFill
public class AnswerDraft implements IJsonModel, Serializable, JsonCustomFillInterface {
    public static final int OPTIONS_ANONUMOUSE = 1;

    public int id;
    public long question_id;
    public String content;
    public int options;
    public long uid;
    public int mtime;
    public long metadata;

    @JsonIgnore
    public boolean isAnonymouse;

    @Override
    public void onAfterFillJsonModel(JSONObject jsonObject) {
        // Only bit 1 is tested, so options 3 gives true and options 2 gives false.
        isAnonymouse = (options & OPTIONS_ANONUMOUSE) == OPTIONS_ANONUMOUSE;
    }
}

/*
 * Attachment with a URL, a type matching the image, audio or video constants, optional metadata,
 * and a local id marked to be skipped by JSON.
 */
package com.ixrorex.shouxiner.module.ask.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonIgnore;
import com.ixrorex.shouxiner.json.JsonNullable;
import com.ixrorex.shouxiner.model.AttachMeta;

import java.io.Serializable;

import org.json.JSONObject;

public class QuestionAttachment implements IJsonModel, Serializable {
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_VIDEO = 3;

    public String url;

    /**
     * Both alias spellings are listed for the type key.
     */
    @JsonAlias(value = "attachType,attcheType")
    public int type;

    @JsonNullable
    public AttachMeta metaData;

    @JsonIgnore
    public String id;

    private void onAfterFillJsonModel(JSONObject obj) {

    }
}

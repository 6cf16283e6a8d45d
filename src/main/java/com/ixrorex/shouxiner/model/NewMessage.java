/*
 * JSON model for a new-message notice whose type is comment, recommend or like. Topic, sender,
 * image, comment and time fields are mapped from the aliased keys. Because the class is marked
 * JsonCustomFill, onAfterFillJsonModel reads the nested attach object by hand into the image or
 * audio field. Both of those fields are JsonIgnore, so only that method sets them.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonCustomFill;
import com.ixrorex.shouxiner.json.JsonIgnore;

import org.json.JSONObject;

@JsonCustomFill
public class NewMessage implements IJsonModel {
    public static final String TYPE_COMMENT = "tcomment";
    public static final String TYPE_RECOMMEND = "trecommend";
    public static final String TYPE_LIKE = "tlike";


    public String type;
    public long mid;
    public long topicId;

    @JsonAlias("topic_title")
    public String topicTitle;

    @JsonAlias("sender_avatar")
    public String senderIcon;
    @JsonAlias("sender_name")
    public String senderName;
    @JsonAlias("sender")
    public long senderId;
    @JsonAlias("image")
    public String imageUrl;
    public String content;
    @JsonAlias("comment")
    public String commentContent;
    public long groupId;
    @JsonAlias("ts")
    public long timestamp;

    @JsonIgnore
    public AttachV2.Image image;

    @JsonIgnore
    public AttachV2.Audio audio;

    /**
     * Does nothing when "attach" is absent. Otherwise attachType picks which field is built, so at
     * most one of image and audio is set and the other stays null. A type that matches neither
     * constant leaves both null, and a missing attachType reads as 0. Missing url or name keys
     * give empty strings, missing sizes or duration give 0, and audio.filePath always starts as an
     * empty string.
     */
    private void onAfterFillJsonModel(JSONObject obj) {
        JSONObject attachObj = obj.optJSONObject("attach");

        if (null != attachObj) {
            int attachType = attachObj.optInt("attachType");
            if (attachType == AttachV2.ATTACH_TYPE_IMAGE) {
                image = new AttachV2.Image();
                image.url = attachObj.optString("url");
                image.width = attachObj.optInt("width");
                image.height = attachObj.optInt("height");
            } else if (attachType == AttachV2.ATTACH_TYPE_AUDIO) {
                audio = new AttachV2.Audio();
                audio.url = attachObj.optString("url");
                audio.name = attachObj.optString("name");
                audio.duration = attachObj.optInt("duration");
                audio.filePath = "";
            }
        }
    }
}

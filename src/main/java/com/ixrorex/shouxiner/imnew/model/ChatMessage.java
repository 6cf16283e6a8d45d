package com.ixrorex.shouxiner.imnew.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.ixrorex.shouxiner.db.DbAlias;
import com.ixrorex.shouxiner.db.DbCustomFill;
import com.ixrorex.shouxiner.db.DbIgnore;
import com.ixrorex.shouxiner.db.DbRowId;
import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonMappingManager;
import com.ixrorex.shouxiner.model.User;
import com.ixrorex.shouxiner.parser.ubb.Ubb;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;

/**
 * Private or group chat message. msg is the text as it travels (UBB): plain text, "[img=url/]" for
 * an image, "[audio=url,duration/]" for a voice. content is the parsed form (a String for text, a
 * MediaContent otherwise), kept as JSON in the "content" column.
 * localStats: 0 sending, 1 sent, 2 failed.
 */
@DbCustomFill
public abstract class ChatMessage extends IMMessage {
    public static final int CONTENT_TYPE_TEXT = 0;
    public static final int CONTENT_TYPE_IMAGE = 1;
    public static final int CONTENT_TYPE_AUDIO = 2;
    public static final int CONTENT_TYPE_VIDEO = 3;

    @DbRowId
    public long rawid;
    @DbAlias("toid")
    public String to;
    public long sid;
    public String msg;
    public boolean isReaded;
    public int contentType;
    public int localStats;

    @DbIgnore
    private Object content;
    @DbAlias("content")
    private String rawContent;

    @DbIgnore
    public User fromUser;

    public static class MediaContent implements IJsonModel, Serializable {
        @JsonAlias(value = "uri")
        public String url;
        @JsonAlias(value = "length")
        public int duration;

        public String filePath;

        public boolean hasLocalCache() {
            return !TextUtils.isEmpty(filePath) && new File(filePath).exists();
        }

        public String toRawContent(boolean ignoreFilePath) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("uri", url);
                jsonObject.put("length", duration);
                if (!ignoreFilePath) {
                    jsonObject.putOpt("filePath", filePath);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }
    }

    public Object getContent() {
        return content;
    }

    public String getRawContent() {
        return rawContent;
    }

    /**
     * Text content is a String and becomes msg as well; other types take a MediaContent, whose msg
     * (UBB) is written once it has a url. ignoreFilePath leaves the local path out of the stored
     * content.
     */
    public void setContent(Object content, int contentType, boolean ignoreFilePath) {
        this.contentType = contentType;
        this.content = content;
        if (contentType == CONTENT_TYPE_TEXT) {
            this.rawContent = (String) content;
            this.msg = (String) content;
        } else {
            MediaContent media = (MediaContent) content;
            this.rawContent = media.toRawContent(ignoreFilePath);
            if (!TextUtils.isEmpty(media.url)) {
                this.msg = toUbb(media, contentType);
            }
        }
    }

    /**
     * Reads the UBB text as it came from the server: an image, a voice or a video becomes a
     * MediaContent, anything else stays text.
     */
    public void setContentFromUbb(Object ubb) {
        String text = ubb == null ? "" : ubb.toString();
        String img = Ubb.fromImageUbb(text);
        String audio = Ubb.fromAudioUbb(text);
        String video = Ubb.fromVideoUbb(text);

        if (!TextUtils.isEmpty(img)) {
            MediaContent media = new MediaContent();
            media.url = img;
            setContent(media, CONTENT_TYPE_IMAGE, false);
        } else if (!TextUtils.isEmpty(audio) || !TextUtils.isEmpty(video)) {
            // audio and video ubb are "url,duration"
            String[] parts = (!TextUtils.isEmpty(audio) ? audio : video).split(",");
            MediaContent media = new MediaContent();
            media.url = parts[0];
            if (parts.length > 1) {
                try {
                    media.duration = Double.valueOf(parts[1]).intValue();
                } catch (NumberFormatException e) {
                    media.duration = 0;
                }
            }
            setContent(media, !TextUtils.isEmpty(audio) ? CONTENT_TYPE_AUDIO : CONTENT_TYPE_VIDEO, false);
        } else {
            setContent(text, CONTENT_TYPE_TEXT, false);
        }
        this.msg = text;
    }

    static String toUbb(MediaContent media, int contentType) {
        switch (contentType) {
            case CONTENT_TYPE_IMAGE:
                return "[img=" + media.url + "/]";
            case CONTENT_TYPE_AUDIO:
                return "[audio=" + media.url + "," + media.duration + "/]";
            case CONTENT_TYPE_VIDEO:
                return "[video=" + media.url + "," + media.duration + "]";
            default:
                return media.url;
        }
    }

    @SuppressWarnings("unused")
    private void onAfterFillDbModel(Cursor cursor) {
        // contentType is filled from the row before this runs, so it decides how the column reads.
        content = rawContent;
        if (!TextUtils.isEmpty(rawContent) && contentType != CONTENT_TYPE_TEXT) {
            MediaContent media = new MediaContent();
            try {
                JsonMappingManager.fillModel(media, new JSONObject(rawContent));
            } catch (Exception e) {
                e.printStackTrace();
            }
            content = media;
        }
    }
}

/*
 * Chat message whose body is kept twice: rawContent is the stored text, saved as the content
 * column, and content is its usable form. Text and change messages use the same String for both.
 * Image, audio and video messages hold a MediaContent whose JSON text is rawContent. setContent
 * converts from object to text and setRawContent from text to object, and contentType must be set
 * before either because it picks the conversion.
 */
package com.ixrorex.shouxiner.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.lanratix.shouxinparent.biz.shouxiner.json.JSONObjectExtensions;
import com.ixrorex.shouxiner.db.DbAlias;
import com.ixrorex.shouxiner.db.DbCustomFill;
import com.ixrorex.shouxiner.db.DbIgnore;
import com.ixrorex.shouxiner.db.DbRowId;
import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonIgnore;
import com.ixrorex.shouxiner.json.JsonMappingManager;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

@DbCustomFill
public abstract class ChatMessage extends ImMessage {
	public static final int CONTENT_TYPE_TEXT = 0;
	public static final int CONTENT_TYPE_IMAGE = 1;
	public static final int CONTENT_TYPE_AUDIO = 2;
	public static final int CONTENT_TYPE_VIDEO = 3;
    public static final int CONTENT_TYPE_CHANGE = 4;

	@DbIgnore
	private Object content;
	@DbAlias(value = "content")
	private String rawContent;

	@DbRowId
	@JsonIgnore
	public long id;
	public int contentType;
	@JsonIgnore
	public boolean isReaded;

	/**
	 * New messages default to sent; the state values are 0 sending, 1 sent and 2 error.
	 */
	@JsonIgnore
	public int state=STATE_SENDED;
	public final static int STATE_SENDING=0;
	public final static int STATE_SENDED=1;
	public final static int STATE_SENDERROR=2;


	/**
	 * Media reference; toRawContent writes its aliased uri and length keys plus filePath, so
	 * setRawContent can read them back.
	 */
	public static class MediaContent implements IJsonModel, Serializable {
		@JsonAlias(value="uri")
		public String url;
		@JsonAlias(value="length")
		public int duration;

		public String filePath;

		public boolean hasLocalCache() {
			return !TextUtils.isEmpty(filePath) && new File(filePath).exists();
		}
		
		public String toRawContent() {
			JSONObject jsonObject = new JSONObject();
			JSONObjectExtensions.putOpt(jsonObject, "uri", url);
			JSONObjectExtensions.putOpt(jsonObject, "length", duration);
			JSONObjectExtensions.putOpt(jsonObject, "filePath", filePath);
			return jsonObject.toString();
		}
	}
	
	/**
	 * Stamps the creation time, in milliseconds since the epoch, at construction.
	 */
	public ChatMessage() {
		this.createTime = new Date().getTime();
	}

	public Object getContent() {
		return content;
	}

	/**
	 * Text content must be a String. Change content may be a String or a MediaContent and is kept
	 * as a String, as on reload. Every other type must be a MediaContent, or the cast throws.
	 */
	public void setContent(Object content, int contentType) {
		this.contentType = contentType;
		if (contentType == CONTENT_TYPE_TEXT) {
			this.content = this.rawContent = (String) content;
		} else {
			this.rawContent = (contentType == CONTENT_TYPE_CHANGE && content instanceof String)
					? (String) content : ((MediaContent) content).toRawContent();
			this.content = contentType == CONTENT_TYPE_CHANGE ? this.rawContent : content;
		}

	}

	public String getRawContent() {
		return this.rawContent;
	}

	public void setRawContent(String content) {
		setRawContent(content, false);
	}

	/**
	 * When parsing, content is replaced by the new MediaContent before the JSON is read, so
	 * unreadable text leaves an empty MediaContent rather than the string. ignoreFilePath drops
	 * the stored local path so it is not restored.
	 */
	public void setRawContent(String content, boolean ignoreFilePath) {
		this.content = this.rawContent = content;
		if (!TextUtils.isEmpty(this.rawContent) && contentType != CONTENT_TYPE_TEXT && contentType != CONTENT_TYPE_CHANGE) {
			try {
				MediaContent mediaContent = new MediaContent();
				this.content = mediaContent;
				JSONObject jsonObject = new JSONObject(this.rawContent);
				if (ignoreFilePath) {
					jsonObject.remove("filePath");
				}
				JsonMappingManager.fillModel(mediaContent, jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("unused")
	private void onAfterFillDbModel(Cursor cursor) {
		setRawContent(this.rawContent);
	}
}

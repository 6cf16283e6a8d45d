/*
 * A message from a service sender that carries a list of Message entries and also keeps that list
 * as raw JSON text in messagesRaw, so it can be stored in the database and rebuilt. When read from
 * JSON, onAfterFillJsonModel sets the sender from uid, username and avatar and copies the "list"
 * array text into messagesRaw. When read from the database, onAfterFillDbModel parses messagesRaw
 * back into messageList through fillModel. createTime is replaced by the first message's timestamp
 * whenever the list is non-empty.
 */
package com.ixrorex.shouxiner.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.ixrorex.shouxiner.db.DbAlias;
import com.ixrorex.shouxiner.db.DbCustomFill;
import com.ixrorex.shouxiner.db.DbIgnore;
import com.ixrorex.shouxiner.db.DbRowId;
import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonCustomFill;
import com.ixrorex.shouxiner.json.JsonIgnore;
import com.ixrorex.shouxiner.json.JsonList;
import com.ixrorex.shouxiner.json.JsonMappingManager;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@DbCustomFill
@JsonCustomFill
public class ServiceChatMessage extends ImMessage {

    public static class DetailMap implements IJsonModel, Serializable {
        public String key;

        public String val;

        public DetailMap() {
        }
    }

    public static class Message implements IJsonModel, Serializable {
        /**
         * Values compared with Message.type.
         */
        public static final int PUB_MSG_TYPE_BANNER = 1;
        
        public static final int PUB_MSG_TYPE_TEXT = 2;
        
        public static final int PUB_MSG_TYPE_NOTIFY = 3;
        
        public long id;
        
        public String mid;

        public int type;

        public String image;

        public String title;

        @JsonAlias("content")
        public String summary;

        @JsonAlias("link")
        public String url;

        @JsonAlias("linkname")
        public String urlName;

        @JsonAlias("detaillist")
        @JsonList(itemType = DetailMap.class)
        public List<DetailMap> detailList;

        @JsonAlias("ts")
        public long createTime;
        
        public boolean canForward;
        
        @JsonIgnore
        public boolean isShareCircle;
        
        public Message() {
        }
    }

    @DbRowId
    @JsonIgnore
    public long id;
    
	public String mid;
	
	@DbIgnore
    @JsonAlias("list")
    @JsonList(itemType = Message.class)
    public List<Message> messageList;
	
    @DbAlias("messages")
    @JsonIgnore
    public String messagesRaw;

    @DbIgnore
    @JsonIgnore
    public User toUser;

    @JsonIgnore
    public long toUserId;

    @JsonIgnore
    public boolean isReaded;

    @JsonIgnore
    public int state = 1;
	
    /**
     * The current time is a default only; both fill paths overwrite it with the first message's
     * timestamp when there is one.
     */
    public ServiceChatMessage() {
        this.createTime = new Date().getTime();
    }

    private void onAfterFillJsonModel(JSONObject json) {

        this.fromUserId = json.optLong("uid");
        // A sender is built only for a positive uid; otherwise fromUser keeps its earlier value.
        if (this.fromUserId > 0) {
            this.fromUser = new User();
            this.fromUser.uid = this.fromUserId;
            this.fromUser.userName = json.optString("username");
            this.fromUser.icon = json.optString("avatar");
        }
        if (messageList != null && messageList.size() > 0) {
            // Stores the raw array so that onAfterFillDbModel can later rebuild messageList from
            // the database row.
            messagesRaw = json.optJSONArray("list").toString();
            this.createTime = messageList.get(0).createTime;
        }
    }

    /**
     * Parse errors are printed and swallowed, which leaves messageList as it was.
     */
    private void onAfterFillDbModel(Cursor cur) {
        if (!TextUtils.isEmpty(messagesRaw)) {
            try {
                JSONArray jsonMessages = new JSONArray(messagesRaw);
                fillModel(this, jsonMessages);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends one new Message per array element to msg.messageList, creating a LinkedList when it
     * is null, and returns the same msg. messagesRaw is replaced by this array's text, but
     * existing list entries are kept, so calling it twice on one msg duplicates messages.
     */
    public static ServiceChatMessage fillModel(ServiceChatMessage msg, JSONArray json) {
        if (msg.messageList == null) {
            msg.messageList = new LinkedList<ServiceChatMessage.Message>();
        }
        msg.messagesRaw = json.toString();
        for (int i = 0; i < json.length(); ++i) {
            JSONObject item = json.optJSONObject(i);
            Message m = new Message();
            JsonMappingManager.fillModel(m, item);
            msg.messageList.add(m);
        }

        // Uses the entry at position 0, which may be an older entry if the list was not empty
        // before this call.
        if (msg.messageList.size() > 0) {
            msg.createTime = msg.messageList.get(0).createTime;
        }

        return msg;
    }
}

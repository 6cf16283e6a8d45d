/*
 * Database model for one recent-contacts row: contact ID, name, icon, type, last message, last
 * contact time, last message IDs and an unread count.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.db.DbRowId;
import com.ixrorex.shouxiner.db.IDbModel;
import com.ixrorex.shouxiner.json.JsonIgnore;

public class RecentContact implements IDbModel {
    /**
     * Values for contactType: user, service and discussion group.
     */
    public static final int CONTACT_TYPE_USER = 0;
    public static final int CONTACT_TYPE_SERVICE = 1;
    public static final int CONTACT_TYPE_DISSCUSS_GROUP = 2;
    
    /**
     * Database row ID, marked DbRowId and kept out of JSON.
     */
    @DbRowId
    @JsonIgnore
    public long id;
    public String contactId;
    public String contactName;
    public String icon;
    public int contactType;
    public String lastMessage;
    public long lastContactedTime;
    public long lastMsgId;
    public long lastMsgSid;
    public int newMessageCount;
}

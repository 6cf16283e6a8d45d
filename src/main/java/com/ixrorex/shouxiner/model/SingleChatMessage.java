/*
 * A ChatMessage with a recipient id and User object; both fields are @JsonIgnore and toUser is
 * also @DbIgnore.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.db.DbIgnore;
import com.ixrorex.shouxiner.json.JsonIgnore;

public class SingleChatMessage extends ChatMessage {

    @JsonIgnore
    public long toUserId;

    @DbIgnore
    @JsonIgnore
    public User toUser;

    public SingleChatMessage() {
    }
}

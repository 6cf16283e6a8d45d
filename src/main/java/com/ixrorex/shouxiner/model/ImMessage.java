/*
 * Holds a sender id, a creation time and a sender User, all excluded from JSON mapping; the User
 * is also kept out of the database.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.db.DbIgnore;
import com.ixrorex.shouxiner.db.IDbModel;
import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonIgnore;

import java.io.Serializable;

public class ImMessage implements IJsonModel, IDbModel, Serializable {
	@JsonIgnore
	public long fromUserId;
	
	@JsonIgnore
	public long createTime;
	
	@DbIgnore
	@JsonIgnore
	public User fromUser;
}

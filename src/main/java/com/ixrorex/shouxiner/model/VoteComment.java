/*
 * Comment on a vote, with sender and optional reply target.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;

import java.io.Serializable;

public class VoteComment implements IJsonModel, Serializable {
	public long id;
	
	/**
	 * The alias names two keys, ts and createTs, in one comma-separated string.
	 */
	@JsonAlias("ts,createTs")
	public long time;
	
	public UserBase sender;
	
	public UserBase replyto;
	public String content;
}

/*
 * Holds one comment's id, sender, reply target, text and createTs value.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;

import java.io.Serializable;

public class CommentV2 implements IJsonModel, Serializable {
	public long id;
	public UserBase sender;
	public UserBase replyto;
	public String content;
	public long createTs;
}

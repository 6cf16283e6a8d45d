/*
 * One page of vote comments, aliased to the JSON key list, with both a total comment count and a
 * total page count.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonList;

import java.io.Serializable;
import java.util.List;

public class VoteCommentList implements IJsonModel, Serializable {
	@JsonAlias("list")
	@JsonList(itemType = VoteComment.class)
	public List<VoteComment> comments;
	
	public int totalCount;
	public long totalPageCount;
}

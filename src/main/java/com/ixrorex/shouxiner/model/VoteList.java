/*
 * One page of votes, aliased to the JSON key list, plus the total page count.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonList;

import java.util.List;

public class VoteList implements IJsonModel {
	
	@JsonAlias("list")
	@JsonList(itemType = Vote.class)
	public List<Vote> votes;

	public long totalPageCount;
	
}

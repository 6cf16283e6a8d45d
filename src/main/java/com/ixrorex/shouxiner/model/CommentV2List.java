/*
 * Wraps a list of CommentV2 items, declared with the alias list, together with a totalRecordCount
 * value.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonList;

import java.io.Serializable;
import java.util.List;

public class CommentV2List implements IJsonModel, Serializable {
	public int totalRecordCount;

	@JsonList(itemType = CommentV2.class)
	@JsonAlias("list")
	public List<CommentV2> comments;
}

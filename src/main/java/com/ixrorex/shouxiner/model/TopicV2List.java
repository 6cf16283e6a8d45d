/*
 * JSON model for a list of TopicV2 items under alias "list", with an int totalRecordCount;
 * Serializable like TopicV2.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonList;

import java.io.Serializable;
import java.util.List;

public class TopicV2List implements IJsonModel, Serializable {
	public int totalRecordCount;
	@JsonAlias("list")
	@JsonList(itemType = TopicV2.class)
	public List<TopicV2> topics;
}

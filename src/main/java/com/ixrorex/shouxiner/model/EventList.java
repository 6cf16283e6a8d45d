/*
 * Wraps EventModel items, declared with the alias list, together with a totalRecordCount value.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonList;

import java.util.List;

public class EventList implements IJsonModel {
	public int totalRecordCount;

	@JsonAlias("list")
	@JsonList(itemType = EventModel.class)
	public List<EventModel> events;
}

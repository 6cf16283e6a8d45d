/*
 * Holds one group of DiscoverServiceNew items, declared with the alias list; DiscoverInfoNew
 * numbers them by the group's position.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonList;

import java.util.List;

public class DiscoverServiceGroup implements IJsonModel {

	@JsonAlias("list")
	@JsonList(itemType = DiscoverServiceNew.class)
	public List<DiscoverServiceNew> services;

}

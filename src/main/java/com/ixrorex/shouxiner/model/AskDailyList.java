/*
 * One page of daily articles, aliased to the JSON key list, plus the total page count.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonList;

import java.util.List;

public class AskDailyList implements IJsonModel {

	@JsonAlias("list")
	@JsonList(itemType = AskDaily.class)
	public List<AskDaily> askDailies;
	
	public long totalPageCount;
	
}

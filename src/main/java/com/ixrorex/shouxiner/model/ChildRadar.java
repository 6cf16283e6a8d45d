/*
 * Holds a child's user record together with two separate lists of impressions, each declared with
 * Impression as its item type.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonList;

import java.util.List;

public class ChildRadar implements IJsonModel {
	@JsonList(itemType = Impression.class)
	public List<Impression> impressions1;
	@JsonList(itemType = Impression.class)
	public List<Impression> impressions2;
	public UserBase childInfo;
}

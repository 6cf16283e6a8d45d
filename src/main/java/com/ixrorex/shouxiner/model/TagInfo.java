/*
 * Plain JSON model for one tag: ids, name, description and an int percentage.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;

public class TagInfo implements IJsonModel {
	public long id;
	public String name;
	public String desc;
	public int percentage;
	public long impressId;

}

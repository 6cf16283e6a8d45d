/*
 * Abstract base that gives filter categories an id and a name.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;

public abstract class FilterCategory implements IJsonModel {
	public int id;
	public String name;
}

/*
 * Plain serializable data record with public fields for an id, a category id, a name, an ordering
 * number and an icon string.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;

import java.io.Serializable;

public class SystemHonor implements IJsonModel, Serializable {
	private static final long serialVersionUID = 1L;

	public long id;
	public int categoryId;
	public String name;
	public int orderNo;
	public String icon;
}

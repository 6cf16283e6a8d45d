/*
 * Recursive category: each item holds an id, a name and a subCategory list of the same type, which
 * allows nested levels.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonList;

import java.io.Serializable;
import java.util.List;

public class HonorCategory implements IJsonModel, Serializable {
	public int id;
	public String name;

	@JsonList(itemType = HonorCategory.class)
	public List<HonorCategory> subCategory;
}

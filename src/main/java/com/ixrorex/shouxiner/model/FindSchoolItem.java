/*
 * Holds a school's id, aliased from id, and its name.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;

public class FindSchoolItem implements IJsonModel {

	@JsonAlias("id")
	public long schoolId;
	
	public String name;

}

/*
 * Holds a class search hit with a school name, a class name and a teacher name taken from the
 * user_name alias.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;

public class FindClassResult implements IJsonModel {
	@JsonAlias("school_name")
	public String schoolName;
	
	@JsonAlias("class_name")
	public String className;
	
	@JsonAlias("user_name")
	public String teacherName;
}

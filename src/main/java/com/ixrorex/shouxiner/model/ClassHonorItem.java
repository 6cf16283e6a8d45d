/*
 * Pairs a student with an int ts value and that student's praise and criticism counts.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;

public class ClassHonorItem implements IJsonModel {
	public UserBase student;
	public int ts;

	public int praiseCount;
	public int criticizeCount;
}

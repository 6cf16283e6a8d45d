/*
 * JSON model pairing an int id with an int percentage.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;

public class TagScales implements IJsonModel{
	public int id;
	public int percentage;

}

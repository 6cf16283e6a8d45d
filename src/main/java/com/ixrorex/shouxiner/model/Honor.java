/*
 * Serializable record of an honor item with an id, a name and an icon, with serialVersionUID fixed
 * at 1.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;

import java.io.Serializable;

/**
 * 部分签名类，包括星级和荣誉
 */
public class Honor implements IJsonModel, Serializable {
	private static final long serialVersionUID = 1L;

	public long id;
	public String name;
	public String icon;
}

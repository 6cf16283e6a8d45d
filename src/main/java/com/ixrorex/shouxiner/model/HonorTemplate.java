/*
 * Holds a template id, an icon and an isSelect flag.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;

import java.io.Serializable;

/**
 * 荣誉模板
 */
public class HonorTemplate implements IJsonModel, Serializable {

	public int id;
	public String icon;
	public boolean isSelect;
}

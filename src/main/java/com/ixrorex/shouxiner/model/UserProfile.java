/*
 * Keeps the whole profile response as one raw JSON string.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonCustomFill;

import org.json.JSONObject;

@JsonCustomFill
public class UserProfile implements IJsonModel {
	public String raw;

	@SuppressWarnings("unused")
	private void onAfterFillJsonModel(JSONObject json) {
		// Removes errno and ts from the passed object itself before serializing the rest into raw.
		json.remove("errno");
		json.remove("ts");
		this.raw = json.toString();
	}
}

/*
 * Signature of the hook JsonMappingManager invokes by reflection on JsonCustomFill classes.
 */
package com.ixrorex.shouxiner.json;

import org.json.JSONObject;

public interface JsonCustomFillInterface {
	void onAfterFillJsonModel(JSONObject jsonObject);
}

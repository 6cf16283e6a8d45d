/*
 * Serializable JSON model of a red-pack payment order: the order number comes straight from JSON,
 * and payInfo is filled afterwards from a nested object.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonCustomFill;
import com.ixrorex.shouxiner.json.JsonIgnore;

import java.io.Serializable;

import org.json.JSONObject;

@JsonCustomFill
public class RedPackPay implements IJsonModel, Serializable {
    public String orderNo;

    @JsonIgnore
    public String payInfo;

    /**
     * Reads payInfo from the nested "channelParams" object rather than from the top level, which
     * is why the field is JsonIgnore.
     */
    private void onAfterFillJsonModel(JSONObject obj) {
        this.payInfo = obj.optJSONObject("channelParams").optString("payInfo");
    }
}

/*
 * Image URL paired with an expiry timestamp, filled as a JSON model.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;

public class AdV2 implements IJsonModel {
    public String imgUrl;
    public long expireTs;
}

/*
 * Ad subtype that adds close-button display settings, which are never read from JSON.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.JsonIgnore;

public class PopupAd extends Ad {
    @JsonIgnore
    public boolean showCloseButton;
    @JsonIgnore
    public int showCloseButtonTime;
}

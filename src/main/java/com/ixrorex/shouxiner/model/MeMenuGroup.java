/*
 * JSON model for a list of menu entries, each with a display name, icon URL and a URI string;
 * JsonList names MenuItem as the element type.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonList;

import java.util.List;

public class MeMenuGroup implements IJsonModel {
    @JsonList(itemType = MenuItem.class)
    public List<MenuItem> list;

    public static class MenuItem implements IJsonModel {
        public String name;
        public String iconUrl;
        public String uri;
    }
}

/*
 * Serializable JSON model of a school with its ID, name, banner, sign and avatar. Its "navigation"
 * key fills a list of Navigation entries.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonList;

import java.io.Serializable;
import java.util.List;

public class School implements IJsonModel, Serializable {
    public long id;
    public String name;
    public String banner;
    public String sign;
    public String avatar;

    @JsonAlias("navigation")
    @JsonList(itemType = Navigation.class)
    public List<Navigation> navigations;

    /**
     * One navigation entry with a name, an avatar and a URI string, also Serializable so a whole
     * School can be serialized.
     */
    public static class Navigation implements IJsonModel, Serializable {
        public String name;
        public String avatar;
        public String uri;
    }
}

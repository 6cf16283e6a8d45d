/*
 * A Serializable search result with an id and title; snippets and type are tagged with the aliases
 * "_snippets" and "_type".
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;

import java.io.Serializable;

public class SearchItem implements IJsonModel, Serializable {
    public long id;

    public String title;

    @JsonAlias("_snippets")
    public String snippets;

    @JsonAlias("_type")
    public String type;

}

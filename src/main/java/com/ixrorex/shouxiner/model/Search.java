/*
 * Serializable JSON model of a search response, carrying keywords read from "words", query time,
 * total count, and result items read from "list" as AskSearchItem objects.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonList;

import java.io.Serializable;
import java.util.List;

public class Search implements IJsonModel, Serializable {

    @JsonAlias("words")
    @JsonList(itemType = String.class)
    public List<String> keywords;

    public double queryTime;
    public long totalCount;

    @JsonAlias("list")
    @JsonList(itemType = AskSearchItem.class)
    public List<AskSearchItem> results;
}

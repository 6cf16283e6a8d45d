/*
 * Full search result with query time, total count, keywords under the words alias, and ask or vote
 * hits under the list alias.
 */
package com.ixrorex.shouxiner.module.ask.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonList;

import java.io.Serializable;
import java.util.List;

public class Search implements IJsonModel, Serializable {
    public double queryTime;
    public long totalCount;
    @JsonAlias("words")
    @JsonList(itemType = String.class)
    public List<String> keywords;

    @JsonAlias("list")
    @JsonList(itemType = AskSearchItem.class)
    public List<AskSearchItem> results;
}

/*
 * Quick search result holding query time, total count, matched keywords under the words alias, and
 * question hits under the list alias.
 */
package com.ixrorex.shouxiner.module.ask.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonList;

import java.io.Serializable;
import java.util.List;

public class QuickSearch implements IJsonModel, Serializable {
    public double queryTime;
    public long totalCount;
    @JsonAlias("words")
    @JsonList(itemType = String.class)
    public List<String> keywords;

    @JsonAlias("list")
    @JsonList(itemType = QuickSearchQuestion.class)
    public List<QuickSearchQuestion> results;
}

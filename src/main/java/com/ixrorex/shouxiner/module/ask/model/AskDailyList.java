/*
 * Page of daily articles, with the items under the list alias and the total page count.
 */
package com.ixrorex.shouxiner.module.ask.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonList;

import java.util.List;

public class AskDailyList implements IJsonModel {
    @JsonList(itemType = AskDaily.class)
    @JsonAlias("list")
    public List<AskDaily> askDailies;
    public long totalPageCount;
}

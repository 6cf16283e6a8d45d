/*
 * One page of votes as a JSON model: the vote list with its declared item type, and the total page
 * count.
 */
package com.ixrorex.shouxiner.module.ask.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonList;

import java.util.List;

public class VoteList implements IJsonModel
{
    /** 投票数组 */
    @JsonAlias("list")
    @JsonList(itemType = Vote.class)
    public List<Vote> votes;
    /** 总页数 */
    public long totalPageCount;
}

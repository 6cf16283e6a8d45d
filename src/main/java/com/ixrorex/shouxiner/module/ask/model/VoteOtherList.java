package com.ixrorex.shouxiner.module.ask.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonList;

import java.util.List;

/** 其他人问答列表 */
public class VoteOtherList implements IJsonModel {

    /** 投票 */
    @JsonAlias("list")
    @JsonList(itemType = Vote.class)
    public List<Vote> votes;
    /** 总记录 */
    public int totalRecordCount;
}

/*
 * Holds one page of vote comments as a JSON model, with the item type declared for the list, plus
 * the total page count and total comment count.
 */
package com.ixrorex.shouxiner.module.ask.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonList;

import java.io.Serializable;
import java.util.List;

public class VoteCommentList implements IJsonModel, Serializable
{

    /** 评论列表 */
    @JsonAlias("list")
    @JsonList(itemType = VoteComment.class)
    public List<VoteComment> comments;
    /** 总页数 */
    public long totalPageCount;
    /** 总数量 */
    public int totalCount;

}

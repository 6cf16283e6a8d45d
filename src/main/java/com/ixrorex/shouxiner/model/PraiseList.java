/*
 * JSON model for one page of users who gave praise, with the total page count; the "list" key
 * fills users as UserBase elements.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonList;

import java.util.List;

public class PraiseList implements IJsonModel {
    public long totalPageCount;

    @JsonAlias("list")
    @JsonList(itemType = UserBase.class)
    public List<UserBase> users;
}

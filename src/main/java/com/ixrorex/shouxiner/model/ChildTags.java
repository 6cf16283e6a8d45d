/*
 * Groups a child's user record with two tag lists, one public and one private, both declared with
 * TagInfo as their item type.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonList;

import java.util.List;

public class ChildTags implements IJsonModel {
    @JsonList(itemType = TagInfo.class)
    public List<TagInfo> publicTags;
    @JsonList(itemType = TagInfo.class)
    public List<TagInfo> privateTags;
    public UserBase childInfo;
}

/*
 * Page of new ask messages under the list alias, with the total page count for paging.
 */
package com.ixrorex.shouxiner.module.ask.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonList;

import java.util.List;

public class AskNewMessageList implements IJsonModel {

    @JsonAlias("list")
    @JsonList(itemType = AskNewMessage.class)
    public List<AskNewMessage> newMessages;

    public long totalPageCount;
}

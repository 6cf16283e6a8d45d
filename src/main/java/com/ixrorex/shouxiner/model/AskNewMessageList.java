/*
 * One page of message notices, aliased to the JSON key list, plus the total page count.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonList;

import java.util.List;

public class AskNewMessageList implements IJsonModel {

	@JsonList(itemType = AskNewMessage.class)
	@JsonAlias("list")
	public List<AskNewMessage> newMessages;
	
	public long totalPageCount;
}

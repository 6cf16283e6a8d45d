/*
 * JSON model for a list of StudentScoreMsg items, tagged with alias "list", together with an int
 * totalRecordCount.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonList;

import java.util.List;

public class StudentScoreMsgList implements IJsonModel {
	@JsonAlias("list")
	@JsonList(itemType=StudentScoreMsg.class)
	public List<StudentScoreMsg> studentScoreMsgs;
	
	public int totalRecordCount;
}

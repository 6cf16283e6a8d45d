/*
 * One page of answers, aliased to the JSON key list, plus the total page count.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonList;

import java.util.List;

public class QuestionAnswerList implements IJsonModel {
	
	@JsonList(itemType=QuestionAnswer.class)
	@JsonAlias("list")
	public List<QuestionAnswer> answers;
	
	public long totalPageCount;
}

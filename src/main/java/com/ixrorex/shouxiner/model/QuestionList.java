/*
 * One page of questions, aliased to the JSON key list, plus the total page count.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonList;

import java.util.List;

public class QuestionList implements IJsonModel {
	
	@JsonAlias("list")
	@JsonList(itemType = Question.class)
	public List<Question> questions;
	
	public long totalPageCount;
}

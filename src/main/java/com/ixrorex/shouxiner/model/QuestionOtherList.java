/*
 * Question list aliased to the JSON key list, with total record and agreement counts instead of a
 * page count.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonList;

import java.util.List;

public class QuestionOtherList implements IJsonModel {
	@JsonAlias("list")
	@JsonList(itemType=Question.class)
	public List<Question> questions;
	
	public int totalRecordCount;
	public int answerAgreeCount;
}

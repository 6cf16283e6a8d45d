/*
 * Question list with total record and answer agree counts, with the questions read under the list
 * alias.
 */
package com.ixrorex.shouxiner.module.ask.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonList;

import java.util.List;

public class QuestionOtherList implements IJsonModel {

    public int totalRecordCount;
    public int answerAgreeCount;

    @JsonAlias("list")
    @JsonList(itemType = Question.class)
    public List<Question> questions;
}

/*
 * Index page of questions with a page count, plus an optional question held in groups under the
 * dao alias.
 */
package com.ixrorex.shouxiner.module.ask.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonList;
import com.ixrorex.shouxiner.json.JsonNullable;

import java.util.List;

public class AskIndexList implements IJsonModel {
    @JsonList(itemType = Question.class)
    @JsonAlias("list")
    public List<Question> questions;
    public int totalPageCount;
    @JsonAlias("dao")
    @JsonNullable
    public Question groups;
}

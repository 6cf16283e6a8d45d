/*
 * Page of questions under the list alias with the total page count.
 */
package com.ixrorex.shouxiner.module.ask.model;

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

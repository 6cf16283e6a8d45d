/*
 * Page of answers under the list alias with total page and total item counts; the page count may
 * be absent.
 */
package com.ixrorex.shouxiner.module.ask.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonList;
import com.ixrorex.shouxiner.json.JsonNullable;

import java.util.List;

public class QuestionAnswerList implements IJsonModel {

    @JsonAlias("list")
    @JsonList(itemType = QuestionAnswer.class)
    public List<QuestionAnswer> answers;
    @JsonNullable
    public long totalPageCount;
    public long totalListCount;
}

/*
 * JSON model holding one nullable Question and a list of Question items, each read from the key
 * its alias names.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonList;
import com.ixrorex.shouxiner.json.JsonNullable;

import java.util.List;

public class AskIndexList implements IJsonModel {

    /**
     * This field holds a single Question despite its plural name, so callers must check for null.
     */
    @JsonAlias("dao")
    @JsonNullable
    public Question groups;

    @JsonAlias("zhong")
    @JsonList(itemType = Question.class)
    public List<Question> questions;

}

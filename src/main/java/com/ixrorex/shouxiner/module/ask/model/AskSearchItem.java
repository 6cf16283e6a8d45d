/*
 * Search hit for the ask module that adds answer, follow and forward counts and result type
 * strings for questions and votes to SearchItem.
 */
package com.ixrorex.shouxiner.module.ask.model;

import com.ixrorex.shouxiner.model.SearchItem;

public class AskSearchItem extends SearchItem {
    public static final String RESULT_TYPE_QUESTION = "ask";
    public static final String RESULT_TYPE_VOTE = "vote";
    public int forwardCount;
    public int followCount;
    public int answerCount;

}

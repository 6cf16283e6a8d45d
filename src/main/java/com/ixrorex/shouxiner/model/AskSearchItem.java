/*
 * Search result entry that adds answer, follow and forward counts to SearchItem, plus two
 * result-type strings.
 */
package com.ixrorex.shouxiner.model;

public class AskSearchItem extends SearchItem {

    public static final String RESULT_TYPE_QUESTION = "ask";
    public static final String RESULT_TYPE_VOTE = "vote";

    public int answerCount;
    public int followCount;
    public int forwardCount;
}

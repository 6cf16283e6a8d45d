/*
 * Search hit for a question, adding answer, follow and forward counts.
 */
package com.ixrorex.shouxiner.module.ask.model;

import com.ixrorex.shouxiner.model.SearchItem;

public class QuickSearchQuestion extends SearchItem {
    public int answerCount;
    public int followCount;
    public int forwardCount;
}

/*
 * Category with an optional comment; parcelling goes through AskCategory, which carries only id
 * and name.
 */
package com.ixrorex.shouxiner.module.ask.model;

import com.ixrorex.shouxiner.json.JsonNullable;

public class QuestionTopic extends AskCategory {
    @JsonNullable
    public String comment;
}

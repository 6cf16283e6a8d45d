/*
 * Comment that also keeps a reference to its answer, marked to be skipped by JSON.
 */
package com.ixrorex.shouxiner.module.ask.model;

import com.ixrorex.shouxiner.json.JsonIgnore;

public class AnswerComment extends Comment {
    @JsonIgnore
    public QuestionAnswer answer;
}

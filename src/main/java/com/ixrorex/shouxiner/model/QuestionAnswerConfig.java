/*
 * Serializable JSON model whose count starts at 1 and duration at 10 until overwritten.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;

import java.io.Serializable;

public class QuestionAnswerConfig implements IJsonModel, Serializable {

    public int count = 1;
    public int duration = 10;

}

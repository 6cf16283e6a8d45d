/*
 * Answer settings with defaults of 10 for duration and 1 for count when nothing overrides them.
 */
package com.ixrorex.shouxiner.module.ask.model;

import com.ixrorex.shouxiner.json.IJsonModel;

import java.io.Serializable;

public class QuestionAnswerConfig implements IJsonModel, Serializable {
    public int duration = 10;
    public int count = 1;
}

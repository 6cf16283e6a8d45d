/*
 * Result of creating a question, adding the new question's id to the API result fields.
 */
package com.ixrorex.shouxiner.module.ask.model;

import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.json.IJsonModel;

import java.io.Serializable;

public class QuestionCreated extends ApiResult implements IJsonModel, Serializable {
    public long id;
}

/*
 * Holds a score comment template as an id and its text content.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;

public class ScoreCommentTemplate implements IJsonModel {

    public int id;

    public String content;
}

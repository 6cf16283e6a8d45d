/*
 * Serializable JSON model of one student's score: the student as a UserBase, a double score, a
 * uid, and a grade that is not read from JSON.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonIgnore;

import java.io.Serializable;

public class Score implements IJsonModel, Serializable {
    public UserBase student;
    public double score;
    @JsonIgnore
    public String grade;
    public long uid;
}

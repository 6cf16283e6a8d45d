/*
 * Holds a message with its sender, creation timestamp and text.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;

public class StudentScoreMsg implements IJsonModel {

    public UserBase sender;

    public long createTs;

    public String message;

    public StudentScoreMsg() {
    }
}

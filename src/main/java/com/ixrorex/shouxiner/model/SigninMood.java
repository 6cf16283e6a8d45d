/*
 * Holds a mood entry with an id and its text content.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;

public class SigninMood implements IJsonModel {

    public int id;

    public String content;

    public SigninMood() {

    }
}

/*
 * JSON model pairing an impression's ID and name with an integer percentage.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;

public class Impression implements IJsonModel {
    public int id;
    public String name;
    public int percentage;
}

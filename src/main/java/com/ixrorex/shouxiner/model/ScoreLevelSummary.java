/*
 * Pairs a level name with an integer count.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;

public class ScoreLevelSummary implements IJsonModel {

    public String name;

    public int count;

    public ScoreLevelSummary() {

    }
}

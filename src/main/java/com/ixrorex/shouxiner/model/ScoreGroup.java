/*
 * Holds a score group's id, name and test type code.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;

public class ScoreGroup implements IJsonModel {

    public long id;

    public String name;
    
    public int testType;

    public ScoreGroup() {

    }
}

/*
 * Holds a semester's name and its end date, kept as a string.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;

public class SemesterInfo implements IJsonModel {
    public String name;

    public String endDate;

    public SemesterInfo() {

    }
}

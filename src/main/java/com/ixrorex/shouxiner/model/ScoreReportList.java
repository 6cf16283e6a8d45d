/*
 * Holds totalRecordCount and a list of ScoreReport items, each mapped from the "list" key as a
 * ScoreReport.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonList;

import java.util.List;

public class ScoreReportList implements IJsonModel {
    public int totalRecordCount;

    @JsonAlias("list")
    @JsonList(itemType = ScoreReport.class)
    public List<ScoreReport> scoreReports;
    
    public ScoreReportList() {
    }
}

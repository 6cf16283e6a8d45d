/*
 * Groups ScoreReport items under a shared name, version string, test type code and rankShowType,
 * and is Serializable.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonList;

import java.io.Serializable;
import java.util.List;

public class ScoreSet implements IJsonModel, Serializable  {
	public String name;

	public String version;
	
	public int testType;
	
    public int rankShowType;
	
	@JsonList(itemType = ScoreReport.class)
	public List<ScoreReport> reports;
}

/*
 * Holds FindSchoolItem entries under the list alias, together with a canCreate flag.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonList;

import java.util.List;

public class FindSchoolResult implements IJsonModel {
	
	@JsonList(itemType = FindSchoolItem.class)
	@JsonAlias("list")
	public List<FindSchoolItem> schools;
	
	public boolean canCreate;

}

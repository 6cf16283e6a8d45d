/*
 * Describes a discover service stored in the database under sid, with display text, an image, a
 * uri and an isNew flag.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.db.DbDataPrimaryKey;
import com.ixrorex.shouxiner.db.IDbModel;
import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonIgnore;

@DbDataPrimaryKey({ "sid" })
public class DiscoverServiceNew implements IJsonModel, IDbModel {
	@JsonAlias("id")
	public long sid;
	public String title;
	public String subTitle;
	public String image;
	public String uri;
	public boolean isNew;
	// Filled by DiscoverInfoNew from the group's position, not read from JSON.
	@JsonIgnore
	public int groupNum;
}

/*
 * Describes an ad stored in the database under aid, with type constants and text, image and uri
 * fields.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.db.DbDataPrimaryKey;
import com.ixrorex.shouxiner.db.IDbModel;
import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonIgnore;

@DbDataPrimaryKey({ "aid" })
public class DiscoverAd implements IJsonModel, IDbModel {
	public static final int AD_TYPE_MIX = 1;
	public static final int AD_TYPE_IMAGE = 2;

	@JsonAlias("id")
	public long aid;
	public int type;
	public String title;
	public String subTitle;
	public String image;
	public String uri;
	// Assigned by DiscoverInfoNew after filling, not read from JSON.
	@JsonIgnore
	public int adNum;
}

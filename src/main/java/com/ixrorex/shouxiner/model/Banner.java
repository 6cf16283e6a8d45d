/*
 * Banner entry with image, title and target uri, usable as a JSON model and as a database row
 * keyed by bid.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.db.DbDataPrimaryKey;
import com.ixrorex.shouxiner.db.IDbModel;
import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;

@DbDataPrimaryKey(value = "bid")
public class Banner implements IJsonModel, IDbModel {

	@JsonAlias(value = "id")
	public long bid;
	public String image;
	public String title;
	public String uri;
}

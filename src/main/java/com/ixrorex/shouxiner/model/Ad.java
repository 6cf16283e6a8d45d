/*
 * Advertisement entry that works as both a JSON model and a database row keyed by aid. The AD_TYPE
 * constants give the values 1 to 3, and type is kept out of JSON mapping.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.db.DbDataPrimaryKey;
import com.ixrorex.shouxiner.db.IDbModel;
import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonIgnore;

@DbDataPrimaryKey(value = "aid")
public class Ad implements IJsonModel, IDbModel {

	public final static int AD_TYPE_LOGIN = 1;
	public final static int AD_TYPE_DISCOVER = 2;
	public final static int AD_TYPE_CLASS = 3;

	@JsonAlias(value = "id")
	public long aid;
	public String image;
	public String title;
	@JsonAlias(value = "order")
	public int orderNo;
	public String url;

	@JsonIgnore
	public int type;
}

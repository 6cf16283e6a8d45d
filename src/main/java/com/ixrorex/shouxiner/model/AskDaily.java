/*
 * Daily article entry; ts carries the JSON alias createTs and url carries posterUrl.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;

public class AskDaily implements IJsonModel {
	public long id;
	@JsonAlias("createTs")
	public long ts;
	public String title;
	public String summary;
	@JsonAlias("posterUrl")
	public String url;
	public String uri;
}

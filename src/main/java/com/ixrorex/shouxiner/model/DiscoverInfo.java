/*
 * Holds a gfind URL, banner ads and discover services as plain lists.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.JsonAlias;

import java.util.List;

public class DiscoverInfo {
	@JsonAlias("gfind")
	public String gfindUrl;
	public List<Ad> bannerAds;
	public List<DiscoverService> services;
}

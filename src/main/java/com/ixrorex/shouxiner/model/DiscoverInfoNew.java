/*
 * Collects banners, ads and service groups from JSON, and after filling numbers the ads in pairs
 * and the services by their group's position.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonCustomFill;
import com.ixrorex.shouxiner.json.JsonList;

import java.util.List;

import org.json.JSONObject;

@JsonCustomFill
public class DiscoverInfoNew implements IJsonModel {
	@JsonAlias("banners")
	@JsonList(itemType = Banner.class)
	public List<Banner> bannerAds;

	@JsonAlias("ads")
	@JsonList(itemType = DiscoverAd.class)
	public List<DiscoverAd> discoverAds;

	@JsonAlias("serviceGroups")
	@JsonList(itemType = DiscoverServiceGroup.class)
	public List<DiscoverServiceGroup> serviceGroups;

	private void onAfterFillJsonModel(JSONObject json) {
		// set adNum for 发现页发现
		if (discoverAds != null) {
			for (int i = 0; i < discoverAds.size(); i++) {
				DiscoverAd ad = discoverAds.get(i);
				// Pairs the ads: indexes 0 and 1 get 1, indexes 2 and 3 get 2, and so on.
				ad.adNum = (i / 2) + 1;
			}
		}
		// set groupNum for services
		if (serviceGroups != null) {
			for (int i = 0; i < serviceGroups.size(); i++) {
				DiscoverServiceGroup group = serviceGroups.get(i);
				// Null groups are skipped but still use up a number, so the numbering follows list
				// position.
				if (group == null || group.services == null)
					continue;
				for (int j = 0; j < group.services.size(); j++) {
					DiscoverServiceNew service = group.services.get(j);
					// Every service in the group at index i gets i + 1; for example, the third
					// group gives 3.
					service.groupNum = i + 1;
				}
			}
		}
	}
}

package com.ixrorex.shouxiner.adapter;

import android.app.Activity;

import com.ixrorex.shouxiner.model.Ad;
import com.ixrorex.shouxiner.model.Banner;

import java.util.ArrayList;
import java.util.List;

/**
 * 新发现页的横幅轮播: the discover page's pages (DiscoverPagerAdapter), one a Banner; tapping an image
 * opens its uri with the title.
 */
public class NewDiscoverPagerAdapter extends DiscoverPagerAdapter {

	public NewDiscoverPagerAdapter(List<Banner> list, Activity activity) {
		super(toAds(list), activity);
	}

	private static List<Ad> toAds(List<Banner> banners) {
		List<Ad> ads = new ArrayList<Ad>();
		for (Banner banner : banners) {
			Ad ad = new Ad();
			ad.image = banner.image;
			ad.title = banner.title;
			ad.url = banner.uri;
			ads.add(ad);
		}
		return ads;
	}
}

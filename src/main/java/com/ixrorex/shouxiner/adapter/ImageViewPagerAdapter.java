package com.ixrorex.shouxiner.adapter;

import android.app.Activity;

import com.ixrorex.shouxiner.model.Ad;

import java.util.List;

/**
 * 邀请页的图片轮播: the same pages as the discover page's (one image page per Ad; tapping an image
 * opens its url with the title).
 */
public class ImageViewPagerAdapter extends DiscoverPagerAdapter {

	public ImageViewPagerAdapter(List<Ad> list, Activity activity) {
		super(list, activity);
	}
}

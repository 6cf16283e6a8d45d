/*
 * Feeds a ViewPager with one image page per PopupAd, loading each image's large-size URL through
 * ImageManager with default and error placeholders. Tapping a page hides the whole ad container
 * view given at construction. It then hands the ad's url and title to SchemeParserManager for
 * navigation.
 */
package com.ixrorex.shouxiner.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.Ad;
import com.ixrorex.shouxiner.model.PopupAd;
import com.ixrorex.shouxiner.scheme.SchemeParserManager;

import java.util.HashMap;
import java.util.List;

public class AdAdapter extends PagerAdapter {

	private View mAdView;
	private Boolean mIsClose;

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	public AdAdapter(LayoutInflater inflater, List<PopupAd> popupAds,
			Activity activity, View adView, Boolean isClose) {
		super();
		this.inflater = inflater;
		this.mPopupAds = popupAds;
		this.activity = activity;
		this.mAdView = adView;
		this.mIsClose = isClose;
	}

	public List<PopupAd> mPopupAds;

	private Activity activity;

	private LayoutInflater inflater;

	@Override
	public int getCount() {
		return mPopupAds.size();
	}

	/**
	 * Pages are removed from the pager rather than cached, so instantiateItem inflates a fresh
	 * page each time a position is recreated.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View topImgView = inflater.inflate(R.layout.view_discover_topimg, null);
		ImageView topImageView = (ImageView) topImgView
				.findViewById(R.id.topimg);
		final Ad bean = mPopupAds.get(position);
		ImageManager.displayImage("" + AttachHelper.getBigUrl(bean.image),
				topImageView, R.drawable.image_default, R.drawable.image_error);
		((ViewPager) container).addView(topImgView, 0);
		topImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the ad as closed in this adapter's field and hides mAdView before
				// navigating. The ad title is passed to the scheme target in the extra map under
				// the key "title".
				mIsClose = true;
				mAdView.setVisibility(View.GONE);
				HashMap<String, Object> extra = new HashMap<String, Object>();
				extra.put("title", bean.title);
				SchemeParserManager.showScheme(activity, bean.url, extra);
			}
		});
		return topImgView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so an identity
		// comparison is enough to match them.
		return view == object;
	}
}

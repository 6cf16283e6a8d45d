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
import com.ixrorex.shouxiner.model.Banner;
import com.ixrorex.shouxiner.scheme.SchemeParserManager;

import java.util.HashMap;
import java.util.List;

/**
 * 新发现页的横幅轮播: one image page per Banner; tapping an image opens its uri with the title.
 */
public class NewDiscoverPagerAdapter extends PagerAdapter {

	private List<Banner> mList;
	private Activity mActivity;
	private LayoutInflater mInflater;

	public NewDiscoverPagerAdapter(List<Banner> list, Activity activity) {
		super();
		this.mList = list;
		this.mActivity = activity;
		this.mInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View topImgView = mInflater.inflate(R.layout.view_discover_topimg, null);
		ImageView topImageView = (ImageView) topImgView.findViewById(R.id.topimg);
		final Banner bean = mList.get(position);
		ImageManager.displayImage(AttachHelper.getBigUrl(bean.image), topImageView, R.drawable.image_default,
				R.drawable.image_error);
		topImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, Object> extra = new HashMap<String, Object>();
				extra.put("title", bean.title);
				SchemeParserManager.showScheme(mActivity, bean.uri, extra);
			}
		});
		((ViewPager) container).addView(topImgView, 0);
		return topImgView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}

/*
 * Feeds a grid of DiscoverAd items in which each cell has one of two looks: a small image with
 * title and subtitle for type 1, or a single large image for any other type. getView inflates a
 * cell only when none is offered for reuse, caches its four children in a Viewholder tag, then
 * calls setTypeStyle to switch visibility before binding the fields that look shows. The inflater
 * comes from the application context, and the backing list can be swapped through the setter.
 */
package com.ixrorex.shouxiner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorex.shouxiner.App;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.DiscoverAd;

import java.util.List;

/**
 * 发现页面的GridView的Adapter
 */
public class DiscoverNewGridAdapter extends BaseAdapter {
	private List<DiscoverAd> mDiscoverAds;
	private LayoutInflater mInflater;
    private Viewholder viewholder;
    
	public DiscoverNewGridAdapter(Context context, List<DiscoverAd> mDiscoverAds) {
		this.mDiscoverAds = mDiscoverAds;
		mInflater = LayoutInflater.from(App.getAppContext());
	}

	public List<DiscoverAd> getmDiscoverAds() {
		return mDiscoverAds;
	}

	public void setmDiscoverAds(List<DiscoverAd> mDiscoverAds) {
		this.mDiscoverAds = mDiscoverAds;
	}

	@Override
	public int getCount() {
		return mDiscoverAds.size();
	}

	@Override
	public Object getItem(int position) {
		return mDiscoverAds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// 创建新的View
            viewholder =new Viewholder();
			convertView = mInflater.inflate(
					R.layout.view_newdiscover_griditem, null);
			viewholder.mNdg_name = (TextView) convertView
					.findViewById(R.id.ndg_name);
			viewholder.mNdg_intro = (TextView) convertView
					.findViewById(R.id.ndg_intro);
			viewholder.mNdg_image = (ImageView) convertView
					.findViewById(R.id.ndg_image);
			viewholder.mNdg_image_big = (ImageView) convertView
					.findViewById(R.id.ndg_image_big);
			convertView.setTag(viewholder);
		} else {
			// 复用
			viewholder = (Viewholder) convertView.getTag();
		}
		DiscoverAd discoverAds = mDiscoverAds.get(position);
		//设置类型
		setTypeStyle(discoverAds.type,viewholder);
		// For items that are not type 1, the name and intro views keep whatever text a reused cell
		// last held, but setTypeStyle has already hidden them.
		if (discoverAds.type ==1) {
			viewholder.mNdg_name.setText(discoverAds.title);
			viewholder.mNdg_intro.setText(discoverAds.subTitle);
			ImageManager.displayImage(AttachHelper.getMiddleUrl(discoverAds.image),viewholder.mNdg_image, R.drawable.image_default,
					R.drawable.image_error);	
		}else {
			// The large image also uses the middle-size URL from AttachHelper, the same as the
			// small one.
			ImageManager.displayImage(AttachHelper.getMiddleUrl(discoverAds.image),viewholder.mNdg_image_big, R.drawable.image_default,
					R.drawable.image_error);	
		}
		
		return convertView;
	}
	
	/**
	 * 设置类型
	 * 
	 */
	private void setTypeStyle(int type,Viewholder vh) {
		// Every view's visibility is set in both branches, so a cell reused from the other type is
		// fully switched over. For example, a type 2 item after a type 1 item hides the small
		// image, name and intro and shows the big image.
		if (type == 1) {
			vh.mNdg_image.setVisibility(View.VISIBLE);
			vh.mNdg_intro.setVisibility(View.VISIBLE);
			vh.mNdg_name.setVisibility(View.VISIBLE);
			vh.mNdg_image_big.setVisibility(View.GONE);
		}else {
			vh.mNdg_image.setVisibility(View.GONE);
			vh.mNdg_intro.setVisibility(View.GONE);
			vh.mNdg_name.setVisibility(View.GONE);
			vh.mNdg_image_big.setVisibility(View.VISIBLE);
		}
	}
	
	public static class Viewholder {
		public TextView mNdg_name;
		public TextView mNdg_intro;
		public ImageView mNdg_image;
		public ImageView mNdg_image_big;
	}
}

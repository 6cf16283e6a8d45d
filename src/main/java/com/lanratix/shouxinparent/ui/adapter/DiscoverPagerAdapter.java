/*
 * Supplies ViewPager pages, one per discover item, each a banner image that opens the item's URL
 * in WebViewActivity when tapped. instantiateItem adds the inflated page to the pager and returns
 * that same view as the page key. That is why isViewFromObject compares by identity and
 * destroyItem removes the key as a view.
 */
package com.lanratix.shouxinparent.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.biz.activity.WebViewActivity;
import com.lanratix.shouxinparent.json.DiscoverItemBean;
import com.lanratix.util.ImageLoaderFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DiscoverPagerAdapter extends PagerAdapter{
	private LayoutInflater inflater;
	private Activity activity;
	private ImageLoader mImageLoader=ImageLoaderFactory.getInstance().createImageLoader();
	private List<DiscoverItemBean> discoverItemBeans=null;
	public DiscoverPagerAdapter(LayoutInflater linflater,List<DiscoverItemBean> discoverItemBeans,Activity mActivity)
	{
		super();
		inflater=linflater;
		this.discoverItemBeans=discoverItemBeans;
		activity=mActivity;
	}
	public List<DiscoverItemBean> getDiscoverItemBeans() {
		return discoverItemBeans;
	}
	public void setDiscoverItemBeans(List<DiscoverItemBean> discoverItemBeans) {
		this.discoverItemBeans = discoverItemBeans;
	}
	@Override
	public int getCount() 
	{
		// The page count tracks the current list, so setDiscoverItemBeans changes it on the next
		// notifyDataSetChanged.
		return discoverItemBeans.size();
	}
	@Override
	public boolean isViewFromObject(View view, Object object) 
	{
		return view==object;
	}
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView((View)object);
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Defers to the PagerAdapter default, which reports every page as unchanged, so pages
		// already built keep their views when the list is replaced.
		return super.getItemPosition(object);
	}
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Page views are inflated without a parent, and the pager adds each one at index 0.
		View imageLayout=inflater.inflate(R.layout.fragment_hkcomm_discover_topimg,null);
		ImageView imageView=(ImageView)imageLayout.findViewById(R.id.topimg);
		mImageLoader.displayImage(discoverItemBeans.get(position).getImage(), imageView);
		((ViewPager)container).addView(imageLayout,0);
		
		// The listener captures the page position, and the URL is looked up at tap time from
		// whatever list is held then.
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(activity,WebViewActivity.class);
				intent.putExtra("webview_title", "手心网活动");
				intent.putExtra("webview_url", discoverItemBeans.get(position).getUrl());
				activity.startActivity(intent);
			}
		});
		return imageLayout;
	}
}

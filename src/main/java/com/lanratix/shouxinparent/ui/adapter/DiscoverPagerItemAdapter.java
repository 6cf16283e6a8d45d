/*
 * Splits the discover items into ViewPager pages of eight, each page a grid backed by its own
 * DiscoverGridAdapter. The constructor counts the pages and sorts the caller's list in place. Each
 * instantiateItem call copies one eight-item slice into a new list for that page's grid. Tapping a
 * cell opens its URL in WebViewActivity, clears its new flag, refreshes that grid and sends a
 * "DiscoverItemBeanIsNew" broadcast.
 */
package com.lanratix.shouxinparent.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.biz.activity.WebViewActivity;
import com.ixrorex.shouxiner.view.NoScrollingGridView;
import com.lanratix.shouxinparent.json.DiscoverItemBean;
import com.lanratix.util.ImageLoaderFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * discover viewpager big dropme Adapter
 *
 */
public class DiscoverPagerItemAdapter extends PagerAdapter{
	private LayoutInflater inflater;
	private Activity mActivity;
	private ImageLoader mImageLoader=ImageLoaderFactory.getInstance().createImageLoader();
	private List<DiscoverItemBean> discoverItemBeans=null;
	private List<DiscoverItemBean> discoverItemBeansOrder=new ArrayList<DiscoverItemBean>();
	private int PagerCount=0;
	public DiscoverPagerItemAdapter(LayoutInflater linflater,List<DiscoverItemBean> discoverItemBeans,Activity mActivity)
	{
		super();
		inflater=linflater;
		this.discoverItemBeans=discoverItemBeans;
		this.mActivity=mActivity;
		// eight items per page
		PagerCount=discoverItemBeans.size()/8;
		// Rounds up: 17 items give 17/8 = 2 full pages plus a remainder of 1, so 3 pages; an empty
		// list gives 0.
		if(discoverItemBeans.size()%8>0){
			PagerCount=PagerCount+1;
		}
		// Collections.sort is stable, so after the second sort, items that ComparatorOrder ranks
		// equal keep the order ComparatorId gave them.
		Collections.sort(this.discoverItemBeans, new ComparatorId());
		Collections.sort(this.discoverItemBeans, new ComparatorOrder());
	}
	
	private void discoverItemBeansOrder() {
		for(int i=0;i<discoverItemBeans.size();i++){
			for(int j=0;j<discoverItemBeans.size();j++){
			}
		}
	}
	
	@Override
	public int getCount() 
	{
		return PagerCount;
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
		return super.getItemPosition(object);
	}
	/**
	 * Gains one grid adapter per instantiateItem call.
	 */
	private List<DiscoverGridAdapter> mDiscoverGridAdapters = new ArrayList<DiscoverGridAdapter>();
	private List<DiscoverItemBean> mDiscoverItemBeans=new ArrayList<DiscoverItemBean>();
	@Override
	public Object instantiateItem(ViewGroup container, final int position) 
	{
		View ItemLayout=inflater.inflate(R.layout.fragment_hkcomm_discover_item,null);
		((ViewPager)container).addView(ItemLayout,0);
		NoScrollingGridView mNoScrollingGridView=(NoScrollingGridView)ItemLayout.findViewById(R.id.discover_grid);
		// Each page gets a fresh list, so every grid keeps its own slice even though the next page
		// built overwrites this field.
		mDiscoverItemBeans=new ArrayList<DiscoverItemBean>();
		// Page 2 covers indices 16 to 23; with 17 items only index 16 falls in range, so the last
		// page's grid can hold fewer than eight cells.
		int maxcount=(position+1)*8-1;
		int mincount=(position+1)*8-8;
		for(int i=0;i<discoverItemBeans.size();i++){
			if(i>=mincount&&i<=maxcount){
				mDiscoverItemBeans.add(discoverItemBeans.get(i));
			}
		}
		final DiscoverGridAdapter mDiscoverGridAdapter = new DiscoverGridAdapter(inflater, mDiscoverItemBeans,8);
    	mDiscoverGridAdapters.add(mDiscoverGridAdapter);
    	mNoScrollingGridView.setAdapter(mDiscoverGridAdapter);
    	mNoScrollingGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
    	{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				// This position is the cell's index within this page's grid and shadows the page
				// index; the check ignores taps beyond the slice.
				if(position<mDiscoverGridAdapter.getDiscoverItemBeans().size())
				{
					Intent intent=new Intent(mActivity,WebViewActivity.class);
					intent.putExtra("webview_title", "手心网活动");
					intent.putExtra("webview_url", mDiscoverGridAdapter.getDiscoverItemBeans().get(position).getUrl());
					// The slice holds the same bean objects as the full list, so clearing the flag
					// and then refreshing this grid hides the red dot; the broadcast lets
					// receivers elsewhere react to the change.
					mDiscoverGridAdapter.getDiscoverItemBeans().get(position).setIsNew("false");
					mActivity.startActivity(intent);
					mDiscoverGridAdapter.notifyDataSetChanged();
					Intent mIntent = new Intent();
					mIntent.setAction("DiscoverItemBeanIsNew");
					App.getInstance().sendBroadcast(mIntent);
				}
			}
		});
    	
		
		return ItemLayout;
	}
}

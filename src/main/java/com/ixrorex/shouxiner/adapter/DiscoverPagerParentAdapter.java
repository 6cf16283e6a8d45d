/*
 * Builds view pager pages from a list of DiscoverService lists, with one grid page per inner list.
 * instantiateItem inflates a page, wraps that page's list in a DiscoverGridParentAdapter and adds
 * the page to the pager. Clicking a grid item opens its URL through SchemeParserManager and passes
 * its title. If that item is flagged new, the click also clears the flag, saves it asynchronously,
 * refreshes that grid and passes the flattened items of every page to DiscoverFragment.UpdateNews.
 */
package com.ixrorex.shouxiner.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ixrorex.shouxiner.App;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.fragment.DiscoverFragment;
import com.ixrorex.shouxiner.model.DiscoverService;
import com.ixrorex.shouxiner.scheme.SchemeParserManager;
import com.ixrorex.shouxiner.view.NoScrollingGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DiscoverPagerParentAdapter extends PagerAdapter {
    private LayoutInflater inflater = LayoutInflater.from(App.getAppContext());
    public List<List<DiscoverService>> mLists;
    private Activity mActivity;
    public DiscoverPagerParentAdapter(List<List<DiscoverService>> lists,Activity activity) {
		this.mLists = lists;
		this.mActivity =activity;
	}
	@Override
	public int getCount() {
		return mLists.size();
	}
	@Override
	public int getItemPosition(Object object) {
		// The default result reports every page as unchanged, so calling notifyDataSetChanged on
		// this adapter does not rebuild pages already created.
		return super.getItemPosition(object);
	}
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View parentView = inflater.inflate(R.layout.view_discover_parent_topimg, null);
		NoScrollingGridView noScrollingGridView = (NoScrollingGridView) parentView.findViewById(R.id.service_grid);
		
		final List<DiscoverService> services = mLists.get(position);
		final DiscoverGridParentAdapter gridParentAdapter = new DiscoverGridParentAdapter(LayoutInflater.from(App.getAppContext()),services);
		noScrollingGridView.setAdapter(gridParentAdapter);
		noScrollingGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int itemPosition, long id) {
				// 点击事件
				DiscoverService discoverService = gridParentAdapter.services.get(itemPosition);
				HashMap<String, Object> args = new HashMap<String, Object>();
				args.put("title", discoverService.title);
				SchemeParserManager.showScheme(mActivity, discoverService.url, args);
				
				//如果是NEW跟新
				if (discoverService.isNew == true) {
					discoverService.isNew =false;
					UserDbService.getCurrentUserInstance().updateModelAsync(null, discoverService);
				     gridParentAdapter.notifyDataSetChanged();					
					// The flattened list keeps page order. For the clicked page it adds services,
					// which is the same list object as mLists.get(position) and now carries the
					// cleared flag.
					List<DiscoverService> list =new ArrayList<DiscoverService>();
					for (int i = 0; i < mLists.size(); i++) {
						if (i==position) {
							list.addAll(services);
						}else {
							list.addAll(mLists.get(i));
						}
					}
					DiscoverFragment.UpdateNews(list);
				}					
			}	
		});
		
		((ViewPager) container).addView(parentView, 0);
		return parentView;
	}
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
	@Override
	public Object instantiateItem(View view, int position) {
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A page's key object is the root view returned by instantiateItem, so an identity
		// comparison matches them.
		return view == object;
	}
}

/*
 * Shows two ActivitysFragment pages for one group id in a ViewPager, with a sliding tab strip
 * placed in the centre of the title bar. The fragments are created up front in onCreate, and
 * MyPagerAdapter returns them by position, with tab titles taken from two string resources. The
 * static helpers write and read a result Intent whose id, name and flag are stored under the short
 * keys RESULT_ID, RESULT_NAME and IS_ACTIVITY.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.fragment.ActivitysFragment;
import com.ixrorex.shouxiner.util.UnitUtil;
import com.ixrorex.shouxiner.view.PagerSlidingTabStrip;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class NewActivitysAtivity extends FragmentActivityBase{
	private PagerSlidingTabStrip tabs;
	private MyPagerAdapter adapter;
	private ViewPager pager;
	public List<Fragment> fragments = null;
	public static final String G_ID = "Gid";
	//返回
	private static final String RESULT_ID = "i";
	private static final String RESULT_NAME = "n";
	private static final String IS_ACTIVITY = "is";
	private long groupId = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newactivitys_layout);
		// Stays -1 when the launching intent has no G_ID extra.
		groupId = getIntent().getLongExtra(G_ID, groupId);
		fragments = new ArrayList<Fragment>();
	
		// List order must match TITLES: position 0 is type 1 under the first title, and position 1
		// is type 2 under the second.
		fragments.add(ActivitysFragment.newInstance(1,groupId));
		fragments.add(ActivitysFragment.newInstance(2,groupId));
		
		initView();
	}

	private TitleView mTitle;

	private void initView() {
		mTitle = (TitleView) findViewById(R.id.mTitleBar);
		tabs = new PagerSlidingTabStrip(getApplicationContext());

		mTitle.setCenterButtonAsCustomView(tabs);
		mTitle.setLeftButtonAsFinish(this);
		
		pager = (ViewPager) findViewById(R.id.pager);
		adapter = new MyPagerAdapter(getSupportFragmentManager());

		// The params are read after the strip is placed in the title bar, and the cast expects
		// FrameLayout params there. They are then changed so the strip wraps its tabs, fills the
		// bar's height and sits centred.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tabs.getLayoutParams();
		
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.height = ViewGroup.LayoutParams.FILL_PARENT;
		params.gravity= Gravity.CENTER;
		tabs.setLayoutParams(params);
		tabs.setShouldExpand(false);
		tabs.setAllCaps(false);
		tabs.setDividerColorResource(android.R.color.transparent);
		tabs.setUnderlineColorResource(android.R.color.transparent);
		tabs.setIndicatorHeight(4);
		tabs.setIndicatorColorResource(R.color.orange1);
		// Converts 17 dip to pixels before passing it to the tab strip.
		tabs.setTextSize(UnitUtil.dip2px(17));
		tabs.setTextColorResource(R.color.srs_text);
		tabs.setTabTextSelectColor(this.getResources().getColor(R.color.orange1));
		
		pager.setAdapter(adapter);
		// The limit equals the page count, 2, so both fragments stay alive while the user switches
		// tabs.
		pager.setOffscreenPageLimit(adapter.TITLES.length);

		tabs.setViewPager(pager);
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageSelected(int pos) {
			}
		});
	}


	public static long getAcitivityId(Intent i){
		// Returns 0 when the id extra is absent, and getIsActivity below returns true when its
		// flag is absent.
		return i.getLongExtra(RESULT_ID,0);
	}
	
	public static String getAcitivityName(Intent i){
		return i.getStringExtra(RESULT_NAME);
	}
	
	public static boolean getIsActivity(Intent i){
		return i.getBooleanExtra(IS_ACTIVITY, true);
	}
	
	/**
	 * Builds a result Intent that the three readers above decode with the same keys.
	 */
	public static Intent getActivitysResultIntent(long id,String name, boolean isActivity){
		Intent i =new Intent();
		i.putExtra(RESULT_ID, id);
		i.putExtra(RESULT_NAME, name);
		i.putExtra(IS_ACTIVITY, isActivity);
		return i;
	}
	public class MyPagerAdapter extends FragmentPagerAdapter {

		/**
		 * The constructor reassigns these same two titles; TITLES.length, 2, sets the page count
		 * and has to equal the size of fragments.
		 */
		public String[] TITLES = {getResources().getString(R.string.activity_activitys_title1), getResources().getString(R.string.activity_activitys_title2) };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			TITLES = new String[]{getResources().getString(R.string.activity_activitys_title1), getResources().getString(R.string.activity_activitys_title2) };
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the fragments built in onCreate instead of creating new ones.
			return fragments.get(position);
		}
	}

}

/*
 * Builds the discover tab. A background request fills a top banner pager and a lower service
 * pager, each with its own row of page-indicator dots. The banner pager advances every five
 * seconds while the fragment is resumed. onPostExecute sets ViewPagerCount, and the banner's page
 * listener keeps ViewPagerItem in step so that the timer continues from whichever page the user
 * last chose. Activity results are passed on to the embedded web view.
 */
package com.lanratix.shouxinparent.biz.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.common.utils.DisplayMetrics;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.biz.view.CommonWebView;
import com.lanratix.shouxinparent.biz.view.TitleView;
import com.lanratix.shouxinparent.json.DiscoverBean;
import com.lanratix.shouxinparent.json.DiscoverItemBean;
import com.lanratix.shouxinparent.ui.adapter.DiscoverPagerAdapter;
import com.lanratix.shouxinparent.ui.adapter.DiscoverPagerItemAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DiscoverFragment extends Fragment {

	private ScrollView mDiscoverScroll = null;
	private LinearLayout point_layout,point_layout2;
	/**
	 * Both page listeners write the last selected page here, so it holds the page of whichever
	 * pager changed most recently.
	 */
	public int STATRVIEWNUMBER = 0;
	private ViewPager pager,pager2;
	private DiscoverPagerAdapter adapter;
	private DiscoverPagerItemAdapter itemAdapter;
	private LayoutInflater inflater;
	private TitleView title;
	private RelativeLayout mRelatviewLayout = null;
	private FragmentActivity mActivity = null;
	private ProgressDialog mLoading = null;
	private View mTopLine = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		mActivity = getActivity();
	}

	private CommonWebView mWebView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_hkcomm_discover, null);
		iniView(view);
		title.removeLeftButton();
		title.setTitle("发现");
		title.setFocusable(true);
		title.setFocusableInTouchMode(true);
		iniView(view);
		// A fresh request and spinner are started each time the view is created, so the data is
		// reloaded whenever the view is rebuilt.
		new DiscoverAsyncTask().execute();
		// Starts the page at the top of the scroll view.
		mDiscoverScroll.smoothScrollTo(0, 0);
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		if(mLoading != null && mLoading.isShowing()){
			mLoading.dismiss();
		}
		// The callback is removed here because onResume posts it again; without this, each pause
		// and resume would add a second chain of posts and the banner would advance faster.
		mHandler.removeCallbacks(runnable);
	}
	
	
	
   
	private Handler mHandler = new Handler();
	@Override
	public void onResume() {
		super.onResume();
		// The first tick comes five seconds after resume; after that, the runnable reposts itself.
		mHandler.postDelayed(runnable, 5000);//5秒轮训执行一次
	}
	
	/**
	 * ViewPagerCount is the number of banner items set in onPostExecute. ViewPagerItem is the page
	 * the timer advances from.
	 */
	private int ViewPagerCount = 0;
	private int ViewPagerItem = 0;
	//定时切换图片
	final Runnable runnable = new Runnable(){   
	    @Override 
	    public void run() {   
	    	// The chain stops when there are fewer than two banners. If the first tick comes
	    	// before onPostExecute has set the count, the chain ends and restarts only on the next
	    	// onResume. With 3 banners and item 2, ++ gives 3, and 3 % 3 = 0, so the pager wraps
	    	// back to the first page.
	    	if(!getActivity().isFinishing() && ViewPagerCount > 1){
	    		pager.setCurrentItem((++ViewPagerItem)%ViewPagerCount);
	    		mHandler.postDelayed(this, 5000);  
	    	}
	    }

	};
	private void iniView(View view) {
		mWebView = (CommonWebView)view.findViewById(R.id.btwv);
		mDiscoverScroll = (ScrollView)view.findViewById(R.id.discover_scroll);
		point_layout = (LinearLayout) view.findViewById(R.id.point_layout);
		point_layout2 = (LinearLayout) view.findViewById(R.id.point_layout2);
		pager = (ViewPager) view.findViewById(R.id.whatsnew_viewpager);
		pager2 = (ViewPager) view.findViewById(R.id.Item_viewpager);
		inflater = getActivity().getLayoutInflater();
		title = (TitleView)view.findViewById(R.id.title);
		mTopLine = view.findViewById(R.id.topline);
		mRelatviewLayout = (RelativeLayout)view.findViewById(R.id.TopViewPagerRelativeLayout);
		
		pager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the enclosing ScrollView from intercepting the swipe. Returning false lets
				// the ViewPager still handle the event itself.
				pager.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
	   
		
	}

	/**
	 * The spinner is shown before the request. It is dismissed at the end of onPostExecute,
	 * in onPause or in onCancelled.
	 */
	class DiscoverAsyncTask extends AsyncTask<String, String, DiscoverBean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoading = new ProgressDialog(getActivity());
			mLoading.setCanceledOnTouchOutside(false);
			mLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mLoading.setMessage("数据载入中,请稍候!");
			mLoading.show();
		}

		@Override
		protected DiscoverBean doInBackground(String... params) {
			DiscoverBean discoverBean = HttpClient.get(
					"http://www.portal.example/mapi/discover",
					DiscoverBean.class, DefaultHttpErrorHandler.INSTANCE);
			return discoverBean;
		}

		@Override
		protected void onPostExecute(DiscoverBean result) {
			super.onPostExecute(result);
			List<DiscoverItemBean> discoverItemBeans = new ArrayList<DiscoverItemBean>();
			mRelatviewLayout.setVisibility(View.VISIBLE);
			// Banners follow the iteration order of the discover map's values. A null result or a
			// null map hides the whole top section.
			if (result != null && result.getDiscover() != null ) {
				Iterator<DiscoverItemBean> iterator = result.getDiscover()
						.values().iterator();
				while (iterator.hasNext()) {
					discoverItemBeans.add(iterator.next());
				}
				ViewPagerCount = discoverItemBeans.size();
				mRelatviewLayout.setVisibility(View.VISIBLE);
				adapter = new DiscoverPagerAdapter(inflater, discoverItemBeans,
						getActivity());
				pager.setAdapter(adapter);
				setPoint(discoverItemBeans);
			}else{
				mRelatviewLayout.setVisibility(View.GONE);
			}
			
			// When banners exist, the pager replaces the title bar and top line; otherwise the
			// title bar is shown.
			if(discoverItemBeans.size() >0){
				pager.setVisibility(View.VISIBLE);
				mTopLine.setVisibility(View.GONE);
				title.setVisibility(View.GONE);
			}else{
				pager.setVisibility(View.GONE);
				title.setVisibility(View.VISIBLE);
				mTopLine.setVisibility(View.VISIBLE);
			}
			
			 // A new list is used for the service items so that the banner adapter keeps its own
			 // list.
			 discoverItemBeans = new ArrayList<DiscoverItemBean>();

			if (result != null && result.getService() != null ) {
			    pager2.setVisibility(View.VISIBLE);
			    point_layout2.setVisibility(View.VISIBLE);
				Iterator<DiscoverItemBean> iterator = result.getService()
						.values().iterator();
				while (iterator.hasNext()) {
					discoverItemBeans.add(iterator.next());
				}
				itemAdapter = new DiscoverPagerItemAdapter(inflater,
						discoverItemBeans, getActivity());
				pager2.setAdapter(itemAdapter);
				setPoint2(discoverItemBeans);
				ViewGroup.LayoutParams mLayoutParams =  pager2.getLayoutParams();
				// The pager2 height depends on the item count: 6 items give 157.5dp, 3 items give
				// 78.75dp, and 0 items leave the layout height unchanged.
				if(discoverItemBeans.size() >4){
					mLayoutParams.height =  DisplayMetrics.dip2px(App.getInstance().getApplicationContext(), 157.5f);
					pager2.setLayoutParams(mLayoutParams);
				}
				
				if(discoverItemBeans.size() <=4 && discoverItemBeans.size() >0){
					mLayoutParams.height =  DisplayMetrics.dip2px(App.getInstance().getApplicationContext(), 78.75f);
					pager2.setLayoutParams(mLayoutParams);
				}

				// The web view is loaded only when the service section is present.
				mWebView.loadUrl("http://www.portal.example/webview/webview_login/groupon/find/gfind");
			}else{
				pager2.setVisibility(View.GONE);
				point_layout2.setVisibility(View.GONE);
			}
			// The spinner is dismissed last, after both sections are filled.
			if(mLoading != null && mLoading.isShowing()){
				mLoading.dismiss();
			}
		}

		private void setPoint(List<DiscoverItemBean> discoverItemBeans2) {
			// Dots are added only for two or more banners, one 15x15 view per item with a 20-pixel
			// left margin. The first dot starts enabled.
			if (discoverItemBeans2.size() > 1) {
				for (int i = 0; i < discoverItemBeans2.size(); i++) {
					View mView = inflater.inflate(R.layout.hkcomm_loop_point,
							null);
					mView.setEnabled(false);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							15, 15);
					lp.leftMargin = 20;
					lp.topMargin = 0;
					point_layout.addView(mView, lp);
				}
				point_layout.getChildAt(0).setEnabled(true);
				pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int arg0) {
						STATRVIEWNUMBER = arg0;
						// Keeps the timer in step with manual swipes so that the next tick moves
						// one page on from here.
						ViewPagerItem = arg0;
						// Only the dot whose index matches the selected page is enabled.
						for (int i = 0; i < point_layout.getChildCount(); i++) {
							if (i == arg0) {
								point_layout.getChildAt(i).setEnabled(true);
							} else {
								point_layout.getChildAt(i).setEnabled(false);
							}
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});
			}
		}

		private void setPoint2(List<DiscoverItemBean> discoverItemBeans2) {
			// This is ceiling division into pages of 8 items: 10 items give 10/8 = 1 with
			// remainder 2, so 2 pages; 16 items give 2 pages; 0 items give 0 pages and no dots.
			int itempagercount  = discoverItemBeans2.size()/8 ;
			if(discoverItemBeans2.size()%8 >0){
				itempagercount = itempagercount + 1 ;
			}
			if (itempagercount > 1) {
				for (int i = 0; i < itempagercount; i++) {
					View mView = inflater.inflate(R.layout.hkcomm_loop_point,
							null);
					mView.setEnabled(false);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							15, 15);
					lp.leftMargin = 20;
					lp.topMargin = 0;
					point_layout2.addView(mView, lp);
				}
				point_layout2.getChildAt(0).setEnabled(true);
				// The touch guard for pager2 is installed only when there are two or more pages,
				// so a single-page pager2 leaves swipes to the scroll view.
				pager2.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						pager2.requestDisallowInterceptTouchEvent(true);
						return false;
					}
				});
				
				pager2.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int arg0) {
						// Unlike the banner listener, this one does not touch ViewPagerItem, so
						// paging the services does not affect banner rotation.
						STATRVIEWNUMBER = arg0;
						for (int i = 0; i < point_layout2.getChildCount(); i++) {
							if (i == arg0) {
								point_layout2.getChildAt(i).setEnabled(true);
							} else {
								point_layout2.getChildAt(i).setEnabled(false);
							}
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});
			}
		}
		
		@Override
		protected void onCancelled() {
			if(mLoading != null && mLoading.isShowing()){
				mLoading.dismiss();
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the web view so that activities it started can report back.
		mWebView.onActivityResult(requestCode, resultCode, data);
	}
}

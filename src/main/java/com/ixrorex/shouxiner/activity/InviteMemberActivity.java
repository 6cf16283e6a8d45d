/*
 * Builds the invite screen: a title bar whose right button opens an invitation web page, three
 * list items that each start another invite activity, and an ad carousel filled from AppService.
 * onCreate binds views, sets the title and listeners, then requests the ads; the reply either sets
 * the ViewPager adapter and page dots or hides the carousel container. Auto-scroll polling of the
 * PageIndicator follows the lifecycle: mResumed, kept by onResume and onPause, tells the reply
 * whether it may start polling, and onResume starts it later if the adapter already exists.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.App;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.ImageViewPagerAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.Ad;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.view.LinearLayoutListItemView;
import com.ixrorex.shouxiner.view.OnLinearLayoutListItemClickListener;
import com.ixrorex.shouxiner.view.PageIndicator;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class InviteMemberActivity extends ActivityBase {
	//titleBar section
	private TitleView mTitleBar;
	private ViewPager mViewPager;
	private ImageViewPagerAdapter mImageAdapter;
	private PageIndicator mPageIndicator;
	private LinearLayout mLL_ImageContainer;
	private RelativeLayout mRL_ImageContainer;
	/**
	 * Starts empty and is replaced by the list from a successful ad reply.
	 */
	private List<Ad> mDataList=new ArrayList<Ad>();
	
	private LinearLayoutListItemView mLL_My_Invite;
	private LinearLayoutListItemView mLL_Invite_Techer;
	private LinearLayoutListItemView mLL_Invite_Parent;
	/**
	 * True between onResume and onPause; the ad callback reads it to decide whether to start
	 * polling at once.
	 */
	private boolean mResumed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_invite_member);
		super.onCreate(savedInstanceState);
		// bindView runs first because setTitle, setListener and the ad callback use the fields it
		// fills.
		bindView();
		setTitle();
		setListener();
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		mResumed = true;
		// Resumes carousel scrolling after a pause, but only once ads have been set on the pager
		// and polling is not already running.
		if (!mPageIndicator.getPollingFlag() && mViewPager.getAdapter() != null) {
			mPageIndicator.startPolling();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		mResumed = false;
		// Stops scrolling while hidden; clearing mResumed keeps a late ad reply from restarting
		// it.
		mPageIndicator.stopPolling();
	}

	private void bindView(){
		mTitleBar = (TitleView)findViewById(R.id.mTitleBar);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		mLL_ImageContainer = (LinearLayout) findViewById(R.id.mLL_ImageContainer);
		// The indicator drives mViewPager and draws its dots into mLL_ImageContainer.
		mPageIndicator = new PageIndicator(App.getAppContext(), mViewPager, mLL_ImageContainer);
		
		mRL_ImageContainer=(RelativeLayout)findViewById(R.id.mRL_ImageContainer);
		
		mLL_My_Invite = (LinearLayoutListItemView)findViewById(R.id.mLL_My_Invite);
		mLL_Invite_Techer = (LinearLayoutListItemView)findViewById(R.id.mLL_Invite_Techer);
		mLL_Invite_Parent = (LinearLayoutListItemView)findViewById(R.id.mLL_Invite_Parent);
	}

	private void initView() {
		getADDataList();
	}

	private void setTitle() {
		if (mTitleBar != null) {
			mTitleBar.setTitle(R.string.invite_member_activity_title);
			mTitleBar.setLeftButtonAsFinish(this);
			mTitleBar.setRightButtonTextSize(16);
			mTitleBar.setRightButtonText(getResourceString(R.string.invite_member_activity_right_button_text));
		}
	}

	private void setListener(){
		if (mTitleBar != null) {
			mTitleBar.setRightButtonOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(App.getAppContext(), WebViewActivity.class);
					intent.putExtra("url", "https://www.app-site.example/res/webview/yaoqing/dev_20130628/");
					// The web page title is the button text with every '>' character removed.
					intent.putExtra("title", getString(R.string.invite_member_activity_right_button_text).replace(">", ""));
					startActivity(intent);
				}
			});
		}
		if(mLL_My_Invite!=null){
			mLL_My_Invite.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
				
				@Override
				public void onLinearLayoutListItemClick(Object object) {
					IntentUtil.newIntent(InviteMemberActivity.this, MyInviteActivity.class);
				}
			});
		}
		if(mLL_Invite_Techer!=null){
			mLL_Invite_Techer.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
				
				@Override
				public void onLinearLayoutListItemClick(Object object) {
					IntentUtil.newIntent(InviteMemberActivity.this, InviteTecherActivity.class);
				}
			});
		}
		if(mLL_Invite_Parent!=null){
			mLL_Invite_Parent.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
				
				@Override
				public void onLinearLayoutListItemClick(Object object) {
					IntentUtil.newIntent(InviteMemberActivity.this, InviteParentActivity.class);
				}
			});
		}
	}
	
	/**
	 * Keeping as many offscreen pages as there are ads holds every page alive, and setPoint draws
	 * one dot per ad; for three ads the limit is 3 and three dots appear.
	 */
	private void setImageAdapter(final List<Ad> dataList) {
		mImageAdapter = new ImageViewPagerAdapter(dataList, this);
		mViewPager.setOffscreenPageLimit(dataList.size());
		mViewPager.setAdapter(mImageAdapter);
		mPageIndicator.setPoint(dataList.size());
	}
	
	// ====================================================================
	// method: network request

	private void getADDataList() {
		AppService.getInstance().getInviteAdAsync(new IAsyncCallback<ApiDataResult<List<Ad>>>() {

			@Override
			public void onError(IAsyncCallback.ErrorInfo info) {
				// On a failed request the whole carousel area is hidden.
				mRL_ImageContainer.setVisibility(View.GONE);
			}

			@Override
			public void onComplete(ApiDataResult<List<Ad>> result) {
				// A null reply, null data or non-zero resultCode also hides the carousel; an empty
				// list passes this check and is shown.
				if (result == null || result.data == null || result.resultCode != 0) {
					mRL_ImageContainer.setVisibility(View.GONE);
					return;
				}
				mRL_ImageContainer.setVisibility(View.VISIBLE);
				mDataList = result.data;
				// Polling starts here if the screen is already resumed; otherwise on a later
				// onResume, once the adapter is set.
				setImageAdapter(mDataList);
				if (mResumed && !mPageIndicator.getPollingFlag()) {
					mPageIndicator.startPolling();
				}
			}
		});
	}
	
}

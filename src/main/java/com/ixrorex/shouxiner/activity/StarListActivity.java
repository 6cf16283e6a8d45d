/*
 * Shows a ranking of users with day, week and total tabs in a list header, and loads the day
 * ranking on open. Each successful reply is cached in the field for its rank type. A tap on a tab
 * whose cache is filled redraws from it without a request. A tap on a tab with an empty cache
 * starts a fetch. A reply is drawn only if its tab is still selected when it arrives, so a slow
 * reply for a tab the user has left fills its cache without replacing the shown list. The header
 * line shows myAgreeCount followed by a resource suffix.
 */
package com.ixrorex.shouxiner.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.Resource;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.StarListAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.TopCharts;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;

/**
 * 一日之星、活跃之星
 */

public class StarListActivity extends ActivityBase implements View.OnClickListener, PullToRefreshBase.OnLastItemVisibleListener {
	/**
	 * 排行榜类型：总
	 */
	public static final int START_RANKTYPE_ALL = 0;
	
	/**
	 * 排行榜类型：日
	 */
	public static final int START_RANKTYPE_DAY = 1;
	
	/**
	 * 排行榜类型：周
	 */
	public static final int START_RANKTYPE_WEEK = 2;

	private TitleView mTitle_view;
	private PullToRefreshListView mStar_list;
	private TextView mStarListButton1/*日*/, mStarListButton2/*周*/, mStarListButton3/*总*/;
	private StarListAdapter mStarListAdapter;
	private TextView mStar_center;
	/**
	 * One cache per rank type; null until a reply with a user list arrives, and a tap on that tab
	 * while it is null starts another request.
	 */
	private TopCharts mTopChartsDay, mTopChartsWeek, mTopChartsAll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_starlist);
		bindViews();
		getData(START_RANKTYPE_DAY);
	}

	/**
	 * 绑定视图并初始化
	 */
	private void bindViews() {
		mTitle_view = (TitleView) findViewById(R.id.title_view);
		mStar_list = (PullToRefreshListView) findViewById(R.id.star_list_day);
		
		mTitle_view.setTitle(R.string.star_list_title);
		mTitle_view.setLeftButtonAsFinish(this);
		
		mStarListAdapter = new StarListAdapter(this, new ArrayList<>());
		// The header is built before setButtonSelected, because addHeadView assigns the three tab
		// fields that it uses; the count shows 0 until data arrives.
		mStar_list.getRefreshableView().addHeaderView(addHeadView(0/*需要获取讨论数*/));
		mStar_list.setAdapter(mStarListAdapter);
		// The day tab is selected to match the getData(START_RANKTYPE_DAY) call in onCreate.
		setButtonSelected(true, false, false);
	}

	/**
	 * 根据排行榜类型不同，获取不同数据
	 * @param topRankType 排行榜类型
	 */
	private void getData(final int topRankType) {
		showLoading(this);
		AppService.getInstance().getTop10ChartsAsync(new IAsyncCallback<ApiDataResult<TopCharts>>() {
			
			@Override
			public void onError(IAsyncCallback.ErrorInfo error) {
				// The loading indicator is stopped only when canUpdateUI allows it; an error
				// changes no cache or list.
				if(canUpdateUI()){
					stopLoading();
				}
			}
			
			@Override
			public void onComplete(ApiDataResult<TopCharts> result) {
				if(canUpdateUI()){
					stopLoading();
				}
				// A reply without a user list leaves its cache null, so the next tap on that tab
				// asks again.
				if(result == null || result.resultCode != 0 || result.data == null || result.data.topUserList == null){
					return;
				}
				
				switch (topRankType) {
				case START_RANKTYPE_ALL:
					/*总*/
					mTopChartsAll = result.data;
					break;
				case START_RANKTYPE_DAY:
					/*日*/
					mTopChartsDay = result.data;
					break;
				case START_RANKTYPE_WEEK:
					/*周*/
					mTopChartsWeek = result.data;
					break;
				}
				
				// Drawn only if the requested type's tab is still the selected one when the reply
				// arrives.
				if((topRankType == START_RANKTYPE_DAY && mStarListButton1.isSelected())
						|| (topRankType == START_RANKTYPE_WEEK && mStarListButton2.isSelected())
						|| (topRankType == START_RANKTYPE_ALL && mStarListButton3.isSelected())){
					showStarList(result.data);
				}
			}
		}, topRankType);
	}
	
	/**
	 * 绘制日，周，总的按钮
	 */
	private View addHeadView(int mCount){
		View head = getLayoutInflater().inflate(R.layout.view_starlist_top, null);
		mStar_center = (TextView) head.findViewById(R.id.star_center);
		mStarListButton1 = (TextView) head.findViewById(R.id.star_list_button1);
		mStarListButton2 = (TextView) head.findViewById(R.id.star_list_button2);
		mStarListButton3 = (TextView) head.findViewById(R.id.star_list_button3);
		
		mStarListButton1.setOnClickListener(this);
		mStarListButton2.setOnClickListener(this);
		mStarListButton3.setOnClickListener(this);
		
		// The number is concatenated with the suffix string; showStarList later replaces it with
		// myAgreeCount.
		mStar_center.setText(mCount + Resource.getResourceString(R.string.star_list_item_text3));
		return head;
	}

	@Override
	public void onLastItemVisible() {
		
	}

	@Override
	public void onClick(View v) {
		// Each case selects its tab first, so a reply arriving later for that type passes the
		// selection check in getData.
		switch (v.getId()) {
		case R.id.star_list_button1:
			// 日
			setButtonSelected(true, false, false);
			if(mTopChartsDay != null){
				showStarList(mTopChartsDay);
			} else {
				getData(START_RANKTYPE_DAY);
			}
			break;
		case R.id.star_list_button2:
			// 周
			setButtonSelected(false, true, false);
			if(mTopChartsWeek != null){
				showStarList(mTopChartsWeek);
			} else {
				getData(START_RANKTYPE_WEEK);
			}
			break;
		case R.id.star_list_button3:
			// 总
			setButtonSelected(false, false, true);
			if(mTopChartsAll != null){
				showStarList(mTopChartsAll);
			} else {
				getData(START_RANKTYPE_ALL);
			}
			break;
		}
	}

	/**
	 * 设置日，周，总的按钮的选中状态
	 * @param isSelected1 第一个按钮
	 * @param isSelected2 第二个按钮
	 * @param isSelected3 第三个按钮
	 */
	private void setButtonSelected(boolean isSelected1, boolean isSelected2, boolean isSelected3){
		mStarListButton1.setSelected(isSelected1);
		mStarListButton2.setSelected(isSelected2);
		mStarListButton3.setSelected(isSelected3);
	}

	/**
	 * 绘制活跃之星或者一日之星的列表
	 * @param result 返回的列表数据
	 */
	private void showStarList(TopCharts result) {
		// Replaces the adapter's rows with the chosen ranking and refreshes the header count from
		// the same TopCharts.
		mStarListAdapter.setmTopUsers(result.topUserList);
		mStarListAdapter.notifyDataSetChanged();
		mStar_center.setText(result.myAgreeCount + Resource.getResourceString(R.string.star_list_item_text3));
	}

}

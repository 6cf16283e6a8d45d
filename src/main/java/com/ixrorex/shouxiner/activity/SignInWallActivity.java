/*
 * Shows a paged, pull-to-refresh list of topics for one class, starting with the class last
 * selected in RuntimeConfig, and puts that class name in the title. The right title button opens
 * class selection, and the chosen class comes back through onActivityResult, which retitles the
 * screen and triggers a refresh. A pull-down refresh loads page 0 and replaces the adapter's list.
 * Reaching the last item loads the next page and appends it, but only while hasMore is set.
 * getWebInfo and its callbacks share pageIndex, totalRecordCount, hasMore, loading and requestSeq,
 * and requestSeq makes every reply except the newest request's do nothing.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.adapter.SignInWallListAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.model.TopicV2;
import com.ixrorex.shouxiner.model.TopicV2List;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class SignInWallActivity extends ActivityBase{
	/**
	 * Rows asked for per request; a page shorter than this stops paging.
	 */
	private static final int PAGE_SIZE = 15;
	/**
	 * Names longer than this are cut to this many characters followed by the point string.
	 */
	private static final int MAX_CLASSNAME_LENGHT = 8;
	private View footView;
	private ProgressBar progressBar;
	private TextView loading_text;
	
	private PullToRefreshListView siginwall_list;
	private View empty;
	private TitleView mTitle;
	private SignInWallListAdapter adapter;
	 
	public static void start(Context context){
		Intent startActivity = new Intent(context,SignInWallActivity.class);
		context.startActivity(startActivity);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signin_wall_layout);
		initClass();
		initTitle();
		intList();
	}
	
	/**
	 * Zero-based page for the next request; reset on refresh and incremented only after a full
	 * page that leaves more records.
	 */
	private int pageIndex = 0;
	/**
	 * -1 until a reply arrives; after that it holds the server's total and is sent back with each
	 * following request.
	 */
	private int totalRecordCount = -1;
	private String className = new String();
	/**
	 * -1 means no class: getWebInfo then shows the empty view and sends no request.
	 */
	private long classId = -1;
	private void initClass() {
		Group lastGroup = RuntimeConfig.getInstance().getLastSelectedGroup();
		// Only a group with a nonzero memberType is taken; otherwise className stays empty and
		// classId stays -1.
		if(lastGroup != null && lastGroup.memberType != 0){
			className = lastGroup.nickName;
			classId = lastGroup.gid;
		}
	}

	private void initTitle() {
		mTitle = (TitleView)findViewById(R.id.mTitle);
		String titleSuffix = getString(R.string.signin_wall_title);
		// Example: a 10-character name keeps its first 8 characters plus the point string, and the
		// title suffix follows.
		if(className.length() > MAX_CLASSNAME_LENGHT){
			className = className.substring(0, MAX_CLASSNAME_LENGHT) + getString(R.string.point); 
		}
		mTitle.setTitle(className + titleSuffix);
		mTitle.setLeftButtonAsFinish(this);
		mTitle.setRightButtonTextSize(25);
		mTitle.setRightButtonText(getString(R.string.report_card_right_icon));
		mTitle.setFixRightButtonPadingTop();
		mTitle.setRightButtonOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The current classId is passed along, and the picked group returns through
				// onActivityResult.
				NewClassSelectActivity.start(SignInWallActivity.this, classId);
			}
		});
	}
	
	/**
	 * Blocks only overlapping load-more calls; a refresh still starts, and by bumping requestSeq
	 * it makes the older reply be ignored.
	 */
	private boolean loading = false;
	private boolean hasMore = false;
	private int requestSeq = 0;
	private void intList() {
		// Inflated without a parent and shown only through setEmptyView, when there is no class or
		// a refresh fails or comes back empty.
		empty = getLayoutInflater().inflate(R.layout.activity_signin_wall_empty_layout, null);
		siginwall_list = (PullToRefreshListView) findViewById(R.id.siginwall_list);
		siginwall_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		footView = getLayoutInflater().inflate(R.layout.view_circle_footer, null);
		progressBar = (ProgressBar) footView.findViewById(R.id.progressBar1);
		loading_text = (TextView) footView.findViewById(R.id.loading_text);

		// The footer is added before setAdapter, which older ListView versions require; it stays
		// hidden until the first reply.
		siginwall_list.getRefreshableView().addFooterView(footView);
		adapter = new SignInWallListAdapter(this, new ArrayList<TopicV2>());
		siginwall_list.setAdapter(adapter);
		
		footViewInit();
		siginwall_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
				if(hasMore){
					getWebInfo(true);
				}
			}
		});
		// The mode is PULL_FROM_START, so only onPullDownToRefresh can fire.
		siginwall_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<android.widget.ListView> refreshView) {
				getWebInfo(false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<android.widget.ListView> refreshView) {
			}
		});
		
		siginwall_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
					//去掉一个headView
					int dataIndex = position - 1;
					// The bound check skips the footer: with 15 topics, the footer's position 16
					// gives dataIndex 15, which is not below the size, so it is ignored.
					if(dataIndex < adapter.getList().size()){
					TopicV2 topic = adapter.getList().get(dataIndex);
					if(topic != null){
						NewCircleDetialActivity.startfromSignInWall(SignInWallActivity.this, topic, dataIndex);
					}
				}
			}
		});
		
		// Shows the refresh state and calls onPullDownToRefresh, which makes the first load.
		siginwall_list.setRefreshing();
	}
	
	private void footViewInit() {
		footView.setVisibility(View.GONE);
	}
	
	/**
	 * true shows the spinner with the loading text; false hides the spinner and shows the no-more
	 * text.
	 */
	private void isShowFooterView(Boolean loadMore) {
		footView.setVisibility(View.VISIBLE);
		if(loadMore){
			progressBar.setVisibility(View.VISIBLE);
			loading_text.setVisibility(View.VISIBLE);
			loading_text.setText(getResourceString(R.string.circle_loading));
		}else {
			progressBar.setVisibility(View.GONE);
			loading_text.setVisibility(View.VISIBLE);
			loading_text.setText(getResourceString(R.string.has_no_more));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(NewClassSelectActivity.isRightResult(data,requestCode)){
			classChangeFlush(NewClassSelectActivity.getSelectGroup(data));
		}
	}

	/**
	 * Truncates the name the same way initTitle does; setRefreshing then reloads from page 0 for
	 * the new classId.
	 */
	private void classChangeFlush(Group selectGroup) {
		className = selectGroup.nickName;
		classId = selectGroup.gid;
		String titleSuffix = getString(R.string.signin_wall_title);
		if(className.length() > MAX_CLASSNAME_LENGHT){
			className = className.substring(0, MAX_CLASSNAME_LENGHT) + getString(R.string.point); 
		}
		mTitle.setTitle(className + titleSuffix);
		siginwall_list.setRefreshing();
	}

	private void getWebInfo(final boolean isMore) {
		// Only a load-more is dropped while a request is in flight.
		if(loading && isMore){
			return;
		}
		if(classId==-1){
			if(siginwall_list.isRefreshing()){
				siginwall_list.onRefreshComplete();
			}
			siginwall_list.setEmptyView(empty);
			return;
		}
		
		// A refresh starts over, so the next reply's list replaces the adapter's and the server
		// recomputes the total.
		if(!isMore){
			pageIndex = 0;
			totalRecordCount = -1;
		}
		
		loading = true;
		// seq is captured per request so that the callbacks below can tell whether a newer request
		// has started.
		final int seq = ++requestSeq;
		AppService.getInstance().getTopicListAsync(classId, 12, pageIndex, PAGE_SIZE,totalRecordCount, new IAsyncCallback<ApiDataResult<TopicV2List>>() {

			@Override
			public void onError(IAsyncCallback.ErrorInfo error) {
				// A newer request has started, so this reply changes nothing, not even the loading
				// flag.
				if(seq != requestSeq){
					return;
				}
				loading = false;
				hasMore = false;
				siginwall_list.onRefreshComplete();
				// A failed refresh shows the empty view and hides the footer; a failed load-more
				// shows the no-more footer.
				if(!isMore){
					siginwall_list.setEmptyView(empty);
					footViewInit();
				}else {
					isShowFooterView(false);
				}
			}

			@Override
			public void onComplete(com.ixrorex.shouxiner.api.ApiDataResult<com.ixrorex.shouxiner.model.TopicV2List> result) {
				if(seq != requestSeq){
					return;
				}
				loading = false;
				// A nonzero code or missing data stops paging and toasts resultMsg while keeping
				// the rows already shown.
				if(result.resultCode != 0 || result.data == null){
					siginwall_list.onRefreshComplete();
					isShowFooterView(false);
					hasMore = false;
					Toast.makeText(SignInWallActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
					return;	
				}
				
				if(result.resultCode == 0){
					if(result.data != null && result.data.topics != null){
						int size  = result.data.topics.size();
						totalRecordCount = result.data.totalRecordCount;
						set2List(isMore,result.data.topics);
						// Example: with a total of 40, pages 0 and 1 fill 15 and then 30 rows and
						// keep paging, and page 2 returns 10 (fewer than 15), which stops it; with
						// a total of 30, page 1 already reaches 30 and stops.
						if(size < PAGE_SIZE || (adapter != null && adapter.getList().size() >= totalRecordCount)){
							hasMore = false;
							siginwall_list.onRefreshComplete();
							isShowFooterView(false);
						}else {
							hasMore = true;
							siginwall_list.onRefreshComplete();
							pageIndex++;
							isShowFooterView(true);
						}
					}else {
						// A reply without a topic list ends paging; the footer shows no-more after
						// a load-more and is hidden after a refresh.
						hasMore = false;
						if(isMore){
							isShowFooterView(false);
						}else {
							footViewInit();
						}
						siginwall_list.onRefreshComplete();
					}
				}
				siginwall_list.onRefreshComplete();
			};
		});
	}
	
	/**
	 * An empty page on refresh clears the rows, shows the empty view and hides the footer, then
	 * returns false; an empty page on load-more leaves the rows and returns true.
	 */
	private boolean set2List(boolean isMore,List<TopicV2> list) {
		if(list == null || list.size() == 0){
			if(!isMore){
				adapter.setList(new ArrayList<TopicV2>());
				adapter.notifyDataSetChanged();
				siginwall_list.setEmptyView(empty);
				footViewInit();
			}
			return isMore ?  true : false;
		}
		if(isMore){
			// Appends in place to the list the adapter already holds, then hands it back and
			// redraws.
			List<TopicV2> arrayList = adapter.getList();
			arrayList.addAll(list);
			adapter.setList(arrayList);
			adapter.notifyDataSetChanged();
		}else {
			adapter.setList(list);
			adapter.notifyDataSetChanged();
		}
		return true;
	}
	
	@Override
	protected void onDestroy() {
		// The adapter is null only if onCreate did not reach intList; its teardown call runs
		// before super.onDestroy.
		if(adapter != null){
			adapter.destoryDetialFlushBrocast();
		}
		super.onDestroy();
	}
}

/*
 * Shows a paged list of question notifications, loading page 0 on create and each following page
 * when the user pulls up from the end. Every response is appended to the adapter's list, and
 * pull-up is enabled only when the list has rows and the server reports more than one page.
 * pageIndex is shared state between the paging methods: loadingMore increments it before the
 * request, and onError rolls it back.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanratix.shouxiner.R;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.module.ask.adapter.NewAskMessageListAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.module.ask.model.AskNewMessage;
import com.ixrorex.shouxiner.module.ask.model.AskNewMessageList;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class NewAskMessageListActivity extends ActivityBase {
	/**
	 * Rows requested per page.
	 */
	private final static int PAGE_SIZE = 10;

	private TitleView mTitle;
	private int pageIndex = 0;
	private PullToRefreshListView askmsg_list;
	private NewAskMessageListAdapter adapter;

	public static void start(Context context) {
		IntentUtil.newIntent(context, NewAskMessageListActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_asknewmsg_list_layout);
		initTitle();
		initView();
		loading();
	}

	private void initView() {
		askmsg_list = (PullToRefreshListView) findViewById(R.id.askmsg_list);
		// The adapter starts with a null list, so the first page rebuilds it in setAdapter instead
		// of appending.
		adapter = new NewAskMessageListAdapter(NewAskMessageListActivity.this, getLayoutInflater(), null);
		askmsg_list.setAdapter(adapter);
		// Pull-up stays off until the first response shows that more than one page exists.
		askmsg_list.setMode(PullToRefreshBase.Mode.DISABLED);
		askmsg_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down does nothing here; only pulling up from the end loads more.
				loadingMore();
			}
		});
	}

	private void initTitle() {
		mTitle = (TitleView) findViewById(R.id.mTitleBar);
		mTitle.setTitle(R.string.circle_newmsg);
		mTitle.setLeftButtonAsFinish(this);
	}

	private void loading() {
		pageIndex = 0;
		getInfoFromWeb();
	}

	private void loadingMore() {
		pageIndex++;
		getInfoFromWeb();
	}

	private void getInfoFromWeb() {
		AppService.getInstance().getAskNotifyListAsync(pageIndex, PAGE_SIZE,
				new IAsyncCallback<ApiDataResult<AskNewMessageList>>() {

					@Override
					public void onComplete(ApiDataResult<AskNewMessageList> result) {
						// The list and the mode change only when data is present; the call to
						// onRefreshComplete at the end always stops the spinner.
						if (result.data != null) {
							setAdapter(result.data.newMessages);
							// 判断是否显示上啦　加载　更多
							if (!(adapter.getCount() == 0)) {
								// The mode depends only on the total page count, not on pageIndex,
								// so with a totalPageCount of 3, pull-up stays enabled after each
								// page that loads.
								if (result.data.totalPageCount > 1) {
									askmsg_list.onRefreshComplete();
									askmsg_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
								} else {
									askmsg_list.onRefreshComplete();
									askmsg_list.setMode(PullToRefreshBase.Mode.DISABLED);
								}
							} else {
								askmsg_list.onRefreshComplete();
								askmsg_list.setMode(PullToRefreshBase.Mode.DISABLED);
							}
						}
						askmsg_list.onRefreshComplete();
					}

					@Override
					public void onError(IAsyncCallback.ErrorInfo error) {
						// Rolling back means the next pull-up asks for the same page again; the
						// index never drops below 0.
						if (pageIndex > 0) {
							pageIndex--;
						}
						askmsg_list.onRefreshComplete();
					}

				});
	}

	private void setAdapter(List<AskNewMessage> list) {
		if (list != null) {
			List<AskNewMessage> oldlist = adapter.getList();
			// On the first non-null page, the adapter is replaced with one that holds the received
			// list directly.
			if (oldlist == null) {
				oldlist = new ArrayList<AskNewMessage>();
				adapter = new NewAskMessageListAdapter(NewAskMessageListActivity.this, getLayoutInflater(), list);
				askmsg_list.setAdapter(adapter);
			} else {
				// Later pages are added to the existing list, so two pages of 10 give 20 rows; a
				// null list is ignored.
				oldlist.addAll(list);
				adapter.setList(oldlist);
				adapter.notifyDataSetChanged();
			}
		}
	}

}

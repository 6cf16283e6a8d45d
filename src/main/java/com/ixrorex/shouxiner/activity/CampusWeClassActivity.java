/*
 * Shows a school's micro-course list in a pull-to-refresh list and opens a course's detail page on
 * tap. The school id and title come either from a serialized command argument or from the long
 * extra that start() puts in the intent. Each refresh resets pageIndex to 0 and replaces the
 * adapter, while each pull-up appends the next page to the current adapter. The server's
 * totalPageCount decides whether pull-up stays enabled.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.CampusWeClassAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.MicroCourse;
import com.ixrorex.shouxiner.model.MicroCourseList;
import com.ixrorex.shouxiner.scheme.shouxiner.CommandArgument;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.HashMap;
import java.util.List;

/**
 * @description 校园微课列表页面
 */
public class CampusWeClassActivity extends ActivityBase {
	private static final int PAGE_SIZE = 10;
	private static final String EXTRA_ID = "id";

	private PullToRefreshListView wc_list;
	private CampusWeClassAdapter adapter;
	private TitleView mTitle;
	/**
	 * Zero-based page sent with the next request; reset by loading() and advanced only after a
	 * successful response.
	 */
	private int pageIndex;
	private long schoolId;
	private String title;

	public static void start(Context context, long id) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(EXTRA_ID, id);
		IntentUtil.newIntent(context, CampusWeClassActivity.class, params);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initTitle(), which reads the title chosen here.
		getIntentInfo();
		setContentView(R.layout.activity_campusweclass_layout);
		initTitle();
		initView();
		loading();
	}

	private void getIntentInfo() {
		CommandArgument argument = (CommandArgument) getIntent().getSerializableExtra("command_argument");
		if (argument != null) {
			// A command argument without "title" yields "", which initTitle() replaces with the
			// default string resource.
			schoolId = argument.getArg(EXTRA_ID, 0L);
			title = argument.getArg("title", "");
		} else {
			// getLongExtra returns 0 when the intent carries no id extra.
			schoolId = getIntent().getLongExtra(EXTRA_ID, 0);
			title = getString(R.string.wc_list_title);
		}
	}

	private void initTitle() {
		if (TextUtils.isEmpty(title)) {
			title = getString(R.string.wc_list_title);
		}

		mTitle = (TitleView) findViewById(R.id.mTitleBar);
		mTitle.setTitle(title);
		mTitle.setLeftButtonAsFinish(this);
	};

	private void initView() {
		wc_list = (PullToRefreshListView) findViewById(R.id.wc_list);
		adapter = new CampusWeClassAdapter(this, getLayoutInflater(), null);
		// Pull-up starts disabled; a successful load switches to BOTH only when more pages exist.
		wc_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		wc_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loading();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadingMore();
			}
		});
		wc_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				toDetial(position);

			}
		});
	}

	private void toDetial(int position) {
		if (adapter.getList() != null && adapter.getList().size() > 0) {
			// The click position is one ahead of the adapter index, so tapping position 1 opens
			// list element 0.
			MicroCourse mc = (MicroCourse) adapter.getList().get(position - 1);
			WeiKeDetialActivity.startWkDetailActivity(this, mc.id);
		}
	}

	private void loading() {
		pageIndex = 0;
		getInfoFromWeb(false);
	}

	private void loadingMore() {
		getInfoFromWeb(true);
	}

	private void getInfoFromWeb(final boolean loadmore) {
		// Refresh and load-more share this callback; the captured loadmore flag decides whether
		// results replace or extend the list.
		AppService.getInstance().getMicroCourseListAsync(schoolId, pageIndex, PAGE_SIZE,
				new IAsyncCallback<ApiDataResult<MicroCourseList>>() {
					@Override
					public void onComplete(ApiDataResult<MicroCourseList> result) {
						long totalPageCount = 0L;
						// A non-zero code shows the server message and skips the list and mode
						// updates, but the indicator is still stopped below.
						if (result.resultCode != 0) {
							Toast.makeText(CampusWeClassActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
						}
						if (result.resultCode == 0 && result.data != null) {
							totalPageCount = result.data.totalPageCount;
							List<MicroCourse> list = result.data.courses;
							flushList(list, loadmore);
							if (loadmore) {
								wc_list.onRefreshComplete();
								// pageIndex advances after a successful load while it is still
								// below totalPageCount. With totalPageCount 3 it goes 0, 1, 2, 3,
								// and the next load-more turns pull-up off.
								if ((pageIndex) < totalPageCount) {
									wc_list.setMode(PullToRefreshBase.Mode.BOTH);
									pageIndex++;
								} else {
									wc_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
							} else if ((pageIndex) < totalPageCount) {
								wc_list.setMode(PullToRefreshBase.Mode.BOTH);
								pageIndex++;
							} else {
								wc_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
						}
						// Reached on every completed response, so the spinner stops even on a
						// failed code or null data.
						wc_list.onRefreshComplete();
					}

					@Override
					public void onError(com.ixrorex.common.IAsyncCallback.ErrorInfo info) {
						// Network errors leave the list, mode and pageIndex unchanged; only an
						// active refresh indicator is dismissed.
						if (wc_list.isRefreshing()) {
							wc_list.onRefreshComplete();
						}
					}
				});
	}

	/**
	 * 刷新列表
	 *
	 * @param list
	 *            新数据
	 * @param loadmore
	 *            是否为加载更多
	 */
	private void flushList(List<MicroCourse> list, boolean loadmore) {
		// A null or empty page changes nothing, so a refresh that returns no courses keeps the
		// list already shown.
		if (list != null && list.size() != 0) {
			if (!loadmore) {
				// 刷新
				adapter = new CampusWeClassAdapter(this, getLayoutInflater(), list);
				// Refresh builds a new adapter around the returned list, and later load-more pages
				// are appended to that same list.
				wc_list.setAdapter(adapter);
			} else {
				// 加载更多
				adapter.getList().addAll(list);
				adapter.notifyDataSetChanged();
			}
		}
	}
}

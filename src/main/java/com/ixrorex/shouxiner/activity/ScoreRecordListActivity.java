/*
 * Shows one score-report group as a paged, pull-to-refresh list that can be filtered by subject,
 * test type and publish date. onCreate registers a local "flush" receiver, builds the views, wires
 * the three filter tabs and then loads page 0 through getWebInfo. getWebInfo passes the current
 * filter fields and page to AppService, and its callback hands each page to set2List, which either
 * replaces the adapter or appends to it. The callback then enables or disables pull-up paging.
 * Picking a filter or receiving the flush broadcast changes the filter fields and starts a list
 * refresh, and the list's refresh listener does the reloading.
 */
package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.UserConfig;
import com.ixrorex.shouxiner.adapter.SummarizeAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.ScoreBasicReport;
import com.ixrorex.shouxiner.model.ScoreReport;
import com.ixrorex.shouxiner.model.ScoreReportList;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.view.ListItemPopupWindowView;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.List;

/**
 * 成绩单列表
 */
public class ScoreRecordListActivity extends ActivityBase {
	/**
	 * Request code used when opening CreateReportActivity from the title button or the empty-view
	 * button.
	 */
	private static final int REQUEST_CODE = 110;
	/**
	 * Intent extra key for the group id; written by start and read by getIntentInfo.
	 */
	private static final String GROUP_ID = "g";
	/**
	 * Page size sent to the server; a page that comes back with this many rows is one of the
	 * conditions for allowing another pull-up load.
	 */
	private static final int PAGE_SIZE = 10;
	// 适配器
	private SummarizeAdapter adapter;
	// 标题
	private TitleView mTitle;
	// 空数据
	private RelativeLayout srl_empty;
	// 立即创建
	private TextView srl_empty_creat;
	// 空数据图片
	private ImageView srl_empty_img;
	// 下
	private TextView srl_bottom_text;
	// 筛选条件科目筛选
	private TextView srl_filter1;
	// 筛选条件成绩类型筛选
	private TextView srl_filter2;
	// 筛选条件日期筛选
	private TextView srl_filter3;
	// 主列表
	private PullToRefreshListView srl_list;
	// 筛选下拉选项的tab框
	private LinearLayout srl_filter_tab;
	// 分割线
	private View srl_line;
	// 当前页
	private int pageIndex = 0;
	// 成绩单分组ID
	private long groupId;
	// 科目类别
	private int courseType = 0;
	// 成绩单类型
	private int testfilterType = 0;
	// 成绩单发布时间
	private int datefilterSType = 0;
	// 总记录数
	private int totalRecordCount = -1;
	// 是否可以加载下一页
	private boolean canLoadMore = false;

	// 是否第一次加载数据
	private boolean isFirstLoading = true;

	// 介绍按钮
	private ImageView mIvInter;

	// 科目下拉显示
	private ListItemPopupWindowView listpSubject = new ListItemPopupWindowView(
			this);
	// 考试类型下拉显示
	private ListItemPopupWindowView listpType = new ListItemPopupWindowView(
			this);
	// 发布时间类型下拉显示
	private ListItemPopupWindowView listpDate = new ListItemPopupWindowView(
			this);

	// 向下箭头
	private String down;

	// 向上箭头
	private String up;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so the receiver lives only as long as
	 * this activity.
	 */
	private FlushBrocast flushBrocast;

	// 是否已经有过数据
	private boolean listHasInfo = false;

	/**
	 * 开启Activity
	 * 
	 * @param context
	 * @param groupId 成绩单分组ID
	 */
	public static void start(Context context, long groupId) {
		// The group id is the only extra; the filters always start at 0 when the screen opens.
		Intent intent = new Intent(context, ScoreRecordListActivity.class);
		intent.putExtra(GROUP_ID, groupId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is registered before any view exists, but it only touches views when a
		// broadcast arrives, and that happens after onCreate has finished.
		initFlushBrocast();
		down = getString(R.string.filter_down);
		up = getString(R.string.filter_up);
		setContentView(R.layout.activity_score_record_list_layout);
		// getIntentInfo must run before getWebInfo, because the request sends groupId.
		getIntentInfo();
		initTitle();
		initView();
		setFilterControl();
		getWebInfo(false);
	}

	private void getIntentInfo() {
		if (getIntent() != null) {
			// When the extra is missing, groupId falls back to 0 and that value is still sent in
			// every request.
			groupId = getIntent().getLongExtra(GROUP_ID, 0);
		}
	}

	private void initTitle() {
		mTitle = (TitleView) findViewById(R.id.mTitleBar);

		mTitle.setTitle(R.string.srs_title);
		mTitle.setLeftButtonAsFinish(this);
		mTitle.setRightButtonText(getString(R.string.add_text_img));
		mTitle.setRightButtonTextSize(25);
		mTitle.setFixRightButtonPadingTop();
		mTitle.setRightButtonTextColor(getResources().getColor(
				R.color.srs_text));
		mTitle.setTitleTextColor(getResources().getColor(R.color.srs_text));
		mTitle.setLeftButtonTextColor(getResources().getColor(R.color.srs_text));

		mTitle.setRightButtonOnClickListener(null);
		mTitle.setRightButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				titleRightClickDo();
			}
		});
		// The "add" button stays hidden but keeps its click handler; the empty-view create button
		// calls the same titleRightClickDo.
		mTitle.setRightButtonTextVisibility(View.INVISIBLE);
	}

	private void initView() {
		srl_empty = (RelativeLayout) findViewById(R.id.srl_empty);
		srl_empty_creat = (TextView) findViewById(R.id.srl_empty_creat);
		srl_empty_img = (ImageView) findViewById(R.id.srl_empty_img);
		// The empty view, filter tab, divider and list all start hidden, and set2List reveals them
		// once the first response arrives.
		srl_empty.setVisibility(View.GONE);

		srl_line = findViewById(R.id.srl_line);
		srl_filter_tab = (LinearLayout) findViewById(R.id.srl_filter_tab);
		srl_filter_tab.setVisibility(View.GONE);
		srl_line.setVisibility(View.GONE);

		srl_filter1 = (TextView) findViewById(R.id.srl_filter1);
		setTextDown(srl_filter1);
		// The tag on each filter label is its open/closed flag: true means the dropdown is closed
		// and the next click opens it.
		srl_filter1.setTag(true);

		srl_filter2 = (TextView) findViewById(R.id.srl_filter2);
		setTextDown(srl_filter2);
		srl_filter2.setTag(true);

		srl_filter3 = (TextView) findViewById(R.id.srl_filter3);
		setTextDown(srl_filter3);
		srl_filter3.setTag(true);

		srl_list = (PullToRefreshListView) findViewById(R.id.srl_list);
		srl_list.setVisibility(View.GONE);

		srl_bottom_text = (TextView) findViewById(R.id.srl_bottom_text);
		mIvInter = (ImageView) findViewById(R.id.inter_img);

		srl_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling down always reloads from page 0 with the current filters.
				getWebInfo(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling up requests pageIndex and appends the rows. It is only reachable while
				// the mode is BOTH.
				getWebInfo(true);
			}
		});

		srl_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (adapter != null && adapter.getList() != null) {
					// 列表带有下拉刷新头部，位置需减一
					ScoreReport sr = (ScoreReport) adapter.getList().get(
							position - 1);
					// Opens the report detail for the tapped row, passing the report id.
					ReportCardDetailActivity.startForResult(
							ScoreRecordListActivity.this, sr.id, 0);
				}
			}
		});

		srl_empty_creat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				titleRightClickDo();
			}
		});

		srl_bottom_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ScoreGroupListActivity.start(ScoreRecordListActivity.this);
			}
		});

		mIvInter.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the intro image hides it and saves the prompt flag as false for the
				// current user.
				mIvInter.setVisibility(View.GONE);
				UserConfig.getCurrentUserInstance().setUserScoreTeacherPrompt1(
						false);
				UserConfig.getCurrentUserInstance().save();
				return true;
			}
		});

		// The intro image is hidden right away, so its touch handler only matters if other code
		// shows it again.
		mIvInter.setVisibility(View.GONE);
	}

	/**
	 * 刷新数据
	 *
	 */
	private void setDefultFilterAndFlush() {
		// Puts every label back to its default text with a down arrow and a closed tag, matching
		// the zeroed filter fields below.
		srl_filter1.setText(getString(R.string.srl_filter1));
		setTextDown(srl_filter1);
		srl_filter1.setTag(true);

		srl_filter2.setText(getString(R.string.srl_filter2));
		setTextDown(srl_filter2);
		srl_filter2.setTag(true);

		srl_filter3.setText(getString(R.string.srl_filter3));
		setTextDown(srl_filter3);
		srl_filter3.setTag(true);

		// 科目类别
		courseType = 0;
		// 成绩单类型
		testfilterType = 0;
		// 成绩单发布时间
		datefilterSType = 0;
		// 是否可以加载下一页
		canLoadMore = false;
		// Starts the list's refresh indicator; the reload itself is left to the refresh listener
		// set in initView.
		srl_list.setRefreshing();
	}

	// 科目下拉显示
	private void showSubjectPop(View view) {
		// The last entry of this list is the "none" choice. Selecting it shows the tab's default
		// label instead of the entry's own text.
		final List<String> contentList = ScoreBasicReport.getTestSubjectHasNone();
		final String defultText = getString(R.string.srl_filter1);
		listpSubject.showTitleWindow(view, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String resultText = contentList.get(position);
				int resultType = ScoreBasicReport
						.getyCourseTypeByName(resultText);

				if (position == contentList.size() - 1) {
					resultText = defultText;
				}

				// The list reloads only when the mapped type changes. Choosing the subject that is
				// already active leaves both the label and the list as they are.
				if (resultType != courseType) {
					srl_filter1.setText(resultText + down);
					courseType = resultType;
					srl_list.setRefreshing();
				}
			}
		}, new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Closing the popup by any route resets the tab to closed, down arrow and normal
				// colour, so the next click opens it again.
				doneFilter1Select();
			}
		}, contentList, contentList.size() - 1, true);
	}

	// 考试类型下拉显示
	private void showTypePop(View view) {
		final List<String> contentList = ScoreBasicReport.getTestTypeHasNone();
		final String defultText = getString(R.string.srl_filter2);
		listpType.showTitleWindow(view, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String resultText = contentList.get(position);
				int resultType = ScoreBasicReport
						.getyTestTypeByName(resultText);
				if (position == contentList.size() - 1) {
					resultText = defultText;
				}
				// Same rule as the subject tab: only a changed test type updates testfilterType
				// and refreshes.
				if (resultType != testfilterType) {
					srl_filter2.setText(resultText + down);
					testfilterType = resultType;
					srl_list.setRefreshing();
				}
			}
		}, new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				doneFilter2Select();
			}
		}, contentList, contentList.size() - 1);
	}

	// 发布时间类型下拉显示
	private void showDatePop(View view) {
		final List<String> contentList = ScoreBasicReport.getDataType();
		final String defultText = getString(R.string.srl_filter3);
		listpDate.showTitleWindow(view, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String resultText = contentList.get(position);
				int resultType = ScoreBasicReport
						.getyDataTypeByName(resultText);
				if (position == contentList.size() - 1) {
					resultText = defultText;
				}
				// Same rule for the publish-date filter: datefilterSType changes and the list
				// reloads only on a new value.
				if (resultType != datefilterSType) {
					srl_filter3.setText(resultText + down);
					datefilterSType = resultType;
					srl_list.setRefreshing();
				}
			}
		}, new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				doneFilter3Select();
			}
		}, contentList, contentList.size() - 1);
	}

	// 第一个文本框确定选择
	private void doneFilter1Select() {
		srl_filter1.setTag(true);
		this.setTextDown(srl_filter1);
		srl_filter1.setTextColor(getResources().getColor(R.color.srs_text));
	}

	// 第2个文本框确定选择
	private void doneFilter2Select() {
		srl_filter2.setTag(true);
		this.setTextDown(srl_filter2);
		srl_filter2.setTextColor(getResources().getColor(R.color.srs_text));
	}

	// 第3个文本框确定选择
	private void doneFilter3Select() {
		srl_filter3.setTag(true);
		this.setTextDown(srl_filter3);
		srl_filter3.setTextColor(getResources().getColor(R.color.srs_text));
	}

	// 设置箭头向上
	private void setTextUp(TextView txt) {
		String filterText = txt.getText().toString();
		// Both arrow strings are stripped before one is added, so repeated calls never stack
		// arrows. For example, label "X"+down becomes "X" and then "X"+up.
		filterText = filterText.replace(this.up, new String());
		filterText = filterText.replace(this.down, new String());
		txt.setText(filterText + up);
	}

	// 设置箭头向下
	private void setTextDown(TextView txt) {
		// Same stripping as setTextUp, ending with the down arrow; used to close a tab's visual
		// state without touching its text.
		String filterText = txt.getText().toString();
		filterText = filterText.replace(this.up, new String());
		filterText = filterText.replace(this.down, new String());
		txt.setText(filterText + down);
	}

	// 设置过滤整体的点击事件
	private void setFilterControl() {
		srl_filter1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A closed tab (tag true) is marked open, turned orange with an up arrow, and its
				// popup is shown. Clicking an open tab only restores its closed look.
				if ((Boolean) srl_filter1.getTag() == true) {
					srl_filter1.setTag(false);
					setTextUp(srl_filter1);
					srl_filter1.setTextColor(getResources().getColor(
							R.color.orange));

					showSubjectPop(v);
				} else {
					doneFilter1Select();
				}

				// Whichever branch ran, the other two tabs are reset to a down arrow and normal
				// colour so that only one tab looks active at a time.
				setTextDown(srl_filter2);
				srl_filter2.setTextColor(getResources().getColor(
						R.color.srs_text));
				setTextDown(srl_filter3);
				srl_filter3.setTextColor(getResources().getColor(
						R.color.srs_text));
			}
		});

		srl_filter2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same open/close toggle as the subject tab, but for test type; afterwards tabs 1
				// and 3 are reset.
				if ((Boolean) srl_filter2.getTag() == true) {
					srl_filter2.setTag(false);
					setTextUp(srl_filter2);
					srl_filter2.setTextColor(getResources().getColor(
							R.color.orange));
					showTypePop(v);
				} else {
					doneFilter2Select();
				}

				setTextDown(srl_filter1);
				srl_filter1.setTextColor(getResources().getColor(
						R.color.srs_text));
				setTextDown(srl_filter3);
				srl_filter3.setTextColor(getResources().getColor(
						R.color.srs_text));
			}
		});

		srl_filter3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same toggle for the date tab; afterwards tabs 1 and 2 are reset.
				if ((Boolean) srl_filter3.getTag() == true) {
					srl_filter3.setTag(false);
					setTextUp(srl_filter3);
					srl_filter3.setTextColor(getResources().getColor(
							R.color.orange));
					showDatePop(v);
				} else {
					doneFilter3Select();
				}

				setTextDown(srl_filter1);
				srl_filter1.setTextColor(getResources().getColor(
						R.color.srs_text));
				setTextDown(srl_filter2);
				srl_filter2.setTextColor(getResources().getColor(
						R.color.srs_text));
			}
		});
	}

	// 添加菜单点击
	private void titleRightClickDo() {
		Intent intent = new Intent(ScoreRecordListActivity.this,
				CreateReportActivity.class);
		// The result of CreateReportActivity comes back under REQUEST_CODE.
		startActivityForResult(intent, REQUEST_CODE);
	}

	private void set2List(boolean isLoadMore, List<ScoreReport> sList) {
		// An empty or null page changes nothing when it is a load-more. On a refresh it swaps the
		// list for the empty view.
		if (sList == null || sList.size() == 0) {
			// 没有数据
			if (!isLoadMore) {
				srl_empty.setVisibility(View.VISIBLE);
				srl_list.setVisibility(View.GONE);

				// Until some request has returned rows, an empty answer hides the filter tab,
				// divider and bottom text as well. After rows have been seen, an empty answer
				// means the current filters matched nothing, so only the image changes and the
				// filters stay usable.
				if (this.isFirstLoading) {
					listHasInfo = false;
					srl_bottom_text.setVisibility(View.GONE);
					srl_filter_tab.setVisibility(View.GONE);
					srl_line.setVisibility(View.GONE);
					srl_empty_creat.setVisibility(View.GONE);
				} else {
					srl_empty_img.setImageResource(R.drawable.circle_list_empty);
					srl_empty_creat.setVisibility(View.GONE);
				}
			}
		} else {
			listHasInfo = true;
			// The first non-empty page clears isFirstLoading for good, so later empty results take
			// the "filtered to nothing" branch.
			isFirstLoading = false;
			if (srl_filter_tab.getVisibility() != View.VISIBLE) {
				srl_filter_tab.setVisibility(View.VISIBLE);
				srl_line.setVisibility(View.VISIBLE);
			}
			if (srl_list.getVisibility() != View.VISIBLE) {
				srl_list.setVisibility(View.VISIBLE);
			}
			if (isLoadMore) {
				// Appending relies on an adapter already built by an earlier refresh. The new page
				// is added to the adapter's own list.
				List<ScoreReport> list = adapter.getList();
				list.addAll(sList);
				adapter.setList(list);
				adapter.notifyDataSetChanged();
			} else {
				if (srl_empty.getVisibility() == View.VISIBLE) {
					srl_empty.setVisibility(View.GONE);
				}
				// A refresh always builds a fresh adapter, which drops the rows loaded before.
				adapter = new SummarizeAdapter(this, getLayoutInflater(), sList);
				srl_list.setAdapter(adapter);
			}
			srl_bottom_text.setVisibility(View.VISIBLE);
		}
	}

	// 获取成绩单列表数据
	private void getWebInfo(final boolean isLoadMore) {
		// A refresh always asks for page 0 with total -1. A load-more asks for pageIndex and sends
		// back the total reported by the last response.
		final int requestPage = isLoadMore ? pageIndex : 0;
		final int requestTotal = isLoadMore ? totalRecordCount : -1;
		AppService.getInstance().getScoreReportListAsync(groupId, courseType,
				testfilterType, datefilterSType, requestPage, PAGE_SIZE,
				requestTotal,
				new IAsyncCallback<ApiDataResult<ScoreReportList>>() {

					@Override
					public void onError(IAsyncCallback.ErrorInfo error) {
						if (srl_list.isRefreshing()) {
							srl_list.onRefreshComplete();
							if (isLoadMore) {
								canLoadMore = false;
							}
						}
					}

					@Override
					public void onComplete(ApiDataResult<ScoreReportList> t) {
						// A response counts as a success only with result code 0 and data present.
						// Any other result shows the server message in a toast.
						if (t.resultCode == 0 && t.data != null) {
							if (t.resultCode == 0) {
								if (t.data != null && t.data.scoreReports != null) {
									int nowListCount = t.data.scoreReports
											.size();
									totalRecordCount = t.data.totalRecordCount;
									ScoreReportList slist = t.data;
									set2List(isLoadMore, slist.scoreReports);
									// Paging stays on only if this page was full and the adapter
									// still holds fewer rows than the total. Example with total
									// 25: page 0 gives 10 (10 < 25, pageIndex becomes 1), page 1
									// gives 10 (20 < 25, pageIndex becomes 2), page 2 gives 5,
									// which is below PAGE_SIZE, so pull-up is switched off.
									if (nowListCount >= PAGE_SIZE
											&& (adapter == null || (adapter
                                            .getList().size() < totalRecordCount))) {
										srl_list.onRefreshComplete();
                                        srl_list.setMode(PullToRefreshBase.Mode.BOTH);
										// pageIndex is set from the page just requested, so a
										// refresh resets it to 1 after page 0.
										pageIndex = requestPage + 1;
										canLoadMore = true;
									} else {
										// 已经加载完毕
										canLoadMore = false;
										srl_list.onRefreshComplete();
                                        // When nothing is left to load, only pull-down stays
                                        // enabled, so pull-up cannot request past the end.
                                        srl_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
									}
								} else {
									// 已经加载完毕
									canLoadMore = false;
									srl_list.onRefreshComplete();
                                    srl_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

								}
							}
							// Ends the refresh indicator on every successful response, whichever
							// branch ran above.
							srl_list.onRefreshComplete();
						} else {
							Toast.makeText(ScoreRecordListActivity.this,
									t.resultMsg, Toast.LENGTH_SHORT).show();
							srl_list.onRefreshComplete();
							if (isLoadMore) {
								canLoadMore = false;
							}
						}
					}

				});
	}

	/**
	 * Lets another screen ask any open list to reset its filters and reload, and then closes that
	 * screen.
	 */
	public static void setFlushIntent(Activity act) {
		sendBrocast();
		act.finish();
	}

	private static void sendBrocast() {
		Intent intent = new Intent(FlushBrocast.FLUSH_ACTION);
		// The broadcast goes through BroadcastUtil's local instance, the same one the receiver
		// registers with.
		BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
	}

	private void initFlushBrocast() {
		flushBrocast = new FlushBrocast();
		BroadcastUtil.getLocalBroadcastInstance().registerReceiver(flushBrocast,
				new IntentFilter(FlushBrocast.FLUSH_ACTION));
	}

	private void destoryFlushBrocast() {
		// The field is cleared after unregistering, so a second call does nothing.
		if (flushBrocast != null) {
			BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(
					flushBrocast);
			flushBrocast = null;
		}
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered before super.onDestroy, so a late broadcast cannot reach
		// the activity after it is destroyed.
		destoryFlushBrocast();
		super.onDestroy();
	}

	/**
	 * 刷新广播
	 */
	class FlushBrocast extends BroadcastReceiver {
		/**
		 * Action string shared by sendBrocast and the receiver's IntentFilter.
		 */
		public static final String FLUSH_ACTION = "flush_action";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the flush action resets the filters and refreshes. The class is an inner class
			// so it can reach the activity's views and fields.
			if (intent != null && intent.getAction() != null
					&& intent.getAction().equals(FlushBrocast.FLUSH_ACTION)) {
				setDefultFilterAndFlush();
			}
		}
	}
}

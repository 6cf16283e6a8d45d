/*
 * Shows one class's score report, identified by a long id passed in the start intent. onCreate
 * reads the id, sets up the title bar and tab strip, and asks AppService for the report detail. It
 * then registers ScoreReceiver on BroadcastUtil's local broadcast instance, and onDestroy
 * unregisters it. When the detail arrives with result code 0 and passes
 * ScoreReport.isDataIntegrity, the callback builds an analysis fragment and a detail fragment, and
 * only then attaches the adapter to the pager and tab strip. For rankShowType 2, the detail
 * fragment waits on a second request for the child list. The callbacks, the options dialogs and
 * the receiver all share the fields mScoreRepor and fragments.
 */
package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.view.SelectDialog;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.fragment.ReportAnalyzeFragment;
import com.ixrorex.shouxiner.fragment.ReportDetailFragment;
import com.ixrorex.shouxiner.model.ChildInfo;
import com.ixrorex.shouxiner.model.Score;
import com.ixrorex.shouxiner.model.ScoreReport;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.util.UnitUtil;
import com.ixrorex.shouxiner.view.PagerSlidingTabStrip;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReportCardDetailActivity extends FragmentActivityBase {
	/**
	 * Key under which start and startForResult store the report id and onCreate reads it back.
	 */
	private static final String EXTRA_DATA_CALSS_ID = "report_class_id";
	private TitleView mTitle;
	private PagerSlidingTabStrip mTabs;
	private ViewPager mPager;
	private MyPagerAdapter myPagerAdapter;
	/**
	 * Filled only inside the detail callbacks; MyPagerAdapter.getItem reads it by position, so the
	 * adapter is set on the pager only after both fragments have been added.
	 */
	private List<Fragment> fragments = null;
	/**
	 * Created in the detail callback before the pager gets its adapter, so onPageSelected can call
	 * it without a null check once pages exist.
	 */
	private ReportAnalyzeFragment reportAnalyzeFragment;
	private ScoreReceiver mScoreReceiver;
	private long id;
	private ImageView mIv_Empty;
	private TextView mTv_Empty;
	/**
	 * Last successfully loaded report; null until then. groupSendScore and editScore read it, and
	 * ScoreReceiver replaces its scores.
	 */
	private ScoreReport mScoreRepor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_card_detail);
		Intent intent = getIntent();
		// Without the extra, the id is 0, and that 0 is still sent to getData.
		id = intent.getLongExtra(EXTRA_DATA_CALSS_ID, 0);
		bindViews();
		// The request is started before the receiver is registered; ScoreReceiver ignores
		// broadcasts until mScoreRepor is set by a successful load.
		getData(id);
		registerReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver();
	}

	private void bindViews() {
		mTitle = (TitleView) findViewById(R.id.title);
		mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		mPager = (ViewPager) findViewById(R.id.pager);
		mIv_Empty = (ImageView) findViewById(R.id.delete_img);
		mTv_Empty = (TextView) findViewById(R.id.delete_text);
		mTitle.setTitleTextColor(getResources().getColor(R.color.srs_text));
		mTitle.setLeftButtonTextColor(getResources()
				.getColor(R.color.srs_text));
		mTitle.setTitle(getString(R.string.report_card_title));
		mTitle.setLeftButtonAsFinish(this);
		mTitle.setRightButtonText(getString(R.string.activity_ask_category_icon));
		mTitle.setRightButtonTextSize(25);
		mTitle.setRightButtonTextColor(getResources().getColor(
				R.color.srs_text));
		mTitle.setFixRightButtonPadingTop(5);
		mTitle.setRightButtonOnClickListener(null);
		// The right button opens the options dialog; its text is hidden just below, and nothing in
		// this class makes it visible again.
		mTitle.setRightButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ReportCardDetailActivity.this.popupModifyOption();
			}
		});

		mTitle.setRightButtonTextVisibility(View.INVISIBLE);

		myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		mTabs.setShouldExpand(true);
		mTabs.setAllCaps(false);
		mTabs.setDividerColorResource(android.R.color.transparent);
		mTabs.setUnderlineColorResource(R.color.gray19);
		mTabs.setUnderlineHeight(2);
		mTabs.setIndicatorHeight(8);
		mTabs.setIndicatorRightAndLeftPadding(UnitUtil.dip2px(53.0F));
		mTabs.setIndicatorColorResource(R.color.orange1);
		mTabs.setTextSize(UnitUtil.dip2px(17.0F));
		mTabs.setTextColorResource(R.color.gray3);
		mTabs.setTabTextSelectColor(getResources()
				.getColor(R.color.srs_text));
		// The limit equals the tab count (2), so both fragments stay alive when switching tabs.
		mPager.setOffscreenPageLimit(myPagerAdapter.TITLES.length);
		mTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// Selecting page 0 tells the analysis fragment its page is shown again.
				if (arg0 == 0) {
					reportAnalyzeFragment.onPageChange();
				}
				if (arg0 == 1) {
					// On page 1, the pager is allowed to intercept touch events again.
					mPager.requestDisallowInterceptTouchEvent(false);
				}
			}

		});

	}

	private void getData(long id) {
		AppService.getInstance().getScoreReportDetailAsync(id,
				new IAsyncCallback<ApiDataResult<ScoreReport>>() {

					@Override
					public void onError(ErrorInfo errorInfo) {
						Toast.makeText(ReportCardDetailActivity.this, getString(R.string.network_error),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(final ApiDataResult<ScoreReport> result) {
						// Result code 101 replaces the tabs and pager with the empty image and
						// text.
						if (result.resultCode == 101) {
							mTabs.setVisibility(View.GONE);
							mPager.setVisibility(View.GONE);
							mIv_Empty.setVisibility(View.VISIBLE);
							mTv_Empty.setVisibility(View.VISIBLE);
						}
						// Pages are built only for code 0 with a report that passes the integrity
						// check; any other outcome leaves the pager without an adapter.
						if (result != null && result.resultCode == 0
								&& ScoreReport.isDataIntegrity(ReportCardDetailActivity.this, result.data)) {
							mScoreRepor = result.data;
							reportAnalyzeFragment = ReportAnalyzeFragment
									.newInstance(result.data);
							fragments = new ArrayList<Fragment>();
							fragments.add(reportAnalyzeFragment);
							// When rankShowType is 2, the child list is fetched first so the
							// detail fragment can receive the children's uids.
							if (result.data.reportInfo.rankShowType == 2) {
								AppService.getInstance().getChildInfoListAsync(
										new IAsyncCallback<ApiDataResult<List<ChildInfo>>>() {

											@Override
											public void onError(
													ErrorInfo errorInfo) {
												// If the child list request fails, the detail
												// fragment is created without uids, so the pager
												// still gets its second page.
												fragments.add(ReportDetailFragment
														.newInstance(result.data));
												mPager.setAdapter(myPagerAdapter);
												// 设置ViewPager关联到PagerSlidingTabStrip
												mTabs.setViewPager(mPager);
											}

											@Override
											public void onComplete(
													ApiDataResult<List<ChildInfo>> result1) {
												// A non-empty child list is copied into a uid array;
												// for example, children with uids 7 and 9 give {7,
												// 9}.
												if (result1.resultCode == 0
														&& result1.data != null
														&& result1.data.size() != 0) {

													long[] uids = new long[result1.data
															.size()];
													for (int i = 0; i < result1.data
															.size(); i++) {
														uids[i] = result1.data
																.get(i).uid;
													}
													fragments
															.add(ReportDetailFragment
																	.newInstance(
																			result.data,
																			uids));
													// In every branch, the adapter is set and the tab
													// strip linked only after fragments holds two
													// entries, matching getCount.
													mPager.setAdapter(myPagerAdapter);
													// 设置ViewPager关联到PagerSlidingTabStrip
													mTabs.setViewPager(mPager);
												} else {
													fragments
															.add(ReportDetailFragment
																	.newInstance(result.data));
													mPager.setAdapter(myPagerAdapter);
													// 设置ViewPager关联到PagerSlidingTabStrip
													mTabs.setViewPager(mPager);
												}
											}
										});
							} else {
								fragments
										.add(ReportDetailFragment
												.newInstance(result.data));
								mPager.setAdapter(myPagerAdapter);
								// 设置ViewPager关联到PagerSlidingTabStrip
								mTabs.setViewPager(mPager);
							}

						}

					}

				});
	}

	/**
	 * The action string here must match the one ScoreReceiver checks.
	 */
	public void registerReceiver() {
		mScoreReceiver = new ScoreReceiver();
		IntentFilter ScoreIntentFilter = new IntentFilter(
				"com.ixrorex.shouxiner.score_change");
		BroadcastUtil.getLocalBroadcastInstance().registerReceiver(
				mScoreReceiver, ScoreIntentFilter);
	}

	/**
	 * Pairs with registerReceiver from onCreate, so the receiver does not outlive the activity.
	 */
	public void unregisterReceiver() {
		BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(
				mScoreReceiver);
	}

	/**
	 * Opens this screen with the report id in the extras map; startForResult does the same with a
	 * request code.
	 */
	public static void start(Activity activity, long reportClassId) {
		HashMap<String, Object> extra = new HashMap<String, Object>();
		extra.put(EXTRA_DATA_CALSS_ID, reportClassId);
		IntentUtil.newIntent(activity, ReportCardDetailActivity.class, extra);

	}

	public static void startForResult(Activity activity, long reportClassId,
			int requestCode) {
		HashMap<String, Object> extra = new HashMap<String, Object>();
		extra.put(EXTRA_DATA_CALSS_ID, reportClassId);
		IntentUtil.newIntentForResult(activity, ReportCardDetailActivity.class,
				extra, requestCode);
	}

	/**
	 * Dialog positions follow the order of items: 0 starts the group send and 1 opens the delete
	 * confirmation.
	 */
	private void popupModifyOption() {
		List<String> items = new ArrayList<String>();
		items.add(getString(R.string.report_card_group_send));
		items.add(getString(R.string.report_card_delete));
		showDialog(
				new com.ixrorex.common.view.SelectDialog.SelectDialogListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {

						switch (position) {
						case 0:
							groupSendScore();
							break;
						case 1:
							popupDeleteOption();
							break;
						case 2:
							editScore();
							break;
						default:
							break;
						}

					}
				}, items);
	}

	private SelectDialog showDialog(
			com.ixrorex.common.view.SelectDialog.SelectDialogListener listener,
			List<String> items) {
		SelectDialog selectDialog = new SelectDialog(this,
				R.style.transparentFrameWindowStyleFull, listener, items, 1);
		selectDialog.setItemColor(
				getResources().getColor(R.color.srs_text),
				getResources().getColor(R.color.srs_text));
		// The dialog is shown only when canUpdateUI allows it, but it is returned either way.
		if (canUpdateUI()) {
			selectDialog.show();
		}
		return selectDialog;
	}

	/**
	 * Group sending needs a loaded report with at least one score above 0. For example, scores 0,
	 * 0 and 85 pass on the third entry. A null report, a null score list or all-zero scores show
	 * the grades_mass_text5 toast instead.
	 */
	private void groupSendScore() {

		if (mScoreRepor != null && mScoreRepor.scores != null) {
			boolean isValidScoreRepor = false;
			for (Score s : mScoreRepor.scores) {
				if (s.score > 0) {
					isValidScoreRepor = true;
					break;
				}
			}

			if (isValidScoreRepor) {
				HashMap<String, Object> extra = new HashMap<String, Object>();
				extra.put(" ScoreReporDate", mScoreRepor);
				IntentUtil.newIntent(this, GradesMassSelectActivity.class,
						extra);
			} else {
				Toast.makeText(ReportCardDetailActivity.this, getString(R.string.grades_mass_text5),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(ReportCardDetailActivity.this, getString(R.string.grades_mass_text5),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * One-item confirmation dialog with a title and prompt; choosing position 0 deletes the
	 * report.
	 */
	private void popupDeleteOption() {
		List<String> items = new ArrayList<String>();
		items.add(getString(R.string.report_card_delete_ok));

		showDialogWithTitle(
				new com.ixrorex.common.view.SelectDialog.SelectDialogListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						RuntimeConfig.getInstance().getLastSelectedGroup();
						switch (position) {
						case 0:
							deleteScore();
							break;

						default:
							break;
						}

					}
				}, items, getString(R.string.report_card_delete_title),
				getString(R.string.report_card_delete_prompt));
	}

	private SelectDialog showDialogWithTitle(
			com.ixrorex.common.view.SelectDialog.SelectDialogListener listener,
			List<String> items, String title, String content) {
		SelectDialog selectDialog = new SelectDialog(this,
				R.style.transparentFrameWindowStyleFull, listener, items, 1,
				title, content);
		selectDialog.setItemColor(
				getResources().getColor(R.color.srs_text),
				getResources().getColor(R.color.srs_text));
		if (canUpdateUI()) {
			selectDialog.show();
		}
		return selectDialog;
	}

	/**
	 * Deletes the report by the id this screen was opened with. A non-zero result code shows the
	 * server message and keeps the screen open. Success calls
	 * ScoreRecordListActivity.setFlushIntent and then finishes.
	 */
	private void deleteScore() {
		AppService.getInstance().deleteUnifinishedReportAsync(this.id,
				new IAsyncCallback<ApiResult>() {
					@Override
					public void onError(ErrorInfo errorInfo) {
						Toast.makeText(ReportCardDetailActivity.this, "无法删除",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(ApiResult result) {
						if (result.resultCode != 0) {
							Toast.makeText(ReportCardDetailActivity.this,
									result.resultMsg, Toast.LENGTH_SHORT)
									.show();
							return;
						}

						ScoreRecordListActivity
								.setFlushIntent(ReportCardDetailActivity.this);
						finish();
					}
				});
	}

	private void editScore() {
		HashMap<String, Object> extra = new HashMap<String, Object>();
		// Reads mScoreRepor.id, so it depends on a report having been loaded.
		extra.put("ReportId", mScoreRepor.id);
		IntentUtil.newIntent(this, CreateReportActivity.class, extra);
	}

	/**
	 * Keeps the loaded report's score list in step with score-change broadcasts, so a later group
	 * send checks the updated scores.
	 */
	class ScoreReceiver extends BroadcastReceiver {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts arriving before a report has loaded are dropped.
			if (mScoreRepor != null && intent.getAction().equals("com.ixrorex.shouxiner.score_change")) {

				mScoreRepor.scores = (List<Score>) intent
						.getSerializableExtra("com.ixrorex.shouxiner.score_change.data");
			}
		}
	}

	/**
	 * Serves the two tabs. The count comes from TITLES, while the pages come from the activity's
	 * fragments list by position.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Resolved from resources when the adapter is constructed in bindViews.
		 */
		public final String[] TITLES = {
				getResources().getString(R.string.report_card_tab1),
				getResources().getString(R.string.report_card_tab2) };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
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
			return fragments.get(position);
		}

	}

	/**
	 * Declares a single onPageChange callback, the same name the page listener calls on the
	 * analysis fragment.
	 */
	public interface FragmentPageChangeListenter {

		void onPageChange();
	}

}

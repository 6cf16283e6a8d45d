/*
 * Shows a pull-to-refresh, paged list of questions under a header that holds a rotating daily
 * carousel and a new-message banner, with a three-tab filter bar (category, hot, sort) whose
 * popups narrow the list. onCreateView builds the views, registers a local broadcast receiver and
 * starts the category, question and daily requests. Their async callbacks update shared fields
 * (page index, total pages, filter indices, request id) and post messages to UIHandler, which
 * refreshes the adapter and ends the refresh spinner. Vertical gestures on the list show or hide
 * the filter bar, and results from screens opened from here arrive in onActivityResult and trigger
 * item updates or a reload from page zero.
 */
package com.ixrorex.shouxiner.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanratix.shouxiner.R;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.DeviceHelper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.App;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.TabbarService;
import com.ixrorex.shouxiner.activity.AskPlazaActivity;
import com.ixrorex.shouxiner.activity.DailyActivity;
import com.ixrorex.shouxiner.activity.NewAskAnswerEditActivity;
import com.ixrorex.shouxiner.activity.NewAskMessageListActivity;
import com.ixrorex.shouxiner.adapter.AskDailyAdapter;
import com.ixrorex.shouxiner.adapter.EmptyAdapter;
import com.ixrorex.shouxiner.adapter.QuestionItemAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.module.ask.model.AskCategory;
import com.ixrorex.shouxiner.module.ask.model.AskDaily;
import com.ixrorex.shouxiner.module.ask.model.AskDailyList;
import com.ixrorex.shouxiner.model.NewMessageCount;
import com.ixrorex.shouxiner.module.ask.model.Question;
import com.ixrorex.shouxiner.module.ask.model.QuestionList;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.view.AskGridItemPopupWindowView;
import com.ixrorex.shouxiner.view.LinearLayoutAskBarView;
import com.ixrorex.shouxiner.view.ListItemPopupWindowView;
import com.ixrorex.shouxiner.view.PageIndicator;
import com.ixrorex.shouxiner.view.ViewAnimation;

import java.util.ArrayList;
import java.util.List;

/**
 * The same instance is passed as both item-click and dismiss listener to all three filter popups,
 * so mChooseIndex is what tells onItemClick and onDismiss which popup the event came from.
 */
public class AskPlazaQuestionFragment extends FragmentBase implements GestureDetector.OnGestureListener,
					AdapterView.OnItemClickListener, PopupWindow.OnDismissListener, PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener{

	/**
	 * Message codes for UIHandler: the first re-binds or notifies the list adapter, the second
	 * ends the pull-to-refresh animation.
	 */
	private final static int HANDLER_MESSAGE_UPDATE_ADAPTER = 0;
	private final static int HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER = 1;
	/**
	 * Cap on carousel items; setDailyAdapter truncates the server list to this many.
	 */
	private final static int DAILY_MAX_SIZE = 4;
	/**
	 * Argument key written by newInstance and read back in onCreateView, so the fragment expects
	 * to be created through newInstance.
	 */
	private static final String UID = "UID";
	private PullToRefreshListView mPullToRefreshListView = null;
	private LinearLayoutAskBarView mAskBarView;
	private RelativeLayout mHiddenShowView = null ;
	private QuestionItemAdapter mListViewAdapter = null;
	private EmptyAdapter mEmptyAdapter = null;
	private View mHeaderView = null;
	private View mFooterView = null;
	private ViewPager mAskDailyViewPager = null;
	private AskDailyAdapter mDailyAdapter = null;
	private PageIndicator mDailyPageIndicator = null;
	private LinearLayout mDailyLayout = null;
	private LinearLayout mDailyContainer = null;
	private RelativeLayout mMoreDaily = null;
	private LinearLayout mNewMessageLayout = null;
	private TextView mNewMessage = null;
	/**
	 * Zero-based index of the last requested page; callbacks roll it back by one when a later page
	 * fails.
	 */
	private int mPageIndex = 0;
	private int mPageSize = 10;
	/**
	 * Set when the pending load is a next-page append, so UIHandler scrolls to mPosition
	 * afterwards; onRefresh clears it.
	 */
	private boolean mListViewScrollState = false;
	/**
	 * Adapter count captured just before an append, used as the scroll target once the new rows
	 * arrive.
	 */
	private int mPosition = 0;
	/**
	 * Page total reported by the server; stays 0 until the first successful response.
	 */
	private long mTotalPageCount = 0;
	private boolean mIsOnLastItemLoad = false;
	/**
	 * Incremented by every getQuestionList call; a callback whose captured id no longer matches is
	 * ignored, so a filter change made while a page load is pending wins over the older response.
	 */
	private int mQuestionRequestId = 0;
	private List<Question> mQuestions = new ArrayList<Question>();
	private Activity mActivity = null;
	private UIHandler mUIHandler = new UIHandler();
	AskGridItemPopupWindowView mGridItem1Window = null;
	ListItemPopupWindowView mListItem2Window = null;
	ListItemPopupWindowView mListItem3Window = null;
	private List<AskCategory> mCategoryList = new ArrayList<AskCategory>();
	private List<String> mHotList = new ArrayList<String>();
	private List<String> mSortList = new ArrayList<String>();
	/**
	 * Filter values sent to the server, -1 meaning no filter; hot and sort hold list position + 1
	 * and are mutually exclusive, choosing one resets the other to -1.
	 */
	private int mCategoryIndex = -1;
	private int mHotIndex = -1;
	private int mSortIndex = -1;
	/**
	 * Gesture state: isUp records the direction of the previous scroll step, ignoreFling
	 * suppresses the fling that follows a very slow scroll.
	 */
	private boolean isUp = false;
	private boolean ignoreFling = false;
	/**
	 * When false, hideFilterBar does nothing; recomputed on every list scroll and reset to true on
	 * refresh and on every activity result.
	 */
	private boolean mCanHideBar = true;
	/**
	 * Which filter tab was last opened: 1 category, 2 hot, 3 sort, 0 before any tap.
	 */
	private int mChooseIndex = 0;
	private long mUid;
	private ModifyReceiver mNewMessageReceiver;
	/**
	 * Whether the current tab's popup is considered open; decides the arrow icon on repeated taps
	 * and is cleared on dismiss.
	 */
	private boolean mExpanded = false;
	private GestureDetector mGestureDetector;
	
	public static AskPlazaQuestionFragment newInstance(long id) {
		AskPlazaQuestionFragment fragment = new AskPlazaQuestionFragment();
		Bundle args = new Bundle();
		args.putLong(UID, id);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// mActivity is the Context for popups, intents and toasts; initView runs later in
		// onCreateView and relies on it being set here.
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ask_plaza_question, null);
		initView(view);
		setListener();
		// Must be read before QuestionItemAdapter is built below, since the adapter takes the uid.
		mUid = getArguments().getLong(UID);
		mNewMessageReceiver = new ModifyReceiver();
		// The action string matches the broadcast sent by getAskNewMessage; the receiver is
		// unregistered in onDestroy.
		IntentFilter getfansfilter = new IntentFilter("com.ixrorex.shouxiner.ask.new.message");
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(mNewMessageReceiver, getfansfilter);
		// Fed by the list touch listener installed in setListener; it is created before any touch
		// can reach the view returned below.
		mGestureDetector = new GestureDetector(mActivity, this);
		mListViewAdapter = new QuestionItemAdapter(mActivity, mQuestions, mUid);
		mEmptyAdapter = new EmptyAdapter(mActivity, 2);
		// initFilterData fills its lists synchronously, while the three requests are async and may
		// return in any order; the filter tabs only respond after the category callback installs
		// their listeners.
		getQuestionCategoryList();
		initFilterData();
		getQuestionList();
		getAskDailyList();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts carousel polling stopped in onPause, but only once daily data has set an
		// adapter on the pager.
		if (!mDailyPageIndicator.getPollingFlag()) {
			if (mAskDailyViewPager.getAdapter() != null) {
				mDailyPageIndicator.startPolling();
			}
		}
		// Badge from the stored count: 150 shows "99+", 5 shows "5", 0 hides the banner;
		// ModifyReceiver applies the same rule to live updates.
		int newCount = RuntimeConfig.getInstance().getAskNewCount();
		if (newCount != 0) {
			if (newCount > 99) {
				mNewMessage.setText(getString(R.string.activity_ask_new_message, "99+"));
			} else {
				mNewMessage.setText(getString(R.string.activity_ask_new_message, newCount + ""));
			}
			mNewMessageLayout.setVisibility(View.VISIBLE);
		} else {
			mNewMessageLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mDailyPageIndicator.stopPolling();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(mNewMessageReceiver);
		// mActivity is cleared only when the host is AskPlazaActivity; onDismiss and the filter
		// listeners check it for null before touching the window.
		if (getActivity() != null && 
				getActivity() instanceof AskPlazaActivity) {
			mActivity = null;
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			super.onSaveInstanceState(outState);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reset before the attachment check, so it happens even when the rest of the result is
		// dropped.
		mCanHideBar = true;
		if (!isAdded()) return;
		switch (requestCode) {
		// Request code 0 with OK: the adapter updates its current item in place.
		case 0:
			if (resultCode == Activity.RESULT_OK) {
				mListViewAdapter.updateItem();
				mListViewAdapter.notifyDataSetChanged();
			}
			break;
		// Request code 200 with OK: the filter bar is shown and the list reloads from page 0 with
		// the current filters.
		case 200:
			if (resultCode == Activity.RESULT_OK) {
				mHiddenShowView.setVisibility(View.VISIBLE);
				refreshList();
			}
			break;
		case 300:
			// Code 300 ignores resultCode and reloads only when the returned extras set the update
			// flag.
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					boolean need = bundle.getBoolean("EXTRA_DATA_NEED_UPDATE_QUESTION", false);
					if (need) {
						mHiddenShowView.setVisibility(View.VISIBLE);
						refreshList();
					}
				}
			}
			break;
		case 2:
			// Result codes -1 (the value of RESULT_OK) and -100 remove the current item; any other
			// code only refreshes that item's data.
			if (resultCode == -1 || resultCode == -100) {
				mListViewAdapter.deleteItem();
				mListViewAdapter.notifyDataSetChanged();
			} else mListViewAdapter.updateItemData();
			break;
		default:
			break;
		}
		// Checked after the switch for every request code, so an answer-edit result can refresh
		// item data on top of a case above.
		if (NewAskAnswerEditActivity.checkNeedFlushResult(requestCode, resultCode)) {
			mListViewAdapter.updateItemData();
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-to-refresh reloads both the list and the carousel from page 0; unlike refreshList
		// it leaves mIsOnLastItemLoad, mPosition and the footer as they are.
		mPageIndex = 0;
		mTotalPageCount = 0;
		mListViewScrollState = false;
		getQuestionList();
		getAskDailyList();
	}

	@Override
	public void onLastItemVisible() {
		// Blocks repeat loads while one is in flight; the flag is cleared when the request ends or
		// by refreshList.
		if (mIsOnLastItemLoad) return;
		if (!DeviceHelper.networkConnected()) return;
		mIsOnLastItemLoad = true;
		// With 3 total pages (indices 0 to 2), at index 2 the test 2 >= 2 shows the end footer and
		// sends no request; the guard flag then stays set, so later calls return early until
		// refreshList clears it. Before any response the total is 0, so 0 >= -1 also shows the
		// footer.
		if (mPageIndex >= mTotalPageCount -1) {
			mFooterView.setVisibility(View.VISIBLE);
		} else {
			mListViewScrollState = true;
			if (mListViewAdapter != null) {
				// The page index advances before the request and the callbacks step it back on
				// failure; mPosition records where the appended rows will begin.
				mPageIndex ++;
				mPosition = mListViewAdapter.getCount();
			}
			getQuestionList();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch(mChooseIndex){
		case 1:
			if (isAdded()) {
				// The "all" entry is the sentinel with id -1 added by the category callback;
				// picking it restores the default label, any other entry sends its server id.
				if (mCategoryList.get(position).name.equals(getResources().getString(R.string.activity_ask_catetory_all))) {
					mAskBarView.setText1(getResources().getString(R.string.activity_ask_category));
					mCategoryIndex = -1;
				} else {
					mAskBarView.setText1(mCategoryList.get(position).name);
					mCategoryIndex = mCategoryList.get(position).id;
				}
			}
			// Every choice resets all tab colours and arrows, then reloads from page 0.
			cleanAskFilterBar();
			refreshList();
			break;
		case 2:
			if (isAdded()) {
				// The last "no" entry is matched by text; other entries send position + 1 (the
				// third entry sends 3) and clear the sort popup and label, since hot and sort are
				// exclusive.
				if (mHotList.get(position).equals(getResources().getString(R.string.activity_ask_hot_no))) {
					mAskBarView.setText2(getResources().getString(R.string.activity_ask_hot));
					mHotIndex = -1;
				} else {
					mAskBarView.setText2(mHotList.get(position));
					mListItem3Window.cleanItemState();
					mAskBarView.setText3(getResources().getString(R.string.activity_ask_sort));
					mHotIndex = position + 1;
					mSortIndex = -1;
				}
			}
			cleanAskFilterBar();
			refreshList();
			break;
		case 3:
			if (isAdded()) {
				// Mirror of the hot case: a sort choice clears the hot popup, label and index.
				if (mSortList.get(position).equals(getResources().getString(R.string.activity_ask_sort_no))) {
					mAskBarView.setText3(getResources().getString(R.string.activity_ask_sort));
					mSortIndex = -1;
				} else {
					mAskBarView.setText3(mSortList.get(position));
					mListItem2Window.cleanItemState();
					mAskBarView.setText2(getResources().getString(R.string.activity_ask_hot));
					mSortIndex = position + 1;
					mHotIndex = -1;
				}
			}
			cleanAskFilterBar();
			refreshList();
			break;
		}
		
	}

	@Override
	public void onDismiss() {
		// Greys out and re-arrows the tab whose popup just closed, then restores the window alpha
		// that was dimmed to 0.95 when the popup opened.
		switch (mChooseIndex) {
		case 1:
			mAskBarView.setIcon1FontColor(getResources().getColor(R.color.gray9));
			mAskBarView.setText1FontColor(getResources().getColor(R.color.gray9));
			mAskBarView.setArrow1Resource(R.drawable.arrow_down);
			break;
		case 2:
			mAskBarView.setIcon2FontColor(getResources().getColor(R.color.gray9));
			mAskBarView.setText2FontColor(getResources().getColor(R.color.gray9));
			mAskBarView.setArrow2Resource(R.drawable.arrow_down);
			break;
		case 3:
			mAskBarView.setIcon3FontColor(getResources().getColor(R.color.gray9));
			mAskBarView.setText3FontColor(getResources().getColor(R.color.gray9));
			mAskBarView.setArrow3Resource(R.drawable.arrow_down);
			break;
		}
		mExpanded = false;//关闭弹出
    	if (mActivity != null) {
    		WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
			params.alpha = 1.0f;
			mActivity.getWindow().setAttributes(params);
    	}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){
		// distanceY is the previous y minus the current y, so a positive value means the finger
		// moved up; two steps in the same direction are needed to act, e.g. 5 then 5 hides the
		// bar, while -5 then -5 after that shows it again.
		if (distanceY > 2) {
			if(!isUp){
				isUp = true;
			}else{
				hideFilterBar();
			}
		} else if (distanceY < -2) {
			if (isUp) {
				isUp = false;
			} else {
				showFilterBar();
			}
		}

		// A step under 2 pixels marks the next fling to be ignored, so a slow drag that ends in a
		// flick does not toggle the bar.
		if (Math.abs(distanceY) < 2) {
			ignoreFling = true;
		}
		// Returning false keeps the detector's result false, so the list still receives the touch
		// and scrolls itself.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Positive velocityY is a downward fling, which shows the bar; an upward fling hides it,
		// subject to mCanHideBar.
		if (ignoreFling) {
			ignoreFling = false;
		} else if (velocityY > 0) {
			showFilterBar();
		} else if (velocityY < 0) {
			hideFilterBar();
		}
		return false;
	}

	private void initView(View view) {
		mPullToRefreshListView = (PullToRefreshListView) view.
				findViewById(R.id.listView_AskList);
		mAskBarView = (LinearLayoutAskBarView) view.findViewById(R.id.mLBV_ToolBar);
		mHiddenShowView = (RelativeLayout)view.findViewById(R.id.hiddenshowview ) ;
		// Popups are built only with an attached activity; the tab listeners check them for null
		// before showing.
		if (mActivity != null) {
			mGridItem1Window = new AskGridItemPopupWindowView(mActivity);
			mListItem2Window = new ListItemPopupWindowView(mActivity);
			mListItem3Window = new ListItemPopupWindowView(mActivity);
		}
        // Header and footer must exist before setListener, which attaches click listeners to views
        // found inside the header.
        addHeaderView();
        addFooterView();
	}
	
	private void setListener() {
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnLastItemVisibleListener(this);
		// Touches on the inner ListView go through the gesture detector for the show and hide
		// logic.
		final ListView lv = mPullToRefreshListView.getRefreshableView();
		lv.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});
		mPullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
					case SCROLL_STATE_IDLE://静止或者滚动到底
						if (lv.getFirstVisiblePosition() == 0) {  //到顶部
							showFilterBar();
						} else if (lv.getLastVisiblePosition() == lv.getCount() - 1) {//到底部
							hideFilterBar();
						}
						break;
					default:
						break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// visibleItemCount includes the header, hence the minus one: with 10 questions and
				// 8 visible rows, 7 <= 10 allows hiding; an empty list never allows it.
				if (visibleItemCount - 1 <= mQuestions.size() && mQuestions.size() != 0) {
					mCanHideBar = true;
				} else {
					mCanHideBar = false;
				}
			}
		});
		mMoreDaily.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isAdded()) {
					Intent intent = new Intent(mActivity, DailyActivity.class);
					mActivity.startActivity(intent);
				}
			}
		});
		mNewMessage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isAdded()) {
					Intent intent = new Intent(mActivity, NewAskMessageListActivity.class);
					mActivity.startActivity(intent);
					// Clears the stored count and subtracts it from tab 3's badge, e.g. a count of
					// 5 calls setTabItemNewCount(3, -5, false); the banner itself is hidden on the
					// next onResume, which then reads 0.
					int count = RuntimeConfig.getInstance().getAskNewCount();
					RuntimeConfig.getInstance().setAskNewCount(0);
					TabbarService.setTabItemNewCount(3, 0-count, false);
				}
			}
		});
	}
	
	/**
	 * Full reset used after filter changes and some activity results; since getQuestionList bumps
	 * the request id, any older pending response is ignored.
	 */
	private void refreshList() {
		mPageIndex = 0;
		mPosition = 0;
		mTotalPageCount = 0;
		mCanHideBar = true;
		mIsOnLastItemLoad = false;
		mFooterView.setVisibility(View.GONE);
		getQuestionList();
	}

	private void showFilterBar() {
		// The visibility check keeps the show animation from restarting when the bar is already
		// visible.
		if (mHiddenShowView.getVisibility() != View.VISIBLE) {
			ViewAnimation.mAppShowAction.setDuration(500);
			mHiddenShowView.startAnimation(ViewAnimation.mAppShowAction);
			mHiddenShowView.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideFilterBar() {
		// Hiding is refused while mCanHideBar is false, e.g. when the list has no questions.
		if (!mCanHideBar) return;
		if (mHiddenShowView.getVisibility() != View.GONE) {
			ViewAnimation.mAppHiddenAction.setDuration(500);
			mHiddenShowView.startAnimation(ViewAnimation.mAppHiddenAction);
			mHiddenShowView.setVisibility(View.GONE);
		}
	}
	
	private void addHeaderView(){
		// The carousel container and the new-message banner start hidden and are shown only once
		// daily data or a non-zero count arrives.
		mHeaderView = LayoutInflater.from(mActivity).inflate(R.layout.view_ask_header, null);
		mDailyContainer = (LinearLayout)mHeaderView.findViewById(R.id.ask_daily_layout);
		mMoreDaily = (RelativeLayout)mHeaderView.findViewById(R.id.more_daily);
		mDailyContainer.setVisibility(View.GONE);
		mAskDailyViewPager = (ViewPager)mHeaderView.findViewById(R.id.daily_viewpager);
		mDailyLayout = (LinearLayout)mHeaderView.findViewById(R.id.daily_layout);
		mNewMessageLayout = (LinearLayout)mHeaderView.findViewById(R.id.new_message_layout);
		mNewMessage = (TextView)mHeaderView.findViewById(R.id.new_message_text);
		mNewMessageLayout.setVisibility(View.GONE);
		// The indicator gets the application context, so it does not hold this fragment's
		// activity.
		mDailyPageIndicator = new PageIndicator(App.getAppContext(), mAskDailyViewPager, mDailyLayout);
		mPullToRefreshListView.getRefreshableView().addHeaderView(mHeaderView);
	}

	private void addFooterView() {
		// End-of-list marker, shown by onLastItemVisible when no further page exists and hidden
		// again by refreshList.
		mFooterView = LayoutInflater.from(mActivity).inflate(R.layout.view_last_item, null);
		mPullToRefreshListView.getRefreshableView().addFooterView(mFooterView);
		mFooterView.setVisibility(View.GONE);
	}
	
	/**
	 * Order matters because hot and sort send position + 1: answer 1, follow 2, watch 3; the final
	 * "no" entry of each list is matched by text in onItemClick.
	 */
	private void initFilterData() {
		if (isAdded()) {
			mHotList.add(getResources().getString(R.string.activity_ask_hot_answer));
			mHotList.add(getResources().getString(R.string.activity_ask_hot_follow));
			mHotList.add(getResources().getString(R.string.activity_ask_hot_watch));
			mHotList.add(getResources().getString(R.string.activity_ask_hot_no));
			mSortList.add(getResources().getString(R.string.activity_ask_sort_newest));
			mSortList.add(getResources().getString(R.string.activity_ask_sort_oldest));
			mSortList.add(getResources().getString(R.string.activity_ask_sort_random));
			mSortList.add(getResources().getString(R.string.activity_ask_sort_no));
		}
	}
	
	private void cleanAskFilterBar() {
		mAskBarView.setIcon1FontColor(getResources().getColor(R.color.gray9));
		mAskBarView.setIcon2FontColor(getResources().getColor(R.color.gray9));
		mAskBarView.setIcon3FontColor(getResources().getColor(R.color.gray9));
		mAskBarView.setText1FontColor(getResources().getColor(R.color.gray9));
		mAskBarView.setText2FontColor(getResources().getColor(R.color.gray9));
		mAskBarView.setText3FontColor(getResources().getColor(R.color.gray9));
		mAskBarView.setArrow1Resource(R.drawable.arrow_down);
		mAskBarView.setArrow2Resource(R.drawable.arrow_down);
		mAskBarView.setArrow3Resource(R.drawable.arrow_down);
	}
	
	private void getQuestionCategoryList(){
		// Both success and error add the "all" sentinel first, when attached, and then install the
		// tab listeners; on error the category popup holds only that sentinel.
		AppService.getInstance().getAsksCategoryListAsync(1, 
				new AsyncCallbackWrapper<ApiDataResult<List<AskCategory>>>() {

			@Override
			public void onComplete(ApiDataResult<List<AskCategory>> t) {
				if (isAdded()) {
					AskCategory category = new AskCategory();
					category.id = -1;
					category.name = getResources().getString(R.string.activity_ask_catetory_all);
					mCategoryList.add(category);
				}
				if (t != null && t.data != null) {
					mCategoryList.addAll(t.data);
				}
				setFilterListener();
				super.onComplete(t);
			}

			@Override
			public void onError(IAsyncCallback.ErrorInfo error) {
				if (isAdded()) {
					AskCategory category = new AskCategory();
					category.id = -1;
					category.name = getResources().getString(R.string.activity_ask_catetory_all);
					mCategoryList.add(category);
				}
				setFilterListener();
				super.onError(error);
			}
		});
	}
	
	/**
	 * Each of the three listeners highlights its own tab, greys the others, dims the window to
	 * 0.95, shows its popup with this fragment as click and dismiss listener, and records its
	 * index in mChooseIndex.
	 */
	private void setFilterListener() {
		if (mAskBarView != null) {
        	mAskBarView.setOnItem1ClickListener(new LinearLayoutAskBarView.OnItem1ClickListener() {

				@Override
				public void onItem1Click() {
					mAskBarView.setIcon1FontColor(getResources().getColor(R.color.orange5));
					mAskBarView.setIcon2FontColor(getResources().getColor(R.color.gray9));
					mAskBarView.setIcon3FontColor(getResources().getColor(R.color.gray9));
					mAskBarView.setText1FontColor(getResources().getColor(R.color.orange5));
					mAskBarView.setText2FontColor(getResources().getColor(R.color.gray9));
					mAskBarView.setText3FontColor(getResources().getColor(R.color.gray9));
					mAskBarView.setArrow1Resource(R.drawable.arrow_on_up);
					mAskBarView.setArrow2Resource(R.drawable.arrow_down);
					mAskBarView.setArrow3Resource(R.drawable.arrow_down);
					// Tapping a different tab marks it expanded; tapping the same tab again flips
					// mExpanded and picks arrow_on_down if it was open, arrow_on_up if not.
					if (mChooseIndex != 1) {
						mExpanded = true;
					} else {
						if (mExpanded) {
							mAskBarView.setArrow1Resource(R.drawable.arrow_on_down);
						} else {
							mAskBarView.setArrow1Resource(R.drawable.arrow_on_up);
						}
						mExpanded = !mExpanded;
					}
			    	if (mActivity != null && mGridItem1Window != null) {
			    		WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
						params.alpha = 0.95f;
						mActivity.getWindow().setAttributes(params);
			    		mGridItem1Window.showTitleWindow(mAskBarView, AskPlazaQuestionFragment.this,
								AskPlazaQuestionFragment.this, mCategoryList);
			    	}
			    	mChooseIndex = 1;
				}
        	});
        	mAskBarView.setOnItem2ClickListener(new LinearLayoutAskBarView.OnItem2ClickListener() {
				
				@Override
				public void onItem2Click() {
					mAskBarView.setIcon1FontColor(getResources().getColor(R.color.gray9));
					mAskBarView.setIcon2FontColor(getResources().getColor(R.color.orange5));
					mAskBarView.setIcon3FontColor(getResources().getColor(R.color.gray9));
					mAskBarView.setText1FontColor(getResources().getColor(R.color.gray9));
					mAskBarView.setText2FontColor(getResources().getColor(R.color.orange5));
					mAskBarView.setText3FontColor(getResources().getColor(R.color.gray9));
					mAskBarView.setArrow1Resource(R.drawable.arrow_down);
					mAskBarView.setArrow2Resource(R.drawable.arrow_on_up);
					mAskBarView.setArrow3Resource(R.drawable.arrow_down);
					if (mChooseIndex != 2) {
						mExpanded = true;
					} else {
						if (mExpanded) {
							mAskBarView.setArrow2Resource(R.drawable.arrow_on_down);
						} else {
							mAskBarView.setArrow2Resource(R.drawable.arrow_on_up);
						}
						mExpanded = !mExpanded;
					}
			    	if (mActivity != null && mListItem2Window != null) {
			    		WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
						params.alpha = 0.95f;
						mActivity.getWindow().setAttributes(params);
			    		mListItem2Window.showTitleWindow(mAskBarView, AskPlazaQuestionFragment.this,
								AskPlazaQuestionFragment.this, mHotList);
			    	}
			    	mChooseIndex = 2;
				}
			});
        	mAskBarView.setOnItem3ClickListener(new LinearLayoutAskBarView.OnItem3ClickListener() {
				
				@Override
				public void onItem3Click() {
					mAskBarView.setIcon1FontColor(getResources().getColor(R.color.gray9));
					mAskBarView.setIcon2FontColor(getResources().getColor(R.color.gray9));
					mAskBarView.setIcon3FontColor(getResources().getColor(R.color.orange5));
					mAskBarView.setText1FontColor(getResources().getColor(R.color.gray9));
					mAskBarView.setText2FontColor(getResources().getColor(R.color.gray9));
					mAskBarView.setText3FontColor(getResources().getColor(R.color.orange5));
					mAskBarView.setArrow1Resource(R.drawable.arrow_down);
					mAskBarView.setArrow2Resource(R.drawable.arrow_down);
					mAskBarView.setArrow3Resource(R.drawable.arrow_on_up);
					if (mChooseIndex != 3) {
						mExpanded = true;
					} else {
						if (mExpanded) {
							mAskBarView.setArrow3Resource(R.drawable.arrow_on_down);
						} else {
							mAskBarView.setArrow3Resource(R.drawable.arrow_on_up);
						}
						mExpanded = !mExpanded;
					}
			    	if (mActivity != null && mListItem3Window != null) {
			    		WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
						params.alpha = 0.95f;
						mActivity.getWindow().setAttributes(params);
			    		mListItem3Window.showTitleWindow(mAskBarView, AskPlazaQuestionFragment.this,
								AskPlazaQuestionFragment.this, mSortList);
			    	}
			    	mChooseIndex = 3;
				}
			});
        }
	}
	
	/**
	 * 获取问题列表
	 */
	private void getQuestionList(){
		// The page index is captured with the request id so the callback knows which page it
		// loaded even if mPageIndex changes meanwhile.
		final int requestId = ++mQuestionRequestId;
		final int pageIndex = mPageIndex;
		AppService.getInstance().getQuestionListAsync(mPageIndex, mPageSize, mCategoryIndex, mHotIndex, mSortIndex, new AsyncCallbackWrapper<ApiDataResult<QuestionList>>() {

			@Override
			public void onComplete(ApiDataResult<QuestionList> t) {
				// Responses for a detached fragment or a superseded request are dropped entirely;
				// no spinner message is posted for them.
				if(isAdded() && requestId == mQuestionRequestId){
					// A nonzero result code shows the server message and leaves the list
					// unchanged.
					if (t.resultCode != 0) {
						Toast.makeText(mActivity, t.resultMsg, Toast.LENGTH_SHORT).show();
						mIsOnLastItemLoad = false;
						// Rolls back the optimistic increment: a failed request for page 3 leaves
						// mPageIndex at 2, so the next bottom reach asks for page 3 again.
						if (pageIndex > 0) mPageIndex = pageIndex - 1;
						mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
					} else if (t.data != null && t.data.questions != null) {
						mTotalPageCount = t.data.totalPageCount;
						mIsOnLastItemLoad = false;
						// Page 0 replaces the data and re-binds the adapter, which may have been
						// swapped for the empty adapter; later pages append.
						if (pageIndex == 0) {
							mPosition =0;
							mQuestions = t.data.questions;
							mListViewAdapter.setData(mQuestions);
							mPullToRefreshListView.setAdapter(mListViewAdapter);
						} else {
							mListViewAdapter.appendData(t.data.questions);
						}
						// The list updates at once, while the spinner ends 300 ms later.
						mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_ADAPTER);
						mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
						super.onComplete(t);
					} else {
						// A success code with no data only clears the load guard and ends the
						// spinner.
						mIsOnLastItemLoad = false;
						mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
					}
				}
			}

			@Override
			public void onError(IAsyncCallback.ErrorInfo error) {
				// No attachment check here; only the state rollback depends on the request still
				// being current, while spinner completion is always posted.
				if (requestId == mQuestionRequestId) {
					mIsOnLastItemLoad = false;
					if (pageIndex > 0) mPageIndex = pageIndex - 1;
				}
				mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
				super.onError(error);
			}
		});
	}
	
	private void setDailyAdapter(List<AskDaily> askDailies) {
		// Truncates to the cap: 6 items give 4, 3 give 3. The offscreen limit equals the item
		// count so every carousel page stays alive.
		int maxSize = DAILY_MAX_SIZE;
		if (askDailies.size()	<=	DAILY_MAX_SIZE) {
			maxSize = askDailies.size();
		}
		List<AskDaily> items = new ArrayList<AskDaily>();
		for (int i = 0; i < maxSize; i++) {
			AskDaily item = askDailies.get(i);
			items.add(item);
		}
		mDailyAdapter = new AskDailyAdapter(items, mActivity);
		mAskDailyViewPager.setOffscreenPageLimit(items.size());
		mAskDailyViewPager.setAdapter(mDailyAdapter);
		mDailyPageIndicator.setPoint(items.size());
	}
	
	private void getAskDailyList() {
		// Asks for page 0 with 4 items, the same number as DAILY_MAX_SIZE.
		AppService.getInstance().getDailyListAsync(0, 4, new AsyncCallbackWrapper<ApiDataResult<AskDailyList>>() {
			
			@Override
			public void onComplete(ApiDataResult<AskDailyList> t) {
				if(isAdded()){
					// A non-zero result code only shows the server message; the carousel is left
					// as it was.
					if (t.resultCode != 0) {
						Toast.makeText(mActivity, t.resultMsg, Toast.LENGTH_SHORT).show();
					}else {
						if (isAdded()) {
							// New items rebuild the carousel and start polling; an empty result
							// keeps a carousel that already has items, otherwise hides the
							// container and stops polling.
							if (t.data != null && t.data.askDailies != null && t.data.askDailies.size() > 0) {
								setDailyAdapter(t.data.askDailies);
								mDailyContainer.setVisibility(View.VISIBLE);
								mDailyPageIndicator.startPolling();
							} else {
								if (mDailyAdapter != null && mDailyAdapter.getCount() > 0) {
									mDailyContainer.setVisibility(View.VISIBLE);
								} else {
									mDailyContainer.setVisibility(View.GONE);
									mDailyPageIndicator.stopPolling();
								}
							}
						}
						super.onComplete(t);
					}
				}
			}

			@Override
			public void onError(IAsyncCallback.ErrorInfo error) {
				// On error an existing carousel stays visible; without one the container is hidden
				// and polling stopped.
				if (mDailyAdapter != null && mDailyAdapter.getCount() > 0) {
					mDailyContainer.setVisibility(View.VISIBLE);
				} else {
					mDailyContainer.setVisibility(View.GONE);
					mDailyPageIndicator.stopPolling();
				}
				super.onError(error);
			}
		});
	}
	
	private void  getAskNewMessage() {
	       AppService.getInstance().getNewMessageCountAsync(true, false, false, false, 
	    				new AsyncCallbackWrapper<ApiDataResult<NewMessageCount>>(){

							@Override
							public void onComplete(
									ApiDataResult<NewMessageCount> t) {
								// Only a non-zero count acts: it is stored, broadcast to
								// ModifyReceiver under the action registered in onCreateView, and
								// written to tab 3's badge.
								if (isAdded() && t != null && t.resultCode == 0 && t.data != null) {
									if (t.data.asksCount != 0) {
										RuntimeConfig.getInstance().setAskNewCount(t.data.asksCount);
										Intent i = new Intent();
								        i.setAction("com.ixrorex.shouxiner.ask.new.message");
								        i.putExtra("com.ixrorex.shouxiner.ask.data", t.data.asksCount);
								        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(i);
								        TabbarService.setTabItemNewCount(3, t.data.asksCount);
									}
								}
							}
	    		   
	       });
	}
	
	/**
	 * Uses the no-argument Handler constructor, so it posts to the looper of the thread that
	 * constructs the fragment.
	 */
	private class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MESSAGE_UPDATE_ADAPTER:
				// An empty list swaps in the empty-state adapter; otherwise the adapter is
				// notified and, after an append, the list jumps to mPosition, the count before the
				// new rows.
				if (mListViewAdapter.getCount() > 0) {
					mListViewAdapter.notifyDataSetChanged();
					if (mListViewScrollState) {
						mPullToRefreshListView.getRefreshableView().setSelection(mPosition);
					}
				} else {
					mPullToRefreshListView.setAdapter(mEmptyAdapter);
				}
				break;
			case HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER:
				mPullToRefreshListView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Live counterpart of the badge logic in onResume: a count over 99 shows "99+", 0 hides the
	 * banner, and broadcasts arriving while detached are ignored.
	 */
	class ModifyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(isAdded()){
				String action = intent.getAction() ;
				if("com.ixrorex.shouxiner.ask.new.message".equals(action)){
					int count = intent.getIntExtra("com.ixrorex.shouxiner.ask.data", 0);
					if (count != 0) {
						if (count > 99) {
							mNewMessage.setText(getString(R.string.activity_ask_new_message, "99+"));
						} else {
							mNewMessage.setText(getString(R.string.activity_ask_new_message, count + ""));
						}
						mNewMessageLayout.setVisibility(View.VISIBLE);
					} else {
						mNewMessageLayout.setVisibility(View.GONE);
					}
				} 
			}
		}
	}
}

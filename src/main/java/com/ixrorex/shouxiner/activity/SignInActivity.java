/*
 * Builds the sign-in screen: a pull-to-refresh list of sign-in reward tasks, with a header holding
 * an ad carousel, three counters and three entry tiles. Loading runs as a chain. refreshView
 * zeroes the counters and requests the ad list, and only when that request returns, in success or
 * in failure, are the sign-in statistics and the task list requested. The statistics set how the
 * third tile looks and what tag ns_img3 holds, and that tile's click handler reads the tag to
 * choose between the mood screen, the calendar and a toast. Returning from the mood or calendar
 * screen reloads both the statistics and the tasks.
 */
package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.IAsyncCallback.ErrorInfo;
import com.ixrorex.shouxiner.App;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.EmptyAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.SigninHomeAd;
import com.ixrorex.shouxiner.model.SigninInfo;
import com.ixrorex.shouxiner.model.SigninTaskInfo;
import com.ixrorex.shouxiner.scheme.SchemeParserManager;
import com.ixrorex.shouxiner.util.DateTimeUtil;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.util.ScreenUtil;
import com.ixrorex.shouxiner.util.ViewUtil;
import com.ixrorex.shouxiner.view.LinearLayoutTextBarView;
import com.ixrorex.shouxiner.view.PageIndicator;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SignInActivity extends ActivityBase {

	public static final String ACTION_CREATE_SIGNIN = "com.ixrorex.shouxiner.sign.create";
	public static final String ACTION_ALREADY_SIGNIN = "com.ixrorex.shouxiner.sign.already";
	public static final String ACTION_ALREADY_SIGNIN_DATA = "com.ixrorex.shouxiner.sign.already.data";
	public static final String ACTION_ALREADY_SIGNIN_DAY = "com.ixrorex.shouxiner.sign.already.day";
	
	public static final int RESULT_CODE_DELETETOPICINFO = 201;
	public static final int RESULT_CODE_PERSONAL_INFO_SETTINGS = 0x00000065;
	public static final String EXTRA_DATA_UID = "EXTRA_DATA_UID";
	
	/**
	 * Passed as the request code each time the calendar screen is opened, so onActivityResult can
	 * recognise that return and reload data whatever result code comes back.
	 */
	public static final int RESULT_CODE_SIGN_IN_CALENDER = 0x000003E9;
	
	
	/**
	 * 刷新View
	 */
	private static final int HANDLER_MESSAGE_UPDATE_UI = 0x00000000;
	/**
	 * 刷新没有数据View
	 */
	private static final int HANDLER_MESSAGE_UPDATE_EMPTY_UI = 0x00000001;
	/**
	 * 刷新ADapter
	 */
	private static final int HANDLER_MESSAGE_UPDATE_ADAPTER = 0x00000002;
	/**
	 * 刷新ADapter后，关闭PLV
	 */
	private static final int HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER = 0x00000003;
	
	private TitleView mTitleBar = null;
	private PullToRefreshListView mPLV_DataList = null;
	
	/**
	 * 扶梯广告
	 */
	private PageIndicator mPageIndicator;
	private LinearLayout mLL_ImageContainer;
	private RelativeLayout mRL_ImageContainer;
	private ViewPager mViewPager;
	private SigninHomeAdImageViewPagerAdapter mImageAdapter;
	
	/**
	 * ListView的头部View
	 */
	private View mHeadView = null;

	/**
	 * ToolBar
	 */
	private LinearLayoutTextBarView mLBV_ToolBar = null;
	
	/**
	 * DataList
	 */
	private List<SigninHomeAd> mAd_DataList = new ArrayList<SigninHomeAd>();

	
	/**
	 * ListView的Adapter
	 */
	private ListViewAdapter mListViewAdapter = null;
	/**
	 * ListView为空时的Adapter
	 */
	private EmptyAdapter mEmptyAdapter = null;
	
	/**
	 * 刷新后是否将列表定位到第一项
	 */
	private boolean mRefreshDataList = false;
	/**
	 * ListView刷新后重置列表的位置
	 */
	private int mListViewPosition = 0;
	
	/**
	 * 头部的三个入口
	 */
	private RelativeLayout ns_body1,ns_body2,ns_body3;
	
	/**
	 * Built as a field, so the Handler binds to the Looper of the thread that constructs the
	 * activity; it only acts on the delayed end-of-refresh message sent from the task-list error
	 * path.
	 */
	private UIHandler mUIHandler = new UIHandler();
	
	/**
	 * Holds the last statistics received; it stays null until the first successful response, and
	 * the rules link ignores taps while it is null.
	 */
	private SigninInfo mSigninInfo;
	/**
	 * 任务规则
	 */
	private TextView mTv_Sign_In_Right;
	//未签到天数提示
	private TextView mTv_Hint;
	private TextView ns_img3,ns_tx3;
	
	/**
	 * Replaced wholesale by each successful task-list response; the adapter built from it shares
	 * this same list instance, so row changes made by the adapter land here too.
	 */
	private List<SigninTaskInfo> mDataList = new ArrayList<SigninTaskInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_invite);
		// bindView must run first, because setListener and refreshView dereference the views and
		// adapters it creates.
		bindView();
		setTitle();
		setListener();
		refreshView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The pager gets an adapter only in setImageAdapter, after a successful ad response, so
		// polling is not started here while no ads have loaded or while it is already running.
		if(!mPageIndicator.getPollingFlag()){
			if(mViewPager.getAdapter() != null){
				mPageIndicator.startPolling();
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops carousel polling while the screen is hidden; onResume starts it again under the
		// checks above.
		mPageIndicator.stopPolling();
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 绑定View
	 * 
	 * @return void
	 */
	private void bindView() {
		this.mTitleBar = (TitleView) findViewById(R.id.mTitleBar);
		this.mPLV_DataList = (PullToRefreshListView) findViewById(R.id.mPLV_DataList);
		
		/* 设置listview的头部，如:ListView_Head */
		mHeadView = LayoutInflater.from(this).inflate(R.layout.view_sign_in_headview, null);
		mLBV_ToolBar = (LinearLayoutTextBarView) mHeadView.findViewById(R.id.mLBV_ToolBar);
		
		
		mViewPager = (ViewPager) mHeadView.findViewById(R.id.mViewPager);
		mLL_ImageContainer = (LinearLayout) mHeadView.findViewById(R.id.mLL_ImageContainer);
		mRL_ImageContainer = (RelativeLayout) mHeadView.findViewById(R.id.mRL_ImageContainer);
		// The indicator drives the pager and draws its dots into mLL_ImageContainer;
		// setImageAdapter later tells it how many dots to show.
		mPageIndicator = new PageIndicator(App.getAppContext(), mViewPager, mLL_ImageContainer);
		
		
		ns_body1 = (RelativeLayout) mHeadView.findViewById(R.id.ns_body1);
		ns_body2 = (RelativeLayout) mHeadView.findViewById(R.id.ns_body2);
		ns_body3 = (RelativeLayout) mHeadView.findViewById(R.id.ns_body3);
		ns_img3 = (TextView) mHeadView.findViewById(R.id.ns_img3);
		// The tag starts as false, so a tap on the third tile before statistics arrive opens the
		// mood screen; getSigninInfo later sets it to false, true or null.
		ns_img3.setTag(false);
		ns_tx3 = (TextView) mHeadView.findViewById(R.id.ns_tx3);
		mTv_Sign_In_Right = (TextView) mHeadView.findViewById(R.id.mTv_Sign_In_Right);
		mTv_Hint = (TextView) mHeadView.findViewById(R.id.mTv_Hint);
		
		
		// On older Android versions a ListView header has to be added before an adapter is set, so
		// this comes before the adapter setup below.
		mPLV_DataList.getRefreshableView().addHeaderView(mHeadView);

		/* 设置ListView的Adapter */
		mListViewAdapter = new ListViewAdapter(this, null);
		// mListViewAdapter starts with an empty list and is replaced when tasks load; until a task
		// list with at least one item arrives, the empty adapter is what the list shows.
		mEmptyAdapter = new EmptyAdapter(this, 1);
		mPLV_DataList.setAdapter(mEmptyAdapter);
		
		
		 
		int width = ScreenUtil.getScreenWidth(this);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRL_ImageContainer.getLayoutParams();
		//设置比例大小
		params.height = (int) (width * 0.3125);
		mRL_ImageContainer.setLayoutParams(params);
		
		
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
		// The pager takes the same height as its container, so the ad images fill the whole banner
		// area.
		params2.height = params.height;
		mViewPager.setLayoutParams(params2);
		
	}
	
	/**
	 * 初始化标题
	 * 
	 * @return void
	 */
	private void setTitle() {
		this.mTitleBar.setTitle(R.string.sign_in_activity_title);
		this.mTitleBar.setLeftButtonAsFinish(this);
		/* 右上按钮 */
	    this.mTitleBar.setRightButtonText(getString(R.string.icomoon_calendar_empty));
	    this.mTitleBar.setRightButtonTextSize(25);
	    this.mTitleBar.setFixRightButtonPadingTop();
		
	}
	
	/**
	 * 设置事件
	 * 
	 * @return void
	 */
	private void setListener() {
		
        /*右上侧按钮 签到日历 */
        this.mTitleBar.setRightButtonOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Launched with RESULT_CODE_SIGN_IN_CALENDER as the request code, so that
            	// returning from the calendar triggers the reload in onActivityResult.
            	IntentUtil.newIntent(SignInActivity.this, SignInCalendarActivity.class, null, RESULT_CODE_SIGN_IN_CALENDER, true);
            }
        });
		// 设置下拉刷新监听器
		this.mPLV_DataList.setMode(Mode.PULL_DOWN_TO_REFRESH);
		this.mPLV_DataList
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						refreshView();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						refreshView();
					}

				});
		
		/**
		 * 任务规则
		 */
		if (mTv_Sign_In_Right != null) {
			mTv_Sign_In_Right.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mSigninInfo != null) {
						HashMap<String, Object> extraData = new HashMap<String, Object>();
						// The page title is the rules-button label with every '>' removed; the URL
						// comes from the latest statistics.
						extraData.put("title", getString(R.string.sign_in_activity_bar_right).replace(">", ""));
				        SchemeParserManager.showScheme(SignInActivity.this, mSigninInfo.ruleUrl, extraData);
					}
				}
			});
		}
		
		/**
		 * 第一个Item
		 */
		ns_body1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SignInWallActivity.start(SignInActivity.this);
			}
		});
		
		/**
		 * 第2个IItem  签到排行榜
		 */
		ns_body2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//签到排行榜
				HashMap<String, Object> extraData = new HashMap<String, Object>();
                extraData.put("title", getResources().getString(R.string.signin_t2));
				// Opens the ranking page through the scheme parser, using a fixed address and a
				// title taken from resources.
				SchemeParserManager.showScheme(SignInActivity.this, 
   	    		     "https://www.signin-host.example/webview/webview_login/signrank/index/signrank", extraData);
			}
		});
		
		/**
		 * 第3个IItem  签到
		 */
		ns_body3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//签到
				
				if (ns_img3.getTag() == null) {
					Toast.makeText(SignInActivity.this, getString(R.string.signin_t6), Toast.LENGTH_SHORT).show();
					return;
				}
				
				//如果是FALSE，则可以签到
				if (!(boolean)ns_img3.getTag()) {
					SignInMoodActivity.start(SignInActivity.this);
					
				}else {
					IntentUtil.newIntent(SignInActivity.this, SignInCalendarActivity.class, null, RESULT_CODE_SIGN_IN_CALENDER, true);
				}
			}
		});
		
	}
	
	/**
	 * 刷新页面
	 * 
	 */
	private void refreshView() {
		/**
		 * 进入页面 先将签到统计数都变成0
		 */
		
		if (mLBV_ToolBar!=null) {
			// The counters are reset to zero on every reload, so they read 0 until statistics
			// arrive, and stay at 0 if that request fails.
			mLBV_ToolBar.setText12("0");
			mLBV_ToolBar.setText22("0");
			mLBV_ToolBar.setText32("0");
		}
		
		
		// Starts the load chain; the statistics and task requests are started from inside this
		// call's callbacks.
		getADDataList();
		
		
	}
	
    /* ****************************************************
     * 						扶梯广告
     ****************************************************/
	
	/**
	 * 给ViewPager设置数据
	 * @param dataList
	 */
	private void setImageAdapter(List<SigninHomeAd> dataList) {
		mImageAdapter = new SigninHomeAdImageViewPagerAdapter(dataList, this);
		// A limit equal to the ad count keeps every page alive once created; for example, with 4
		// ads all 4 pages stay in memory instead of being destroyed while swiping.
		mViewPager.setOffscreenPageLimit(dataList.size());
		mViewPager.setAdapter(mImageAdapter);
		
		// The number of dots matches the number of ads in the new adapter.
		mPageIndicator.setPoint(dataList.size());
	}
	
	/**
	 * 获取广告数据
	 */
	private void getADDataList() {
		AppService.getInstance().getSigninHomeAdListAsync(new IAsyncCallback<ApiDataResult<List<SigninHomeAd>>>() {
			@Override
	        public void onComplete(ApiDataResult<List<SigninHomeAd>> result) {
				// A null result, null data or any non-zero code hides the banner, but the chain
				// still goes on to load statistics and tasks.
				if (result == null || result.data == null || result.resultCode != 0) {
					mRL_ImageContainer.setVisibility(View.GONE);
					getSigninInfo();
					getListViewData();
					return;
				}
				
				// On success the banner is not made visible here; instantiateItem shows it once
				// the first page is built.
				mAd_DataList = result.data;
				setImageAdapter(mAd_DataList);
				
				getSigninInfo();
				
				getListViewData();
				
				
			}		
		
	        @Override
	        public void onError(ErrorInfo error) {
	        	mRL_ImageContainer.setVisibility(View.GONE);
	        	
	        	 getSigninInfo();
				 getListViewData();
	        }
			
		});		
	}
	
	
	
	/**
	 * 获取 总获取签到统计数
	 */
	private void getSigninInfo() {
		
		AppService.getInstance().getSigninInfoAsync(new IAsyncCallback<ApiDataResult<SigninInfo>>() {
			
			@Override
			public void onComplete(ApiDataResult<SigninInfo> result) {
				
				// On failure the counters keep the zeros set by refreshView, and the third tile
				// keeps its current tag and look.
				if (result == null || result.data == null || result.resultCode != 0) {
					return;
				}
				
				mSigninInfo = result.data;
				if (mSigninInfo != null) {
					if (mLBV_ToolBar!=null) {
						mLBV_ToolBar.setText12(String.valueOf(mSigninInfo.totalSigninCount));
						mLBV_ToolBar.setText22(String.valueOf(mSigninInfo.monthSigninCount));
						mLBV_ToolBar.setText32(String.valueOf(mSigninInfo.monthContSigninCount));
					}
					/*
					 * 1.1 已经签到过了， 并且已经没有没签到的天数   ---- 全勤奖励
					 * 1.3 已经签到过了，连续签到天数   ---- 签到日历
					 * 1.2 已经签到过了，连续签到天数  后一天断掉了 ---- 签到日历
					 * 2. 没有签到过  今天没签                --- 选心情
					 */
					
					if (mSigninInfo.notSigninCount == 0 && mSigninInfo.todaySignined) {
						// Each state change is posted to the Handler, not applied inline, so the
						// view updates run on a later pass of the calling thread's message loop.
						new Handler().post(new Runnable() {
							
							@Override
							public void run() {
								ns_img3.setBackgroundResource(R.drawable.signin_bg5);
								ns_tx3.setText(getString(R.string.signin_t5));
								ns_img3.setTag(null);
								mTv_Hint.setVisibility(View.GONE);
								
							}
						});
						
					}else {
						if (!mSigninInfo.todaySignined) {
							//2.没有签到
							new Handler().post(new Runnable() {
								
								@Override
								public void run() {
									ns_img3.setBackgroundResource(R.drawable.signin_bg3);
									ns_tx3.setText(getString(R.string.signin_t3));
									ns_tx3.postInvalidate();
									ns_img3.setTag(false);
									mTv_Hint.setVisibility(View.GONE);
									
								}
							});
							
							
						}else {
							// If today is signed but notSigninCount is negative, none of the
							// branches runs, and the tile keeps its previous look and tag.
							if (mSigninInfo.notSigninCount>0) {
								//1.3签到
								new Handler().post(new Runnable() {
									
									@Override
									public void run() {
										ns_img3.setBackgroundResource(R.drawable.signin_bg4);
										ns_tx3.setText(getString(R.string.signin_t4));
										ns_tx3.postInvalidate();
										ns_img3.setTag(true);
										mTv_Hint.setVisibility(View.VISIBLE);
										// The hint is composed of a start string, the count of
										// unsigned days and an end string, with the count coloured
										// orange; for example, a count of 3 shows the 3
										// highlighted.
										ViewUtil.setTestViewStyle(mTv_Hint, getResources().getString(R.string.sign_in_calendar_alert_hint_start),
												String.valueOf(mSigninInfo.notSigninCount), getResources().getString(R.string.sign_in_calendar_alert_hint_end),
												getResources().getColor(R.color.orange3));
										
									}
								});
								
								
							}
							
						}
						
					}
					
				}
				
			}
			

	        @Override
	        public void onError(ErrorInfo error) {
	        }
			
		});
	}
	
	/* ****************************************************
	 * 						扶梯广告（结束）
	 ****************************************************/
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads after the mood screen reports back, or after any return from the calendar,
		// whatever result code it sends.
		if (SignInMoodActivity.isSignInMoodBack(requestCode, resultCode)
		||RESULT_CODE_SIGN_IN_CALENDER == requestCode) {
			//获取全部任务列表
			getListViewData();
			//获取签到统计
			getSigninInfo();
		}
		
	}
	
	
	/**
	 * 获取任务列表数据
	 */
	private void getListViewData() {
		AppService.getInstance().getSigninTaskListAsync(new AsyncCallbackWrapper<ApiDataResult<List<SigninTaskInfo>>>(){
			
			@Override()
	        public void onComplete(ApiDataResult<List<SigninTaskInfo>> result) {
				
				// The refresh indicator stops on every response, before the result is checked, so
				// a failed load does not leave the list spinning.
				mPLV_DataList.onRefreshComplete();// 停止刷新
				
				if (result == null || result.data == null || result.resultCode != 0) {
					// result may be null here, so its message is read only when present, and an
					// empty string is used otherwise.
					Toast.makeText(SignInActivity.this, getString(R.string.activity_visitor_toast_get_visitor_list_fail, result != null ? result.resultMsg : ""), Toast.LENGTH_SHORT).show();
					return;
				}
				
				mDataList = result.data;
				
				/* 显示ListView */
				mListViewAdapter = new ListViewAdapter(SignInActivity.this, mDataList);
				// The list shows the task adapter only when there is at least one task; zero tasks
				// switch back to the empty adapter.
				if (mListViewAdapter.getCount() > 0) {
					mPLV_DataList.setAdapter(mListViewAdapter);

					// When mRefreshDataList is set, the list jumps to position 1; otherwise it
					// returns to the saved mListViewPosition.
					if (mRefreshDataList == true) {
						((ListView) mPLV_DataList.getRefreshableView())
								.setSelection(1);
					} else {
						((ListView) mPLV_DataList.getRefreshableView())
								.setSelection(mListViewPosition);
					}
				} else {
					mPLV_DataList.setAdapter(mEmptyAdapter);
				}

				// The flag is cleared after each successful load, so a jump to position 1 happens
				// only once per request for it.
				mRefreshDataList = false;
				
				
				
				super.onComplete(result);
			}		
		
	        @Override
	        public void onError(ErrorInfo error) {
	        	
	        	// Stops the refresh indicator 300 ms later through mUIHandler, not immediately in
	        	// the callback.
	        	mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300); //关闭PLV
	        	
	        	super.onError(error);
	        }
			
		});		
	}
	
	/**
	 * 签到心情列表
	 */
	private List<SelectSigninMoodListDialog.SignInMoodModel> mMoodDataList = new ArrayList<SelectSigninMoodListDialog.SignInMoodModel>();
	private int mPosition = 0;
	private void getMoodList() {
		
	}
	private boolean isContact = false;
	/**
	 * 选择签到心情
	 */
	private void selectSignInMoodList() {
		
	}
	
	/**
	 * ListView的Adapter
	 * 
	 */
	public class ListViewAdapter extends BaseAdapter {

		private Context mContext;
		private List<SigninTaskInfo> mDataList;

		public ListViewAdapter(Context context, List<SigninTaskInfo> list) {
			super();
			this.mContext = context;
			// A null list is replaced by an empty one, so getCount returns 0 and getView is never
			// asked for rows.
			mDataList = list;
			if(mDataList == null){
				mDataList = new ArrayList<SigninTaskInfo>();
			}
		}
		
		@Override
		public int getCount() {
			if(mDataList != null){
				return mDataList.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if(mDataList != null){
				return mDataList.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			//视图重用
			Holder holder = null;
			// A new row is inflated only when there is no recycled view; recycled rows bring back
			// their Holder through the view tag, which skips the findViewById calls.
			if(convertView==null){
				
				holder = new Holder();
				convertView = getLayoutInflater().inflate(R.layout.view_sign_in_task_item,null);
				holder.signin_img = (ImageView) convertView.findViewById(R.id.signin_img);
				holder.signin_text1 = (TextView) convertView.findViewById(R.id.signin_text1);
				holder.signin_text2 = (TextView) convertView.findViewById(R.id.signin_text2);
				holder.signin_receive = (Button) convertView.findViewById(R.id.signin_receive);
				
				convertView.setTag(holder);
			}else {
				holder = (Holder) convertView.getTag();
			}

			// info is final because the click listener below captures it.
			final SigninTaskInfo info = mDataList.get(position);
			
			/*-----------图片--------------*/
			ImageManager.displayImage(AttachHelper.getMiddleUrl(info.imgUrl), holder.signin_img, R.drawable.image_default, R.drawable.image_error);
			// The title joins the task name and award text directly, and the second line formats
			// the date range as start~end inside a resource string.
			holder.signin_text1.setText(info.name+info.awardText);
			holder.signin_text2.setText(getString(R.string.sign_in_activity_datetime, DateTimeUtil.getDateToString(info.startDate)+"~"+DateTimeUtil.getDateToString(info.endDate)));
			
			// A received task shows the first button label, disabled. Otherwise it shows the
			// second label, enabled only while canReceive is true.
			if(info.isReceived) {
				holder.signin_receive.setText(mContext.getString(R.string.sign_in_activity_button_1));
			    holder.signin_receive.setEnabled(false);
			}else {
				if (info.canReceive) {
					holder.signin_receive.setEnabled(true);
				}else {
					holder.signin_receive.setEnabled(false);
				}
				holder.signin_receive.setText(mContext.getString(R.string.sign_in_activity_button_2));
			}
			
			// A new listener is set on every bind, because a recycled row would otherwise keep the
			// previous row's task and position.
			holder.signin_receive.setOnClickListener(new ReceiveSigninClick(info, position));
			
			return convertView;
		}
		
		/**
		 * ViewHolder模式
		 */
		class Holder{

			private ImageView signin_img;
			private TextView signin_text1;
			private TextView signin_text2;
			private Button signin_receive;

		}
		
		/**
		 * 奖励Click
		 */
		class ReceiveSigninClick implements OnClickListener{
			
			/**
			 * The task and row position are fixed when the row is bound; setReceiveChange uses the
			 * position to update the same entry in the list.
			 */
			private SigninTaskInfo info;
			private int position;
			public ReceiveSigninClick(SigninTaskInfo info, int position) {
				this.info = info;
				this.position = position;
			}
			
			@Override
			public void onClick(View v) {
				if (info.isReceived) {
					Toast.makeText(mContext, getResources().getString(R.string.sign_in_activity_toast_already_receive), Toast.LENGTH_SHORT).show();
				}else {
					if (!info.canReceive) {
						Toast.makeText(mContext, getResources().getString(R.string.sign_in_activity_toast_cannot_receive), Toast.LENGTH_SHORT).show();
					}
				}
				// A result code of 0 counts as success and marks the row received; any other code
				// shows the server message inside the failure toast.
				AppService.getInstance().receiveSigninTaskAsync(info.id, new IAsyncCallback<ApiResult>(){
					
					@Override()
			        public void onComplete(ApiResult result) {
						
						if (result.resultCode == 0) {
							Toast.makeText(mContext, R.string.sign_in_activity_toast_successfully, Toast.LENGTH_SHORT).show();
							setReceiveChange(position);
						}else {
							Toast.makeText(mContext, getResources().getString(R.string.sign_in_activity_toast_fail, result.resultMsg), Toast.LENGTH_SHORT).show();
						}
						
					}		
				
			        @Override
			        public void onError(ErrorInfo error) {
			        	Toast.makeText(mContext, getResources().getString(R.string.sign_in_activity_toast_fail, ""), Toast.LENGTH_SHORT).show();
			        }
					
				});
				
			}
		} 
		
		/**
		 * 任务完成更改状态、数量等内容
		 */
		public void setReceiveChange(int position) {
			// The task object is changed in place and the list is redrawn, so the button becomes
			// disabled without a new request; the change lasts until the next task load replaces
			// the list.
			mDataList.get(position).isReceived = true;
			mDataList.get(position).canReceive = false;
			this.notifyDataSetChanged();
		}

	}
	
	class UIHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER:
				mPLV_DataList.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 *  扶梯广告ViewPager的适配器
	 *
	 */
	public class SigninHomeAdImageViewPagerAdapter extends PagerAdapter {
		
		/**
		 * The inflater comes from the application context, not the activity, so it can be created
		 * as a field initialiser.
		 */
		private LayoutInflater inflater = LayoutInflater.from(App.getAppContext());
		public List<SigninHomeAd> mDataList;
		private Activity mActivity;

		//初始化变量
		public SigninHomeAdImageViewPagerAdapter(List<SigninHomeAd> dataList, Activity activity) {
			this.mDataList = dataList;
			mActivity = activity;
		}

		//获取当前窗体界面数
		@Override
		public int getCount() {
			return mDataList.size();
		}

		
		@Override
		public int getItemPosition(Object object) {
			// The inherited behaviour keeps existing pages when the data changes, so new ad data
			// comes in through a new adapter in setImageAdapter.
			return super.getItemPosition(object);
		}

		//移除view：container(父控件)/position(位置)/object(子view)
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		//初始化要显示的position item
		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {
			View imageLayout = inflater.inflate(R.layout.view_viewpager_image, null);
			((ViewPager) container).addView(imageLayout, 0);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.mIv_Image);
			final SigninHomeAd model = mDataList.get(position);
			
			ImageManager.displayImage(AttachHelper.getMiddleUrl(model.imgUrl), imageView, 
					                     R.drawable.image_default, R.drawable.image_error);
			
			// Shows the banner again when a page is built, which undoes the GONE set after an
			// earlier ad failure.
			mRL_ImageContainer.setVisibility(View.VISIBLE);
			
			/********点击打开相应页面**********/
       	    imageView.setOnClickListener(new OnClickListener() {
       		
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(App.getAppContext(), WebViewActivity.class);
				// The ad's target address goes to the web view screen under the "url" extra.
				intent.putExtra("url", model.targetUri);
				if(mActivity != null){
					mActivity.startActivity(intent);
			   	}else{
			   		// Starting an activity from the application context rather than an activity
			   		// requires FLAG_ACTIVITY_NEW_TASK, so the flag is added only on this path.
			   		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			   		App.getAppContext().startActivity(intent);
    		   	}
				
			}
       	    });
	       //返回图片view    
		   return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by their own root view, so a view matches only the object that
			// instantiateItem returned for it.
			return view == object;
		}
	}
	
}

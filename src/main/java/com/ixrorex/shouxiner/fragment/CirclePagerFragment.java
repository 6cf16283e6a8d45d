/*
 * Shows one tab of a group's topic feed in a pull-to-refresh list and keeps it in step with local
 * broadcasts; the type argument picks the tab (all, homework, notification, sign and others).
 * onCreateView reads the last selected group, builds the footer and, for the all and sign tabs, a
 * header, then starts a refresh. onRefresh resets paging and onLastItemVisible advances it; both
 * go through getTopicListAsync, which uses isRefresh and a request sequence number so that only
 * one response is applied. The receiver registered in onCreateView replaces the group, refreshes
 * on new topics and updates the sign-in and new-message header views.
 */
package com.ixrorex.shouxiner.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.Resource;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.activity.NewMessageActivity;
import com.ixrorex.shouxiner.activity.SignInActivity;
import com.ixrorex.shouxiner.adapter.NewCircleListAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.helper.ADHelper;
import com.ixrorex.shouxiner.helper.CircleNewMessageHelper;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.model.TopicV2List;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.util.ScreenUtil;

import io.vov.vitamio.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own refresh and last-item listener, so both paging paths share the fields below.
 */
public class CirclePagerFragment extends FragmentBase implements
		PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {
	
			
	private TextView mNewMsgView;
	private PullToRefreshListView mPullToRefreshListView;
	private NewCircleListAdapter mNewCircleListAdapter, mListAdapter;
	private LinearLayout mCircle_empty_view;
	private ImageView mCircle_empty_img;
	private TextView mCircle_empty_sign_view;

	/**
	 * pageIndex is zero-based; totalRecordCount is -1 until the first response and is reset to -1
	 * on each refresh, and it is sent with every request.
	 */
	private int pageIndex = 0, pageSize = 20, totalRecordCount = -1;
	/**
	 * Set when a scroll-triggered load starts and cleared only by a successful response, so
	 * reaching the end again does nothing until then.
	 */
	private boolean isOnLastItemLoad = false;
	private Group mGroup;
	private NewCirclePagerFragmentReceiver receiver;
	public static final int CIRCLE_TAB_TYPE_ALL = 0;
	public static final int CIRCLE_TAB_TYPE_HOMEWORK = 1;
	public static final int CIRCLE_TAB_TYPE_NOTIFICATION = 2;
	public static final int CIRCLE_TAB_TYPE_VOTE = 3;
	public static final int CIRCLE_TAB_TYPE_SIGN = 12;
	public static final String EXTRA_DATA_CIRCLE_TYPE = "CircleType";
	
	private int mCircleType = CIRCLE_TAB_TYPE_ALL;
	/**
	 * Local broadcast action and extra key carrying the new-message count; only the all tab
	 * registers for this action.
	 */
	public static final String ACTION_NEW_MESSAGE_COUNT = "com.ixrorex.shouxiner.circlepagerfragment.NewMessageCount";
	public static final String ACTION_NEW_MESSAGE_COUNT_DATA = "com.ixrorex.shouxiner.circlepagerfragment.NewMessageCount.data";
	
	private TextView mSignView = null;

	public static CirclePagerFragment newInstance(int type) {
		CirclePagerFragment fragment = new CirclePagerFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		Bundle args = getArguments();

		// The group is taken from the last selection when the view is built; broadcasts handled by
		// the receiver may replace it later.
		mGroup = RuntimeConfig.getInstance().getLastSelectedGroup();
		
		Log.e("Sahara-CirclePagerFragment-onCreateView", mGroup.gradeName + mGroup.gid);
		
		mCircleType = args.getInt("type", CIRCLE_TAB_TYPE_ALL);
		bindViews(view);
		initList();
		// A receiver is registered for each view and unregistered in onDestroyView, so a rebuilt
		// view registers a new one.
		registerReceiver();
		return view;
	}

	/**
	 * Set in onCreate; visibility changes that arrive before it send no tracking event.
	 */
	private boolean mIsCreated = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsCreated = true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// onDestroy calls this as well; unregisterReceiver returns early once receiver is null, so
		// only the first call has any effect.
		unregisterReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver();
	}

	public ListView getListView() {
		return mPullToRefreshListView.getRefreshableView();
	}

	@Override
	@LayoutRes
	public int getLayoutResId() {
		return R.layout.view_circle_pager_item;
	}

	public void registerReceiver() {
		receiver = new NewCirclePagerFragmentReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixrorex.shouxiner.circle.group.change");
		filter.addAction("com.ixrorex.shouxiner.fragment.CircleFragment.group_list_change");
		filter.addAction("com.ixrorex.shouxiner.action.ACTION_MSG_CREATE_TOPIC");
        filter.addAction("com.ixrorex.shouxiner.sign.already");
        filter.addAction("com.ixrorex.shouxiner.sign.create");

        // 关于CirclePagerFragment的广播只有全部界面的广播中才会使用
        // 其他界面不需要广播也不接受广播，所以必须判断是否是全部圈子
		if (mCircleType == CIRCLE_TAB_TYPE_ALL) {
			filter.addAction(ACTION_NEW_MESSAGE_COUNT);
		}

		BroadcastUtil.getLocalBroadcastInstance().registerReceiver(receiver, filter);
	}

	/**
	 * Also tells the list adapter to drop its own detail-refresh broadcast before this receiver is
	 * released.
	 */
	public void unregisterReceiver() {
		if (receiver == null) {
			return;
		}
		if (mNewCircleListAdapter != null) {
			mNewCircleListAdapter.destoryDetialFlushBrocast();
		}
		BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(receiver);
		receiver = null;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// 初始化没完成时直接返回
		if (!mIsCreated) {
			return;
		}

		// Sends a behavior-tracking event with an id chosen by tab; types without a case, such as
		// vote, keep the all-tab id.
		if (isVisibleToUser) {
			String id = "a0011300";

			switch (mCircleType) {
			case CIRCLE_TAB_TYPE_ALL:
				id = "a0011300";
				break;
			case CIRCLE_TAB_TYPE_HOMEWORK:
				id = "a0011301";
				break;
			case CIRCLE_TAB_TYPE_NOTIFICATION:
				id = "a0011302";
				break;
			// Falls into default, which only breaks, so the sign id stands.
			case CIRCLE_TAB_TYPE_SIGN:
                id = "a0011303";
			default:
				break;
			}
			
			AppService.getInstance().behaviorTrackAsync(id, 0, "", null);
		}
	}

	private void bindViews(View view) {
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.new_circle_list);
		mCircle_empty_view = (LinearLayout) view.findViewById(R.id.circle_empty_view);
		mCircle_empty_img = (ImageView) view.findViewById(R.id.circle_empty_img);
		
		mCircle_empty_sign_view = (TextView) view.findViewById(R.id.circle_empty_sign);
        mPullToRefreshListView.setEmptyView(mCircle_empty_view);
        mCircle_empty_sign_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				IntentUtil.newIntent(getActivity(), SignInActivity.class);
			}
		});
		
		// The sign-in link inside the empty view is shown only on the sign tab.
		if (mCircleType == CIRCLE_TAB_TYPE_SIGN) {
			mCircle_empty_sign_view.setVisibility(View.VISIBLE);
		}else {
			mCircle_empty_sign_view.setVisibility(View.GONE);
		}
		
		mPullToRefreshListView.setOnLastItemVisibleListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
	}

	private TextView loading_text;
	private ProgressBar progressBar;

	private void initList() {
		mNewCircleListAdapter = new NewCircleListAdapter(getActivity(),
				new ArrayList<>(), mPullToRefreshListView);
		// The footer is added first because isShowFooterView, called below, uses the progress bar
		// and text it inflates; headers and footers are all added before setAdapter.
		addFooterView();
		
		if (mCircleType == CIRCLE_TAB_TYPE_ALL || mCircleType == CIRCLE_TAB_TYPE_SIGN) {
			addHeaderView();
		}
		mPullToRefreshListView.setAdapter(mNewCircleListAdapter);
		isShowFooterView(false);
		// Starts the refresh, which reaches onRefresh and makes the first request.
		mPullToRefreshListView.setRefreshing();
	}

	/**
	 * isRefresh is true while a request is out; hasMore turns false once the loaded pages cover
	 * totalRecordCount; mRequestSeq numbers each request so that only the latest response is
	 * applied.
	 */
	private boolean isRefresh = false;
	private boolean hasMore = true;
	private int mRequestSeq = 0;
	private void getTopicListAsync(final boolean loadmore) {
		// isRefresh marks a request in flight. A load-more while one is in flight, or a call with
		// no group, only ends the refresh animation; a pull-down replaces the request in flight,
		// whose response is then ignored.
		if ((mGroup != null) && (!isRefresh || !loadmore)) {
			isRefresh = true;
			// Each request keeps its own number; a later pull-down raises mRequestSeq, and this
			// request's callback then returns early.
			final int seq = ++mRequestSeq;
			AppService
					.getInstance()
					.getTopicListAsync(
							mGroup.gid,
							mCircleType,
							pageIndex,
							pageSize,
							totalRecordCount,
							new IAsyncCallback<ApiDataResult<TopicV2List>>() {

								@Override
								public void onError(ErrorInfo error) {
									if (seq != mRequestSeq) {
										return;
									}
									isShowFooterView(false);
									mPullToRefreshListView.onRefreshComplete();
                                    isRefresh = false;
                                    // onLastItemVisible raised pageIndex before the request, so a
                                    // failed load-more steps it back and the same page is asked
                                    // for again.
                                    if (loadmore) {
                                        pageIndex--;
                                    }
								}

								@Override
								public void onComplete(ApiDataResult<TopicV2List> result) {
									if (seq != mRequestSeq) {
										return;
									}
									mPullToRefreshListView.onRefreshComplete();
                                    isRefresh = false;
                                    if (result != null && result.resultCode == 0
                                            && result.data != null && result.data.topics != null) {

                                        // Load-more appends to the adapter's topics; a refresh
                                        // replaces them.
                                        if (loadmore) {
                                            mNewCircleListAdapter.getmTopics()
                                                    .addAll(result.data.topics);

                                            mNewCircleListAdapter.notifyDataSetChanged();
                                        } else {
                                            mNewCircleListAdapter.setmTopics(result.data.topics);
                                            mNewCircleListAdapter.notifyDataSetChanged();
                                        }

                                        isOnLastItemLoad = false;

                                        // Stores the server's total, which is sent with the
                                        // following load-more requests.
                                        totalRecordCount = result.data.totalRecordCount;

                                        // Example: with pageSize 20, pageIndex 2 and a total of
                                        // 55, 60 >= 55, so this was the last page; with a total of
                                        // 70 the footer keeps its spinner.
                                        if ((pageIndex + 1) * pageSize >= totalRecordCount) {
                                            hasMore = false;
                                            isShowFooterView(false);
                                        } else {
                                            isShowFooterView(true);
                                        }
                                    } else {
                                        isShowFooterView(false);
                                        if (loadmore) {
                                            pageIndex--;
                                        }
                                    }
								}
							});
		} else {
			// Reached when there is no group, or when a load-more comes while a request is out; no
			// request is made.
			mPullToRefreshListView.onRefreshComplete();
		}

	}

	private View footView;

	/**
	 * Spinner with loading text while more pages remain, otherwise no spinner and the no-more
	 * text.
	 */
	private void isShowFooterView(Boolean isShowFooter) {
		if (isShowFooter) {
			progressBar.setVisibility(View.VISIBLE);
			loading_text.setText(getResourceString(R.string.circle_loading));
		} else {
			progressBar.setVisibility(View.GONE);
			loading_text.setText(getResourceString(R.string.has_no_more));
		}
	}

	private void addHeaderView() {
		if (mCircleType == CIRCLE_TAB_TYPE_ALL) {
			View header = LayoutInflater.from(getActivity()).inflate(R.layout.view_circle_top, null);
			mNewMsgView = (TextView) header.findViewById(R.id.new_message_text);
			// 先查一次新消息数（轮询的广播可能早于本页到达），之后由 NewMessageCountAsync 的广播更新
			new CircleNewMessageHelper(mNewMsgView).showNewMessageCount();
			mPullToRefreshListView.getRefreshableView().addHeaderView(header);

			View adLayout = header.findViewById(R.id.ad_layout);
			View adViewLayout = adLayout.findViewById(R.id.ad_view_layout);
			View adPager = adViewLayout.findViewById(R.id.ad_pager);

			int screenWidth = ScreenUtil.getScreenWidth(getActivity());
			// banner height follows the screen width
			RelativeLayout.LayoutParams rl_param0 = (android.widget.RelativeLayout.LayoutParams) adLayout.getLayoutParams();
			// For example, a screen 1080 px wide gives 337 px after truncating 337.5.
			int height = (int) (screenWidth*0.3125);
			// The same height goes to the outer ad layout, the inner view layout and the pager,
			// each cast to its parent's LayoutParams type.
			rl_param0.height = height;
			adLayout.setLayoutParams(rl_param0);
			
			LinearLayout.LayoutParams rl_param1 = (android.widget.LinearLayout.LayoutParams) adViewLayout.getLayoutParams();
			rl_param1.height = height;
			adViewLayout.setLayoutParams(rl_param1);
			
			RelativeLayout.LayoutParams rl_param2 = (android.widget.RelativeLayout.LayoutParams) adPager.getLayoutParams();
			rl_param2.height = height;
			adPager.setLayoutParams(rl_param2);
			
			ADHelper.instance().showCircleAdBanner(adLayout, getActivity());
		}else if (mCircleType == CIRCLE_TAB_TYPE_SIGN) {
			// The sign tab gets a header whose text leads to the sign-in screen and is updated by
			// the sign.already broadcast.
			View header = LayoutInflater.from(getActivity()).inflate(R.layout.view_circle_sign_top, null);
			mSignView = (TextView) header.findViewById(R.id.sign_text);
			mPullToRefreshListView.getRefreshableView().addHeaderView(header);
			
			mSignView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					IntentUtil.newIntent(getActivity(), SignInActivity.class);
				}
			});
		}
		
	}

	private void addFooterView() {
		footView = LayoutInflater.from(getActivity()).inflate(R.layout.view_circle_footer, null);
		progressBar = (ProgressBar) footView.findViewById(R.id.progressBar1);
		loading_text = (TextView) footView.findViewById(R.id.loading_text);
		mPullToRefreshListView.getRefreshableView().addFooterView(footView);
	}

	@Override
	public void onLastItemVisible() {

		// Ignored while a scroll load or any request is pending; when hasMore is false the flag
		// still stays set, so nothing loads until a successful response clears it.
		if (isOnLastItemLoad || isRefresh) {
			return;
		}
		
		isOnLastItemLoad = true;
		if (hasMore) {
			// The page advances before the request, and the callbacks undo it on failure.
			pageIndex++;
			getTopicListAsync(true);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Restarts from page 0 with an unknown total and turns paging back on.
		pageIndex = 0;
		totalRecordCount = -1;
		hasMore = true;
		
		getTopicListAsync(false);
	}

	/**
	 * Each action only updates fields or starts a refresh, which then goes through onRefresh and
	 * getTopicListAsync.
	 */
	class NewCirclePagerFragmentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The all tab refreshes on every new topic; other tabs refresh only when the extra
			// names their type, and a missing extra defaults to all, which they never match.
			if ("com.ixrorex.shouxiner.action.ACTION_MSG_CREATE_TOPIC".equals(action)) {
				// 如果是全部界面的创建话题广播直接刷新
				if (mCircleType == CIRCLE_TAB_TYPE_ALL) {
					mPullToRefreshListView.setRefreshing();
				} else {
                    // 如果不是全部界面，只针对特定的界面发送刷新界面
                    if (intent.getIntExtra(EXTRA_DATA_CIRCLE_TYPE, CIRCLE_TAB_TYPE_ALL) == mCircleType) {
                        mPullToRefreshListView.setRefreshing();
                    }
                }
			} else if ("com.ixrorex.shouxiner.fragment.CircleFragment.group_list_change".equals(action)) {				
				// Fetches the group list again and switches only when exactly one group comes
				// back.
				AppService.getInstance().getGroupListAsync(new AsyncCallbackWrapper<ApiDataResult<List<Group>>>() {
					@Override
					public void onComplete(ApiDataResult<List<Group>> result) {
						if ((result != null) && (result.data != null)) {
							if (result.data.size() == 1) {
								mGroup = result.data.get(0);
								
								Log.e("Sahara-2-CirclePagerFragment : ", mGroup.gradeName + mGroup.gid);
								
								mPullToRefreshListView.setRefreshing();
							}
						}
					}
				});
			} else if ("com.ixrorex.shouxiner.circle.group.change".equals(action)) {
				// Takes the group carried in the broadcast; if it is missing, mGroup becomes null
				// and later fetches end without a request.
				mGroup = (Group) intent.getSerializableExtra("groups");
				
				if (mGroup != null) {
					Log.e("Sahara-3-CirclePagerFragment : ", mGroup.gradeName + mGroup.gid);
					
					mPullToRefreshListView.setRefreshing();
				}
			} else if (ACTION_NEW_MESSAGE_COUNT.equals(action)) {
				// A positive count shows the banner; a tap hides it and opens the message list,
				// passing the count as its page size. Zero or a missing count hides the banner.
				final int count = intent.getIntExtra(ACTION_NEW_MESSAGE_COUNT_DATA, 0);
				if(count > 0 && mNewMsgView != null)
				{
					mNewMsgView.setVisibility(View.VISIBLE);
					mNewMsgView.setText(String.format(Resource.getResourceString(R.string.circle_shouxin_message), (""+count)));
					mNewMsgView.setOnClickListener(new View.OnClickListener() {			
						@Override
						public void onClick(View v) {
							mNewMsgView.setVisibility(View.GONE);

							HashMap<String, Object> data = new HashMap<String, Object>();
							data.put("pagesize", count);
							
							IntentUtil.newIntent(v.getContext(), NewMessageActivity.class, data);
						}			
					});
				}else if(mNewMsgView != null){						
					mNewMsgView.setVisibility(View.GONE);
				}
			} else if("com.ixrorex.shouxiner.sign.already".equals(action)){
				if(mSignView != null){
					// When already signed in, shows the signed-in text and clears the selected
					// state; otherwise shows the remaining text with the next day's number, so day
					// 4 gives +5, and sets the selected state.
					boolean already = intent.getBooleanExtra("com.ixrorex.shouxiner.sign.already.data", false);
					if(already){
						mSignView.setText(getResources().getString(R.string.already_sign_in));
						mSignView.setSelected(false);
					}else{
					    int day = intent.getIntExtra("com.ixrorex.shouxiner.sign.already.day", 0);
					    mSignView.setText(getResources().getString(R.string.left_sign_in) + "+" + (day+1));
					    mSignView.setSelected(true);
					}
				}
			} else if ("com.ixrorex.shouxiner.sign.create".equals(action)) {
	            // 如果是签到的创建话题广播直接刷新
	            if (mCircleType == CIRCLE_TAB_TYPE_SIGN) {
	                mPullToRefreshListView.setRefreshing();
	            }
			}
		}
	}

}

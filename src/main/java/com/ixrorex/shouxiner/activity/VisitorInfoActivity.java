/*
 * Shows who visited a user. A header gives total and today visitor counts and ranks, and a
 * pull-to-refresh list shows visitors grouped under date titles. onCreate resolves the uid; then
 * getVisitorInfo fills the header and getVisitorList fetches one page, and both run again on
 * pull-down (from page 0) and pull-up (next page). The list callback merges the page into
 * mVisitorList, rebuilds mDataList as title and visitor rows, drops repeated rows and sets a new
 * ListViewAdapter. mRefreshDataList and mPageIndex are shared between the refresh listener and
 * that callback.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.EmptyAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.User;
import com.ixrorex.shouxiner.model.UserVisitorInfo;
import com.ixrorex.shouxiner.model.Visitor;
import com.ixrorex.shouxiner.scheme.shouxiner.CommandArgument;
import com.ixrorex.shouxiner.util.UnitUtil;
import com.ixrorex.shouxiner.view.LinearLayoutListItemView;
import com.ixrorex.shouxiner.view.LinearLayoutUserInvolvedActivitiesView;
import com.ixrorex.shouxiner.view.OnLinearLayoutListItemClickListener;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 造访信息
 */
public class VisitorInfoActivity extends ActivityBase {
    /**
     * Message code for mUIHandler that ends the pull animation after a failed list request.
     */
    private static final int HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER = 0;
  
    private TitleView mTitleView;
    private View mDataListHeaderView;
    private PullToRefreshListView mPullToRefreshListView;       // 下拉刷新控件
    private EmptyAdapter mEmptyAdapter = null;                  // 空数据时listView得adapter

 
    private LinearLayoutUserInvolvedActivitiesView mVisitorView; // 造访情况
    
    /**
     * Every visitor loaded so far, across pages, with no repeated uid and visitTime pair.
     */
    private ArrayList<Visitor> mVisitorList = new ArrayList<Visitor>();     // 造访集合
    private ArrayList<String> mGroupList = new ArrayList<String>();         // GroupList
    /**
     * Rows the adapter shows, rebuilt from mVisitorList after each successful page: date title
     * rows (isTitle true, uid -1) and visitor rows.
     */
    private ArrayList<VisitorData> mDataList = new ArrayList<VisitorData>(); // DataList
    
    private boolean mRefreshDataList = false;     // 是否刷新数据
    /**
     * Next page to request when not refreshing; changed only in the list callback.
     */
    private long mPageIndex = 0;  
    /**
     * Visitors per page sent to getVisitorListAsync.
     */
    private long mPageSize = 10;  
    private int mDataList_Count = 0; // DataList.count

    /**
     * uid whose visits are shown. It stays 0 when there is neither a command argument nor a
     * current user, and -1 closes the screen.
     */
    private long mLong_Ext_UID;
    
    private ListViewAdapter mListViewAdapter;
    /**
     * Position to select after a pull-up load; set to the row count before that load.
     */
    private int mListViewPosition = 0;
    /**
     * Built with the activity on the main thread, so its messages are handled there.
     */
    private UIHandler mUIHandler = new UIHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_info);
        
        CommandArgument mCommandArgument = (CommandArgument) getIntent().getSerializableExtra("command_argument");
        if (mCommandArgument != null) {
			// A CommandArgument takes priority; its uid defaults to the current user's uid, or 0
			// without a logged-in user.
			mLong_Ext_UID = mCommandArgument.getArg("uid", AppService.getInstance().getCurrentUser() != null ? AppService.getInstance().getCurrentUser().uid : 0L);
		}else{
			// Without a current user this branch sets nothing, and mLong_Ext_UID keeps 0.
			if(AppService.getInstance() != null && AppService.getInstance().getCurrentUser() != null){
				mLong_Ext_UID = getIntent().getLongExtra("EXTRA_DATA_UID", AppService.getInstance().getCurrentUser().uid);    // 用户(mLong_Ext_UID)
			}
		}
			
        // uid -1 closes the screen before any setup.
        if (mLong_Ext_UID == -1) {
        	finish();
        	return;
        }
        
        bindView();             // 绑定View
        setTitle();             // 设置标题
        setListener();          // 设置监听函数
        
        // Header and list requests run independently, and their callbacks may arrive in either
        // order.
        getVisitorInfo();		// 获取造访情况
        getVisitorList();	    // 获取 造访集合
    }

    private void bindView() {
    	// 绑定标题栏
    	mTitleView = (TitleView) this.findViewById(R.id.mTitleBar);
    	
    	// 绑定ListViewHeader（Class:UserInvolvedActivitiesView）
        mDataListHeaderView = LayoutInflater.from(this).inflate(R.layout.view_visitor_info_header_view, null);
        mVisitorView = (LinearLayoutUserInvolvedActivitiesView) mDataListHeaderView.findViewById(R.id.mUIAV_VisitorInfo);
        
        // 下拉刷新
        mPullToRefreshListView = (PullToRefreshListView) this.findViewById(R.id.mLv_DataList);
        // The header is added before any adapter is set, because older ListView versions reject
        // addHeaderView after setAdapter.
        mPullToRefreshListView.getRefreshableView().addHeaderView(mDataListHeaderView);
        
        // Placeholder adapter; getVisitorList replaces it with one over mDataList after each
        // successful load.
        mListViewAdapter = new ListViewAdapter(this, null);
        mEmptyAdapter = new EmptyAdapter(this, 3);   // 当没有数据时显示的
        
        // 设置Adapter
        mPullToRefreshListView.setAdapter(mEmptyAdapter);
    }
    
    private void setTitle() {
		// Uses the "me" title only when a user is logged in and the shown uid is theirs.
		if (AppService.getInstance().getCurrentUser() != null && mLong_Ext_UID == AppService.getInstance().getCurrentUser().uid) {
			mTitleView.setTitle(R.string.activity_visitor_title_me);
		} else {
			mTitleView.setTitle(R.string.activity_visitor_title);
		}
		mTitleView.setLeftButtonAsFinish(this);
	}
    
    private void setListener() {
		// BOTH turns on pull-down and pull-up; each fires the matching callback below.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down refresh requests page 0 and clears collected visitors. The flag is
				// reset when the response arrives, applied or failed.
				mRefreshDataList = true;

				getVisitorInfo();
				getVisitorList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (mDataList != null) {
					// Records how many rows are shown now so the rebuilt list reopens there.
					// Example: with 10 rows at positions 1 to 10 (0 is the header),
					// setSelection(10) puts the last old row at the top, with new rows below it.
					mListViewPosition = mDataList.size();
				}
				getVisitorInfo();
				getVisitorList();
			}
		});
	}
    
    /**
     * 获取 造访情况
     */
    private void getVisitorInfo() {
        AppService.getInstance().getVisitorInfoAsync(mLong_Ext_UID, new AsyncCallbackWrapper<ApiDataResult<UserVisitorInfo>>() {
            @Override
            public void onComplete(ApiDataResult<UserVisitorInfo> result) {
            	// Returns without calling super.onComplete when there is no data, so the header
            	// keeps its previous values.
            	if(result == null || result.data == null){
            		return;
            	}
            	
            	// 绑定造访情况
            	UserVisitorInfo visitorInfo = result.data;
            	
            	// Counts are shown as plain numbers; both ranks go through the same format
            	// resource.
            	mVisitorView.setLeftText1("" + visitorInfo.totalVisitorCount);
            	mVisitorView.setLeftText3(getResourceString(R.string.activity_user_involved_visitor_rank, visitorInfo.totalVisitorRank));
            	mVisitorView.setRightText1("" + visitorInfo.todayVisitorCount);
            	mVisitorView.setRightText3(getResourceString(R.string.activity_user_involved_visitor_rank, visitorInfo.todayVisitorRank));
            	
            	super.onComplete(result);
            }
        });
    }
    
    /**
     * 获取 造访集合
     */
    private void getVisitorList() {
    	// mPageIndex advances only when a load returned visitors (see below), so a page that
    	// returns nothing is requested again.
    	long pageIndex = mRefreshDataList ? 0 : mPageIndex;
        AppService.getInstance().getVisitorListAsync(
        		mLong_Ext_UID,
        		pageIndex,
        		mPageSize,
        		new AsyncCallbackWrapper<ApiDataResult<List<Visitor>>>() {
		        	@Override
		            public void onComplete(ApiDataResult<List<Visitor>> result) {
		                // Stops the pull animation first, so it ends on every path, the failure
		                // return included.
		                mPullToRefreshListView.onRefreshComplete();
		                
		            	// 绑定造访集合
		                if(result == null || result.data == null || result.resultCode != 0){
		                	// The toast shows resultMsg when a result arrived, otherwise an empty
		                	// string; clearing the flag keeps the next pull-up from restarting at
		                	// page 0.
		                	Toast.makeText(
		            			VisitorInfoActivity.this,
		            			getString(R.string.activity_visitor_toast_get_visitor_list_fail, result != null ? result.resultMsg : ""),
		            			Toast.LENGTH_SHORT)
		            			.show();
		                	mRefreshDataList = false;
		            		return;
		            	}

		                if (mVisitorList != null) {
		                	if (mRefreshDataList) {
		                		// A refresh replaces the collected visitors with page 0.
		                		mVisitorList.clear();
							}
		                	mVisitorList.addAll(result.data);	 // 造访集合List
							// A page that overlaps earlier ones adds no repeated visit; see
							// removeDuplicate.
							removeDuplicate(mVisitorList);   // 造访集合List - compare

			                // 组装   mDataList   - Adapter渲染数据
							mDataList.clear();
			                // 获取 GroupList数据  --start
							mGroupList.clear();
							for (int i = 0; i < mVisitorList.size(); i++) {
								mGroupList.add(mGroupList.size(), UnitUtil.convertDateToString(mVisitorList.get(i).visitTime));
							}
							removeDuplicateWithOrder(mGroupList);   // 组装group集合
			                // 获取 GroupList数据  --end
			                
			                // 组装DataList数据  - Adapter渲染数据  ---start
			                for (Visitor mV : mVisitorList) {
			                    // Each visitor adds a date title row and then its own row.
			                    // Example: A and B on day 1 and C on day 2 give T1, A, T1, B, T2,
			                    // C; removeDuplicate_VisitorData drops the second T1 (same uid -1
			                    // and title), leaving T1, A, B, T2, C.
			                    VisitorData mVisitorData = new VisitorData();
			                    
			                    mVisitorData.isTitle = true;
			                    mVisitorData.uid = -1;
			                    mVisitorData.groupTitle = UnitUtil.convertDateToString(mV.visitTime);
			                    mDataList.add(mVisitorData);
			                    
			                    VisitorData mData = new VisitorData();
			                    mData.isTitle = false;
			                    mData.groupTitle = UnitUtil.convertDateToString(mV.visitTime);
			                    mData.icon = mV.visitor.icon;
			                    mData.cityName = mV.visitor.cityName;
			                    mData.maxClass = mV.visitor.maxClass;
			                    // The visitor is cast to User to read uid, which the click handler
			                    // passes on to MyHomePageActivity.
			                    mData.uid = ((User) mV.visitor).uid;
			                    mData.userName = mV.visitor.userName;
			                    mDataList.add(mData);
			                }
			                // Also merges two visits by one user on the same date into one row,
			                // keeping the first.
			                removeDuplicate_VisitorData(mDataList);
			                // 组装DataList数据   - Adapter渲染数据  ---end
			                
			                if (!mRefreshDataList) {
			                	// The page index moves on only if this load returned any
			                	// visitors. A refresh restarts after page 0.
			                	if(!result.data.isEmpty()){
			                		++mPageIndex;
			                	}
			                } else {
			                	// Example: a refresh that returns 10 visitors sets 1, so the next
			                	// pull-up asks for page 1.
			                	mPageIndex = result.data.isEmpty() ? 0 : 1;
			                }
			                mDataList_Count = mDataList.size();
			                 
							// The adapter holds mDataList itself, not a copy; a new adapter is set
							// after every rebuild.
							mListViewAdapter = new ListViewAdapter(VisitorInfoActivity.this, mDataList);
							if (mListViewAdapter.getCount() > 0) {
								// Position 1 is the first data row, because position 0 is the
								// header; after a pull-up, mListViewPosition puts the last old row
								// at the top.
								mPullToRefreshListView.setAdapter(mListViewAdapter);
								// 刷新   滚动到顶部
								if (mRefreshDataList) {
									((ListView) mPullToRefreshListView.getRefreshableView()).setSelection(1);
								} else {
									((ListView) mPullToRefreshListView.getRefreshableView()).setSelection(mListViewPosition);
								}
							} else {
								// With no rows at all, the list falls back to the placeholder
								// adapter.
								mPullToRefreshListView.setAdapter(mEmptyAdapter);
							}
						}
		                
		                // Cleared after every applied response, so only the load started by a
		                // pull-down counts as a refresh.
		                mRefreshDataList = false;
						super.onComplete(result);
		            }

		            @Override
					public void onError(IAsyncCallback.ErrorInfo error) {
						// Errors also clear the refresh flag; the pull animation is ended 300 ms
						// later through mUIHandler.
						mRefreshDataList = false;
						mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
						super.onError(error);
					}
		        });
    }
    
	class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER:
				mPullToRefreshListView.onRefreshComplete();
				break;

			default:
				break;
			}
		}
	}
    
    /** ------------------Adapter-----------------*/
    public class ListViewAdapter extends BaseAdapter {
        /**
         * The caller's list object when one was passed, or a new empty list in place of null.
         */
        private ArrayList<VisitorData> mDataList;
        private Context mContext;

        private ViewHolder mViewHolder;
        /**
         * False only until the first row is bound; after that every bound row shows its top line,
         * whatever its position.
         */
        private boolean mShowTopLine = false;
        
        private int mHeadImageWidth = UnitUtil.dip2px(55);
        
        public ListViewAdapter(Context context, ArrayList<VisitorData> dataList) {
        	mContext = context;
            if (dataList == null) {
                dataList = new ArrayList<VisitorData>();
            }
            mDataList = dataList;
        }
        
        @Override
        public int getCount() {
            return mDataList != null ? mDataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mDataList != null ? mDataList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VisitorData mData = (VisitorData) mDataList.get(position);
            
            // Inflates only for new views and caches the children in a ViewHolder tag; mViewHolder
            // is a field that each call overwrites.
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.view_visitor_info_child, null);
                mViewHolder.mItemView = (LinearLayoutListItemView) convertView.findViewById(R.id.mLIV_Activities);
                mViewHolder.mLL_Group_Title = (LinearLayout) convertView.findViewById(R.id.mLL_Group_Title);
                mViewHolder.mTv_Group_Title = (TextView) convertView.findViewById(R.id.mTv_Group_Title);

                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            if (mData != null) {
            	// If the layout has no item view, the row is returned unbound.
            	if(mViewHolder.mItemView == null){
            		return convertView;
            	}
                // 绑定头像
                ImageManager.displayImage(AttachHelper.getBigUrl(mData.icon),  mViewHolder.mItemView.getLeftIconImageView(), R.drawable.default_avatar,  R.drawable.default_avatar);
                
                // A recycled view may have shown the other row type, so both branches set the
                // visibility of both parts.
                if (!mData.isTitle) {
                	mViewHolder.mLL_Group_Title.setVisibility(View.GONE);
                	mViewHolder.mItemView.setVisibility(View.VISIBLE);
                	
                    mViewHolder.mItemView.setObject(mData);                    // 绑定对象
                    mViewHolder.mItemView.showListItemTopLine(mShowTopLine);   // 显示 向上分割线
                    mViewHolder.mItemView.setLeftText(mData.userName);         // 显示 用户名称
                    mViewHolder.mItemView.setRightText2(mData.cityName);       // 显示 城市名称
                    mViewHolder.mItemView.setRightText(mData.maxClass);        // 显示 学员类型
                    // A new listener on each bind; it opens the clicked visitor's home page by
                    // uid.
                    mViewHolder.mItemView.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
						@Override
						public void onLinearLayoutListItemClick(Object object) {
							if (object != null) {
								Intent intent = new Intent(VisitorInfoActivity.this, MyHomePageActivity.class);
								intent.putExtra("EXTRA_DATA_UID", ((VisitorData) object).uid);
								startActivity(intent);
							}
						}
					});

                }else{
                	mViewHolder.mLL_Group_Title.setVisibility(View.VISIBLE);
                	mViewHolder.mTv_Group_Title.setText(mData.groupTitle);
                	mViewHolder.mItemView.setVisibility(View.GONE);
                }
                mShowTopLine = true;
            }
            return convertView;
        }
    }
    
    /**
     * Child views of one row, stored as that row view's tag.
     */
    private class ViewHolder {
        LinearLayoutListItemView mItemView;
        private LinearLayout mLL_Group_Title;
        private TextView mTv_Group_Title;
    }
    /** ------------- DataList Model -------------------*/
    private class VisitorData extends User{
    	// ListGroup属性
    	public boolean isTitle;             // 是否是分组标题
        /**
         * Date string of the visit, set on both title and visitor rows;
         * removeDuplicate_VisitorData compares it with equals, so it must not be null.
         */
        public String groupTitle;       // 分组标题的名称   
    }
    
    // List<Visitor> - 去重
 	public static void removeDuplicate(List<Visitor> list) {
 		   // Keeps the first of any visits with the same uid and a visitTime equal by ==. j walks
 		   // down from the end, so removing at j never shifts an index still to be checked.
 		   // Example: [A@t1, B@t2, A@t1] becomes [A@t1, B@t2]. The cost grows with the square of
 		   // the list size.
 		   for  ( int  i  =   0 ; i  <  list.size()  -   1 ; i ++ )  {
 		       for  ( int  j  =  list.size()  -   1 ; j  >  i; j -- )  {
 		     if  (((User) list.get(j).visitor).uid == ((User) list.get(i).visitor).uid && list.get(j).visitTime == list.get(i).visitTime)  {
 		      list.remove(j);
 		           }  
 		       }
 		   }  
 		}    
 	
 	public static void removeDuplicate_VisitorData(ArrayList<VisitorData> list) {
 		   // Same scan for rows, matching on equal uid and equal groupTitle; title rows all have
 		   // uid -1, so only one title per date is kept.
 		   for  ( int  i  =   0 ; i  <  list.size()  -   1 ; i ++ )  {
 		       for  ( int  j  =  list.size()  -   1 ; j  >  i; j -- )  {
 		     if  (list.get(j).uid == list.get(i).uid && list.get(j).groupTitle.equals(list.get(i).groupTitle))  {
 		      list.remove(j);
 		           }  
 		       }
 		   }  
 		}    
 	
	@SuppressWarnings("unchecked")
	public static void removeDuplicateWithOrder(List list) {
		// HashSet.add returns false for an element already seen, so newList keeps first
		// occurrences in their original order; the list is then refilled in place, so the caller's
		// reference sees the result. Example: [d1, d2, d1] becomes [d1, d2].
		Set set = new HashSet();
		List newList = new ArrayList();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			Object element = iter.next();
			if (set.add(element))
				newList.add(element);
		}
		list.clear();
		list.addAll(newList);
	}
}

/*
 * Shows membership requests in two tabs of one pull-to-refresh list: requests still under review
 * and requests already approved. Each fetch goes through AppService asynchronously. Its callback
 * builds a new adapter over the returned records and posts a message to UIHandler, which switches
 * the tab images, swaps the adapter and can restore the scroll position. The flags mExamine and
 * mAdded pick the active tab, and the click handler, the refresh listener and both callbacks all
 * read them. Agreeing to or rejecting a pending row calls setAuditResult, which then refetches the
 * pending list.
 */
package com.ixrorex.shouxiner.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.AuditedRecord;
import com.ixrorex.shouxiner.model.AuditingRecord;
import com.ixrorex.shouxiner.view.RoundImageView;

import java.util.List;

public class WaitApplyActivity extends ActivityBase implements View.OnClickListener{
	
	/**
	 * Message codes for UIHandler: 0 shows the pending tab, 1 shows the approved tab and 6 ends
	 * the refresh animation.
	 */
	private static final int HANDLER_MESSAGE_WAIT_AUDIT = 0;
	private static final int HANDLER_MESSAGE_AUDITED = 1;
	private static final int HANDLER_MESSAGE_STOP_LISTVIEW_REFRESH = 6;
	
	private ImageView mImageView_added = null;
	private ImageView mImageView_examine = null;
	private PullToRefreshListView mPullToRefreshListView = null;
	private LinearLayout mLinearLayout = null;
	private View mHeadView = null;
	private ImageView mBackimageView = null;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread, so messages posted from the fetch callbacks update views there.
	 */
	private UIHandler mUIHandler = new UIHandler();
	
	private AuditingListViewAdapter mAuditingAdapter = null;
	private AuditedListViewAdapter mAuditedAdapter = null;
	
	
	/**
	 * The two tab flags: onClick sets one to true and the other to false, and mExamine starts
	 * true, so the pending tab is the default. Callbacks check them to decide whether their result
	 * is displayed.
	 */
	private Boolean mAdded = false; 
	private Boolean mExamine = true;
	
	/**
	 * When true, UIHandler calls setSelection(mPosition) after swapping adapters. Only pull-up
	 * sets it to true, so the list stays near the old bottom instead of jumping to the top.
	 */
	private Boolean mListViewScrollState = false;
	private int mPosition = 0;
	
	/**
	 * Request windows per tab. Start is only ever set to 0 here, and length grows by 10 on each
	 * pull-up, so the whole list up to the new length is refetched, e.g. 10, then 20, then 30.
	 */
	private int mAuditingStart = 0;
	private int mAuditingLength = 0;
	
	private int mAuditedStart = 0;
	private int mAuditedLength = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wait_apply);
		bindView();
		setListener();
		
		// The pending tab gets its first window of 10 and is fetched before any tab click, so it
		// is what the user sees first. mAuditedLength stays 0 until the approved tab is clicked.
		mAuditingLength = 10;
		getAuditingUserList(mAuditingStart, mAuditingLength);
	}
	
	private void bindView(){
		// Inflated with no parent. Its notes layout is shown only while the pending tab is active.
		mHeadView = LayoutInflater.from(this).inflate(R.layout.activity_wait_apply_header, null);
		mImageView_added = (ImageView) findViewById(R.id.added);
		mImageView_examine = (ImageView) findViewById(R.id.examine);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView_apply);
		mLinearLayout = (LinearLayout) mHeadView.findViewById(R.id.linearlayout_notes);
		mBackimageView = (ImageView) findViewById(R.id.backimage);
		
		// The header is attached here, before UIHandler first sets an adapter, and stays in place
		// across later adapter swaps.
		if(mPullToRefreshListView != null){
			mPullToRefreshListView.getRefreshableView().addHeaderView(mHeadView);
		}
	}
	
	private void setListener(){
		mImageView_examine.setOnClickListener(this);
		mImageView_added.setOnClickListener(this);
		mBackimageView.setOnClickListener(this);
		
		
		// BOTH enables both gestures, which go to onPullDownToRefresh and onPullUpToRefresh below.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads the active tab from start 0 with its current length. It clears
				// the scroll flag so the reloaded list shows from the top.
				if(mAdded){
					mAuditedStart = 0;
					mListViewScrollState = false;
					getAuditedUserList(mAuditedStart, mAuditedLength);
				}
				if(mExamine){
					mAuditingStart = 0;
					mListViewScrollState = false;
					getAuditingUserList(mAuditingStart, mAuditingLength);
				}
				
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up asks for 10 more rows and records the list's current item count, which
				// includes the header. For example, a header plus 10 rows gives mPosition 11 and a
				// new length of 20, so the selection lands at the old end of the list.
				if(mAdded){
					mAuditedStart = 0;
					mAuditedLength = mAuditedLength + 10;
					
					mListViewScrollState = true;
					mPosition = mPullToRefreshListView.getRefreshableView().getCount();
					//判断mPosition>0
					if(mPosition < 0){
						mPosition = 0;
					}
					
					getAuditedUserList(mAuditedStart, mAuditedLength);
				}
				if(mExamine){
					mAuditingStart = 0;
					mAuditingLength = mAuditingLength + 10;
					
					mListViewScrollState = true;
					mPosition = mPullToRefreshListView.getRefreshableView().getCount();
					//判断mPosition>0
					if(mPosition < 0){
						mPosition = 0;
					}
					
					getAuditingUserList(mAuditingStart, mAuditingLength);
				}
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		// Switching tabs resets that tab's length to 10 and clears the scroll flag. The reply's
		// callback then shows the tab, because the flags are already set.
		switch (v.getId()) {
		case R.id.examine:
			mAdded = false;
			mExamine = true;
			mListViewScrollState = false;
			
			mAuditingLength = 10;
			getAuditingUserList(mAuditingStart, mAuditingLength);
			break;
		case R.id.added:
			mAdded = true;
			mExamine = false;
			mListViewScrollState = false;
			
			mAuditedLength = 10;
			getAuditedUserList(mAuditedStart, mAuditedLength);
			break;
		// The back image closes the activity.
		case R.id.backimage:
			finish();
			break;
		}
	}
	
	/**
	 * Calling setAdapter again puts the list back at the top, which is why each tab case restores
	 * mPosition when the scroll flag is set.
	 */
	class UIHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Pending tab: swaps both tab images, shows the notes header and attaches the pending
			// adapter.
			case HANDLER_MESSAGE_WAIT_AUDIT:
				mImageView_examine.setImageResource(R.drawable.sh);
		        mImageView_added.setImageResource(R.drawable.jb);
		        mLinearLayout.setVisibility(View.VISIBLE);
				mPullToRefreshListView.setAdapter(mAuditingAdapter);
				
				if(mListViewScrollState){
					mPullToRefreshListView.getRefreshableView().setSelection(mPosition);
				}
				break;
				
			// Approved tab: uses the other image pair, hides the notes header and attaches the
			// approved adapter.
			case HANDLER_MESSAGE_AUDITED:
				mImageView_examine.setImageResource(R.drawable.sb);
		        mImageView_added.setImageResource(R.drawable.jh);
		        mLinearLayout.setVisibility(View.GONE);
		        mPullToRefreshListView.setAdapter(mAuditedAdapter);
		        
				if(mListViewScrollState){
					mPullToRefreshListView.getRefreshableView().setSelection(mPosition);
				}
				break;
			// Posted 300 ms after every fetch, whether the tab was shown or not, so the pull
			// indicator is always dismissed.
			case HANDLER_MESSAGE_STOP_LISTVIEW_REFRESH :
				mPullToRefreshListView.onRefreshComplete();
				break;
			}

		}
	}
	
	//get audit user list
	private void getAuditingUserList(int start, int length){
		AppService.getInstance().getAuditingUserListAsync(start, length, 
				new AsyncCallbackWrapper<ApiDataResult<List<AuditingRecord>>>(){
			@Override
			public void onComplete(ApiDataResult<List<AuditingRecord>> result) {
				// On a null result or null data the previous adapter is kept, and it is still
				// shown if this tab is selected, which may be null.
				if(result != null && result.data != null){
					mAuditingAdapter = new AuditingListViewAdapter(WaitApplyActivity.this, R.layout.activity_wait_apply_item, result.data);
				}
				
				// The adapter is stored even when another tab is active, but it is only displayed
				// while the pending tab is selected, so a late reply does not replace the approved
				// list on screen.
				if(mExamine){
					mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_WAIT_AUDIT);
				}
				mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_STOP_LISTVIEW_REFRESH,300);
				super.onComplete(result);
			}
		});
	}
	
	//completed audited user list
	private void getAuditedUserList(int start, int length){
		AppService.getInstance().getAuditedUserListAsync(start, length, 
				new AsyncCallbackWrapper<ApiDataResult<List<AuditedRecord>>>(){
			@Override
			public void onComplete(ApiDataResult<List<AuditedRecord>> result) {
				// As with the pending list, a null result or null data keeps the previous approved
				// adapter.
				if(result != null && result.data != null){
					mAuditedAdapter = new AuditedListViewAdapter(WaitApplyActivity.this, R.layout.activity_wait_apply_item_added, result.data);
				}
				// Display is tied to the approved tab being selected. The refresh stop below is
				// posted either way.
				if(mAdded){
					mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_AUDITED);
				}
				mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_STOP_LISTVIEW_REFRESH, 300);
				super.onComplete(result);
			}
		});
	}
	
	/**
	 * Sends one decision for a record. Whatever the outcome, the pending list is then refetched
	 * with the current window, so rows reflect the server's state.
	 */
	private void setAuditResult(long recordId, boolean isAgree){
		AppService.getInstance().setAuditResultAsync(recordId, isAgree, 
				new AsyncCallbackWrapper<ApiResult>(){
			@Override
			public void onComplete(ApiResult result) {
				// A non-zero resultCode shows the activity_wait_apply_already_verify message. A
				// null result shows no message but still triggers the refetch.
				if(result != null && result.resultCode != 0){
					Toast.makeText(WaitApplyActivity.this, getString(R.string.activity_wait_apply_already_verify), Toast.LENGTH_LONG).show();
				}
				getAuditingUserList(mAuditingStart, mAuditingLength);
				super.onComplete(result);
			}	
		});
	}
	
	
	/**
	 * Holds the row views of the approved layout. The constructor throws NullPointerException if
	 * any view is missing from the layout, and getView catches it.
	 */
	class AuditedViewHolder{
		public RoundImageView mIv_Head;//icon
		public TextView mIv_Name;//realName
		public TextView mIv_Audit_Time;//passDateString
		public TextView mIv_Audit_People;
		public TextView mApply_name;
		
		public AuditedViewHolder(View v){
			mIv_Head = (RoundImageView) v.findViewById(R.id.mIv_Head);
			mIv_Name = (TextView) v.findViewById(R.id.mTv_Name);
			mIv_Audit_Time = (TextView) v.findViewById(R.id.mIv_Audit_Time);
			mIv_Audit_People = (TextView) v.findViewById(R.id.mIv_Audit_People);
			mApply_name = (TextView) v.findViewById(R.id.mApply_name);
			
			if(mIv_Head == null){
				throw new NullPointerException("mIv_Head is null");
			}
			if(mIv_Name == null){
				throw new NullPointerException("mIv_Name is null");
			}
			if(mIv_Audit_People == null){
				throw new NullPointerException("mIv_Audit_People is null");
			}
			if(mIv_Audit_Time == null){
				throw new NullPointerException("mIv_Audit_Time is null");
			}
			if(mApply_name == null){
				throw new NullPointerException("mApply_name is null");
			}			
		}
	}
	
	/**
	 * Adapter over approved records. mViewHolder and mView are scratch fields that each getView
	 * call overwrites.
	 */
	class AuditedListViewAdapter extends BaseAdapter{
		private Context mContext;
		private List<AuditedRecord> mAuditedList;
		private int mLayoutId;
		private AuditedViewHolder mViewHolder;
		private View mView;

		public AuditedListViewAdapter(Context context, int layoutId, List<AuditedRecord> list){
			mContext = context;
			mLayoutId = layoutId;
			mAuditedList = list;
		}
		public int getCount() {
			// A null list reports zero rows, so an adapter built over null data shows an empty
			// list.
			if(mAuditedList == null){
				return 0;
			}
			return mAuditedList.size();
		}

		public Object getItem(int position) {
			if(mAuditedList == null){
				return null;
			}
			return mAuditedList.get(position);
		}

		/**
		 * Row ids are just positions, since records are not keyed here.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated and its holder is stored in the tag. A recycled convertView
			// reuses the holder from its tag, so each view is looked up by id only once.
			if(convertView == null){
				mView = LayoutInflater.from(mContext).inflate(mLayoutId, null);
				try {
					mViewHolder = new AuditedViewHolder(mView);					
					mView.setTag(mViewHolder);
				} catch (NullPointerException e) {
					return null;
				}
			}else{
				mView = convertView;
				mViewHolder = (AuditedViewHolder) mView.getTag();
			}
			//控件赋值
			mViewHolder.mIv_Name.setText(mAuditedList.get(position).realName);
			mViewHolder.mIv_Head.setLevel(3);
			ImageManager.displayImage(AttachHelper.getMmlogoUrl(mAuditedList.get(position).icon), mViewHolder.mIv_Head, R.drawable.default_avatar, R.drawable.default_avatar);
			
			// The approval date text is shown as given by the record.
			mViewHolder.mIv_Audit_Time.setText(mAuditedList.get(position).passDateString);
			// Reviewer names joined with "、", e.g. [A, B, C] gives "A、B、C". The text is set
			// after the loop, so with an empty list the row's text is cleared.
			String names = "";
			for(int i = 0;i<mAuditedList.get(position).auditUserList.size();i++){
				names = names + mAuditedList.get(position).auditUserList.get(i).realName;
				if(i != mAuditedList.get(position).auditUserList.size()-1){
					names = names+"、";
				}			
			}
			mViewHolder.mApply_name.setText(names);
			return mView;
		}
		
	}
	
	
	//wait audit view
	class AuditingViewHolder{
		/**
		 * Row views of the pending layout. Face1 and Face2 hold up to two reviewer vote icons, and
		 * the two buttons submit a decision.
		 */
		public RoundImageView mIv_Head;
		public TextView mIv_Name;
		public TextView mIv_Audit_Progress;
		public RoundImageView mIv_Face1;
		public RoundImageView mIv_Face2;
		public TextView mIv_Audit_Time;
		public Button mBtn_DisAgree;
		public Button mBtn_Agree;
		
		
		public AuditingViewHolder(View v){
			mIv_Head = (RoundImageView) v.findViewById(R.id.mIv_Head);
			mIv_Name = (TextView) v.findViewById(R.id.mTv_Name);
			mIv_Audit_Progress = (TextView) v.findViewById(R.id.mTv_Audit_Progress);
			mIv_Face1 = (RoundImageView) v.findViewById(R.id.mIv_face1);
			mIv_Face2 = (RoundImageView) v.findViewById(R.id.mIv_face2);
			mIv_Audit_Time = (TextView) v.findViewById(R.id.mIv_Audit_Time);
			mBtn_DisAgree = (Button) v.findViewById(R.id.mBtn_DisAgree);
			mBtn_Agree = (Button) v.findViewById(R.id.mBtn_Agree);
			
			if(mIv_Head == null){
				throw new NullPointerException("mIv_Head is null");
			}
			if(mIv_Name == null){
				throw new NullPointerException("mIv_Name is null");
			}
			if(mIv_Audit_Progress == null){
				throw new NullPointerException("mIv_Audit_Progress is null");
			}
			if(mIv_Face1 == null){
				throw new NullPointerException("mIv_Face1 is null");
			}
			if(mIv_Face2 == null){
				throw new NullPointerException("mIv_Face2 is null");
			}
			if(mIv_Audit_Time == null){
				throw new NullPointerException("mIv_Audit_Time is null");
			}
			if(mBtn_DisAgree == null){
				throw new NullPointerException("mBtn_Refuse is null");
			}
			if(mBtn_Agree == null){
				throw new NullPointerException("mBtn_Agree is null");
			}
			
		}
	}
	
	/**
	 * Adapter over pending records. Beyond the name, date and avatar, each row shows reviewer
	 * votes and, when allowed, agree and reject buttons.
	 */
	class AuditingListViewAdapter extends BaseAdapter{
		private Context mContext = null;
		private int mLayoutId;
		private List<AuditingRecord> mAuditingList = null;
		private AuditingViewHolder mViewHolder;

		public AuditingListViewAdapter(Context context, int LayoutId, List<AuditingRecord> list){
			mContext = context;
			mLayoutId = LayoutId;
			mAuditingList = list;
		}
		
		public int getCount() {
			if(mAuditingList == null){
				return 0;
			}
			return mAuditingList.size();
		}

		public Object getItem(int position) {
			if(mAuditingList == null){
				return null;
			}	
			return mAuditingList.get(position);
		}

		public long getItemId(int position) {
			
			return position;
		}

		/**
		 * position is final so the button listeners below can capture it and act on that row's
		 * record.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			if(convertView == null){
				view = LayoutInflater.from(mContext).inflate(mLayoutId, null);
				try {
					mViewHolder = new AuditingViewHolder(view);
					view.setTag(mViewHolder);
				} catch (NullPointerException e) {

					return null;					
				}		
			}else{
				view = convertView;
				mViewHolder = (AuditingViewHolder) view.getTag();
			}
			//控件赋值
			mViewHolder.mIv_Name.setText(mAuditingList.get(position).realName);
			mViewHolder.mIv_Audit_Time.setText(mAuditingList.get(position).requestDateString);
			mViewHolder.mIv_Head.setLevel(3);
			ImageManager.displayImage(AttachHelper.getMmlogoUrl(mAuditingList.get(position).icon), mViewHolder.mIv_Head, R.drawable.default_avatar, R.drawable.default_avatar);
			/*
			 * 审核状态
			 */
			//先将其隐藏
			mViewHolder.mIv_Face1.setVisibility(View.INVISIBLE);
			mViewHolder.mIv_Face2.setVisibility(View.INVISIBLE);
			//有值，并不为空
			if(mAuditingList.get(position).auditUserList != null){
				// Face1 shows the first reviewer's vote (x for agree, k for reject). Later
				// reviewers set Face2 only when their vote differs from one already seen, and the
				// loop stops once both kinds appear. For example, [agree, agree, reject] gives
				// Face1 x and Face2 k at i=2, while [agree, agree] leaves Face2 hidden. Hiding
				// both icons first matters because recycled rows keep their old icons.
				if(mAuditingList.get(position).auditUserList.size() != 0){
					boolean agree = false;
					boolean disAgree = false;
					for(int i= 0 ; i< mAuditingList.get(position).auditUserList.size(); i++){
						boolean isAgree = mAuditingList.get(position).auditUserList.get(i).isAgree;
						if(i == 0){
							mViewHolder.mIv_Face1.setVisibility(View.VISIBLE);
							if(isAgree){
								
								mViewHolder.mIv_Face1.setImageResource(R.drawable.x);
								agree = true;
							}else{
								mViewHolder.mIv_Face1.setImageResource(R.drawable.k);
								disAgree = true;
							}
						}
						if(i > 0){
							if(agree && !isAgree){
								mViewHolder.mIv_Face2.setVisibility(View.VISIBLE);
								mViewHolder.mIv_Face2.setImageResource(R.drawable.k);
								disAgree = true;
							}
							if(disAgree && isAgree){
								mViewHolder.mIv_Face2.setVisibility(View.VISIBLE);
								mViewHolder.mIv_Face2.setImageResource(R.drawable.x);
								agree = true;
							}
						}
						if(agree && disAgree){
							break;
						}
						
					}
				}	
			}
			// Listeners are set again on every bind, so a recycled row acts on the record now at
			// this position. The else branch hides the buttons so a row that is not allowed to
			// audit never inherits them.
			if(mAuditingList.get(position).canAudit){
				mViewHolder.mBtn_Agree.setVisibility(View.VISIBLE);
				mViewHolder.mBtn_DisAgree.setVisibility(View.VISIBLE);
				mViewHolder.mBtn_Agree.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Agreeing is sent at once, while rejecting first asks for confirmation.
						setAuditResult(mAuditingList.get(position).id, true);
					}
				});
				
				
				mViewHolder.mBtn_DisAgree.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The confirmation message is formatted with the applicant's realName.
						// Cancel has a null listener and only closes the dialog.
						new AlertDialog.Builder(mContext).setTitle(getString(R.string.activity_my_details_delete_alert))
		                .setMessage(getString(R.string.activity_wait_apply_reject_ask, mAuditingList.get(position).realName))
		                .setPositiveButton(getString(R.string.affirm), new DialogInterface.OnClickListener() {
		                    
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                        // Only confirming sends the rejection, which then refetches the
		                        // pending list through setAuditResult.
		                        setAuditResult(mAuditingList.get(position).id, false);
		                    }
		                }).setNegativeButton(getString(R.string.cancel), null).show();
					}
				});
			}else{
				mViewHolder.mBtn_Agree.setVisibility(View.INVISIBLE);
				mViewHolder.mBtn_DisAgree.setVisibility(View.INVISIBLE);
			}
			
			
			return view;
		}
		
	}
}

/*
 * Shows the members of the currently selected class group as a list, with header counts of
 * activated and not-activated members. It lets the user remove activated members or send join
 * invitations to those not yet activated. onCreate reads the group id, binds views and makes the
 * first list request. getDataList fetches the list from AppService and, in its callback, fills the
 * header counts and swaps in a new ListViewAdapter over the returned list. Row buttons call
 * AppService with the same group id and the member's parentId, and a successful removal calls
 * getDataList again so the list and counts reload.
 */
package com.ixrorex.shouxiner.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.UserConfig;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.ClassMemberListInfo;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class ClassMembersManagementActivity extends ActivityBase
{
	private ClassMemberListInfo mClassMemberListInfo = new ClassMemberListInfo();
	/**
	 * Replaced by the response's list on each successful load; the adapter built in that callback
	 * is handed this same list reference.
	 */
	private	List<ClassMemberListInfo.ClassMember>	mDataList	= new ArrayList<ClassMemberListInfo.ClassMember>();
	
	private View mDataListHeaderView;				// 列表头部视图
	private TitleView		 	mTitleView;			// 标题栏
	private TextView		 	mTv_Activited_Number_Value; // 已激活人数，顶部控件显示
	private TextView		 	mTv_Not_Activited_Number_Value; // 多少未激活学生，顶部控件显示
	private PullToRefreshListView 	mPullToRefreshListView;		// 数据列表控件
	private ListViewAdapter		mListViewAdapter;		// 列表适配器
	/**
	 * -1 means no group is selected; it is set once in onCreate and passed to every list, remove
	 * and invite request.
	 */
	private long			mLong_Ext_GID; 			// 服务器中班级的ID
	/**
	 * Set by a pull-down refresh and cleared after a response with resultCode 0, so the callback
	 * knows which row to scroll to.
	 */
	private boolean			mRefreshDataList	= false;	// 刷新标志
	/**
	 * Selection used after a load that was not a pull-down refresh; nothing in this class changes
	 * it from 0, which is the header row.
	 */
	private int				mListViewPosition 	= 0;		// 下拉刷新后显示控件的位置

	/**
	 * True only until the first list request completes or fails, so the loading indicator shows
	 * for the first load but not for later refreshes or the reload after a removal.
	 */
	private boolean			mBol_ShowLoading			= true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_class_members_management);
		super.onCreate(savedInstanceState);
		
		mLong_Ext_GID = UserConfig.getCurrentUserInstance().getLastSelectedGroupId();
		// finish() does not end onCreate, so with no selected group (-1) it returns at once
		// instead of binding views and requesting the list.
		if(mLong_Ext_GID == -1)
		{
			finish();
			return;
		}
		
		// Views must be bound before setListener and getDataList, which use mPullToRefreshListView
		// and the header TextViews.
		bindView();
		setTitle();
		setListener();
		
		getDataList();
	}
	
	private void bindView()
	{
		mTitleView = (TitleView)findViewById(R.id.mTitleBar);
		mDataListHeaderView = LayoutInflater.from(this)
				 .inflate(R.layout.view_class_members_management_header_view, null);
		mTv_Activited_Number_Value = (TextView)mDataListHeaderView.findViewById(R.id.mTv_Activited_Number_Value);
		mTv_Not_Activited_Number_Value = (TextView)mDataListHeaderView.findViewById(R.id.mTv_Not_Activited_Number_Value);
		
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.mLv_DataList);
		// Added before the adapter is set, which ListView requires on older Android releases; the
		// header then takes list position 0, so member rows start at position 1.
		mPullToRefreshListView.getRefreshableView().addHeaderView(mDataListHeaderView);
		
		// Starts with a null list, so getCount returns 0 and only the header shows until the first
		// response arrives.
		mListViewAdapter = new ListViewAdapter(this, null);
		mPullToRefreshListView.setAdapter(mListViewAdapter);
	}

	private void setTitle()
	{
		mTitleView.setTitle(R.string.activity_class_members_management_title);
		mTitleView.setLeftButtonAsFinish(this);
	}
	
	private void setListener()
	{
		// With the mode DISABLED the user cannot pull, so the listener below only runs if the mode
		// is set to something else later.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
				{
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
					{
						// Marks the next successful load to scroll to position 1, the first member
						// row below the header.
						mRefreshDataList = true;
						getDataList();
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
					{
						getDataList();
					}
					
				}
		);
	}
	
	private void getDataList()
	{
		if(mBol_ShowLoading)
		{
			showLoading(this);
		}
		AppService.getInstance().getClassMemberListAsync(mLong_Ext_GID, new AsyncCallbackWrapper<ApiDataResult<ClassMemberListInfo>>()
										{

											@Override
											public void onComplete(
													ApiDataResult<ClassMemberListInfo> result)
											{
												// Ends any pull-to-refresh animation whether or not
												// the request succeeded.
												mPullToRefreshListView.onRefreshComplete();
												
												// resultCode 0 is success; any other code, or a null
												// result, takes the error branch.
												if(result!=null && result.resultCode == 0)
												{
													if(result != null && result.data != null && mClassMemberListInfo != null)
													{
														// 修改显示
														if (mTv_Activited_Number_Value != null)
														{
															// Both counts come from the response's
															// activatedCount and inactiveCount, each formatted
															// into the same string resource.
															mTv_Activited_Number_Value.setText(getResources().getString(R.string.activity_class_members_management_defalut_value, String.valueOf(result.data.activatedCount)));
														}
														if (mTv_Not_Activited_Number_Value != null)
														{
															mTv_Not_Activited_Number_Value.setText(getResources().getString(R.string.activity_class_members_management_defalut_value, String.valueOf(result.data.inactiveCount)));
														}
														
														mDataList = result.data.list;
														
														// A new adapter is built on every load rather than
														// updating the old one; because setAdapter resets
														// the scroll position, an explicit setSelection
														// follows.
														mListViewAdapter = new ListViewAdapter(ClassMembersManagementActivity.this, mDataList);
														mPullToRefreshListView.setAdapter(mListViewAdapter);
														mListViewAdapter.notifyDataSetChanged();
														if(mRefreshDataList)
														{
															((ListView)mPullToRefreshListView.getRefreshableView()).setSelection(1);
														}
														else
														{
															((ListView)mPullToRefreshListView.getRefreshableView()).setSelection(mListViewPosition);
														}
													}
													
													// Cleared even when result.data was null and nothing
													// on screen was updated.
													mRefreshDataList = false;
												}
												else
												{
													// Uses the server's message when a result arrived,
													// otherwise a generic unknown-error string.
													String	str_Error_Msg = (result != null)?result.resultMsg:getString(R.string.common_text_unknow);
													Toast.makeText(ClassMembersManagementActivity.this,
															getString(R.string.activity_class_members_management_load_list_fail,str_Error_Msg),
															Toast.LENGTH_SHORT).show();
													
													// 显示空白页
													mListViewAdapter = new ListViewAdapter(ClassMembersManagementActivity.this, null);
													// An adapter over null shows only the header, hiding
													// any list left from an earlier load.
													mPullToRefreshListView.setAdapter(mListViewAdapter);
													((ListView)mPullToRefreshListView.getRefreshableView()).setSelection(0);
												}
												
												// Both the success and the failure path end the
												// loading indicator and turn it off for later calls.
												mBol_ShowLoading = false;
												stopLoading();
												super.onComplete(result);
											}

											@Override
											public void onError(
													IAsyncCallback.ErrorInfo errorInfo) {
												// A transport error only stops the loading state;
												// the adapter and header counts from any earlier
												// load stay on screen, and mRefreshDataList is not
												// cleared.
												mPullToRefreshListView.onRefreshComplete();
												mBol_ShowLoading = false;
												stopLoading();
											}
											
										});
	}
	
	private class ClassMember_PinYin
	{
		public ClassMemberListInfo.ClassMember	mClassMember;
		public String 							mStr_PinYin;
	}
	
	/*************************** 班级人员管理列表适配器 *************************/
	public class ListViewAdapter extends BaseAdapter
	{
		private	Context			mContext;
		/**
		 * Holder for the row being bound; it is reassigned on every getView call, so it is only
		 * meaningful during that call.
		 */
		private	ViewHolder		mViewHolder;
		/**
		 * Null is allowed and is treated as an empty list.
		 */
		private List<ClassMemberListInfo.ClassMember>	mDataList;
		
		public ListViewAdapter(Context context, List<ClassMemberListInfo.ClassMember> dataList)
		{
			mContext = context;
			mDataList = dataList;
		}

		@Override
		public int getCount()
		{
			if(mDataList != null)
			{
				return mDataList.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position)
		{
			if(mDataList != null)
			{
				return mDataList.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2)
		{
			// A row view is inflated only when the list has none to recycle; its holder is stored
			// as the tag so recycled rows skip findViewById.
			if(convertView == null)
			{
				mViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext)
											.inflate(R.layout.view_class_members_management_linearlayout_listitem, null);
				mViewHolder.mTv_Student_Name_Value = (TextView)convertView.findViewById(R.id.mTv_Student_Name_Value);
				mViewHolder.mTv_Parent_Name_Value = (TextView)convertView.findViewById(R.id.mTv_Parent_Name_Value);
				mViewHolder.mTv_Status = (TextView)convertView.findViewById(R.id.mTv_Status);
				mViewHolder.mBtn_RightButton = (Button)convertView.findViewById(R.id.mBtn_RightButton);

				convertView.setTag(mViewHolder);
			}
			else
			{
				mViewHolder = (ViewHolder)convertView.getTag();
			}
			
			// mDataList is not null-checked here because getView is only called for positions
			// below getCount, which is 0 when the list is null.
			final ClassMemberListInfo.ClassMember dataModel = mDataList.get(position);
			if(dataModel != null)
			{
				// 学生名称
				if(mViewHolder.mTv_Student_Name_Value!=null)
				{
					if(!TextUtils.isEmpty(dataModel.studentName))
					{
						mViewHolder.mTv_Student_Name_Value.setText(dataModel.studentName);
					}
					else
					{
						// Cleared explicitly because a recycled row may still show the previous
						// member's name.
						mViewHolder.mTv_Student_Name_Value.setText("");
					}
				}
				
				// 家长名称
				if(mViewHolder.mTv_Parent_Name_Value != null)
				{
					if(!TextUtils.isEmpty(dataModel.parentName))
					{
						mViewHolder.mTv_Parent_Name_Value.setText(dataModel.parentName);
					}
					else
					{
						mViewHolder.mTv_Parent_Name_Value.setText("");
					}
				}
				
				// 加入状态
				if(mViewHolder.mTv_Status != null)
				{
					// 已激活
					if(dataModel.isActivated)
					{
						// Activated members get a remove button and all others get an invite
						// button. Both the button text and its click listener are reset on every
						// bind, so a recycled row never acts on a previous member.
						mViewHolder.mTv_Status.setText(getResources().getString(R.string.activity_class_members_management_successful_activation));
						mViewHolder.mTv_Status.setTextColor(getResources().getColor(R.color.gray_blue));
						
						// 移除按钮
						if(mViewHolder.mBtn_RightButton != null)
						{
							mViewHolder.mBtn_RightButton.setText(getResources().getString(R.string.activity_class_members_management_remove));
							
							mViewHolder.mBtn_RightButton
										.setOnClickListener(new View.OnClickListener()
										{

											@Override
											public void onClick(View v)
											{
												// 确认移除
												AlertDialog.Builder tDialog_Builder = new AlertDialog.Builder(ClassMembersManagementActivity.this);
												tDialog_Builder.setMessage(R.string.activity_class_members_management_alert_remove);
												// The removal is only requested after the user
												// confirms; dataModel is captured as final so the
												// request uses this row's parentId.
												tDialog_Builder.setPositiveButton(R.string.affirm, new DialogInterface.OnClickListener()
														{
															@Override
															public void onClick(DialogInterface dialog, int which)
															{
																// 请求消除用户
																AppService.getInstance().removeClassMemberAsync(mLong_Ext_GID, dataModel.parentId, new AsyncCallbackWrapper<ApiResult>()
																													{
																														@Override
																														public void onComplete(ApiResult result)
																														{
																															if(result != null&& result.resultCode == 0)
																															{
																																if (result.resultCode == 0)
																																{
																																	Toast.makeText(ClassMembersManagementActivity.this,
																																			getString(R.string.activity_class_members_management_toast_remove_successfully),
																																			Toast.LENGTH_SHORT).show();
																																	// Reloads the list so the removed member disappears
																																	// and the header counts update; mBol_ShowLoading is
																																	// already false, so no loading indicator appears.
																																	getDataList();
																																}
																															}
																															else
																															{
																																String	str_Error_Msg = (result != null)?result.resultMsg:getString(R.string.common_text_unknow);
																																Toast.makeText(ClassMembersManagementActivity.this,
																																			   getString(R.string.activity_class_members_management_toast_remove_fail,
																																					     str_Error_Msg),
																																			   Toast.LENGTH_SHORT)
																																	 .show();
																															}
																															super.onComplete(result);
																														}
																													}
																				);
															}
														}
													);
												
												// Cancel does nothing beyond closing the dialog.
												tDialog_Builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener()
														{
															@Override
															public void onClick(DialogInterface dialog, int which)
															{
																
															}
														}
													);												
												Dialog dialog = tDialog_Builder.create();
												dialog.show();												
											}
										}
									);
						}
					}
					else
					{
						mViewHolder.mTv_Status.setText(getResources().getString(R.string.activity_class_members_management_not_activated));
						mViewHolder.mTv_Status.setTextColor(getResources().getColor(R.color.gray6));
						
						// 立即邀请按钮
						if(mViewHolder.mBtn_RightButton != null)
						{
							mViewHolder.mBtn_RightButton
									   .setText(getResources().getString(R.string.activity_class_members_management_immediate_invitation));
							mViewHolder.mBtn_RightButton
									   .setOnClickListener(new View.OnClickListener()
									   {
	
											@Override
											public void onClick(View v)
											{
												// 发送加入班级邀请
												AppService.getInstance().sendJoinClassInviteAsync(mLong_Ext_GID, dataModel.parentId, new AsyncCallbackWrapper<ApiResult>()
														{
															// A successful invite only shows a toast; the list
															// is not reloaded, so the row stays marked as not
															// activated.
															@Override
															public void onComplete(ApiResult result)
															{
																if(result != null && result.resultCode == 0)
																{
																	if (result.resultCode == 0)
																	{
																		Toast.makeText(ClassMembersManagementActivity.this,
																				getString(R.string.activity_class_members_management_toast_activition_successfully),
																				Toast.LENGTH_SHORT).show();
																	}
																}
																else
																{
																	String	str_Error_Msg = (result!= null)?result.resultMsg:getString(R.string.common_text_unknow);
																	Toast.makeText(ClassMembersManagementActivity.this, 
																			getString(R.string.activity_class_members_management_toast_activition_fail,
																					  str_Error_Msg),
																			Toast.LENGTH_SHORT).show();
																}
																super.onComplete(result);
															}														
														}
													);
											}
									   		}
									   	);
						}
					}
				}
			}
			
			return convertView;
		}
	}
	
	/**
	 * Caches one row's child views; any of them may be null if the row layout lacks that id, which
	 * is why getView checks each one before use.
	 */
	private class ViewHolder
	{
		private TextView	mTv_Student_Name_Value; // 学生名字
		private TextView	mTv_Parent_Name_Value; // 家长名字
		private TextView	mTv_Status; // 加入状态
		/**
		 * Shows remove for activated members and invite for the rest.
		 */
		private Button		mBtn_RightButton;

	}
}

/*
 * Binds a list of votes to list rows and handles every tap inside a row. getView inflates or
 * reuses a row, caches its child views in a VoteViewHolder, and fills in the avatar, title,
 * counts, answer and delete buttons, an image grid and a VoteView. Taps either start other
 * screens, send server requests, or change the shared vote list and redraw. The comment button and
 * the row body record their row in deletePosition, and forwarding records it in updatePosition.
 * deleteItem, updateItem and updateItemData later act on whichever row was last recorded there.
 */
package com.ixrorex.shouxiner.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.DeviceHelper;
import com.ixrorex.common.Resource;
import com.ixrorex.common.view.SelectDialog;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.activity.ForwardAskActivity;
import com.ixrorex.shouxiner.activity.ImagesActivity;
import com.ixrorex.shouxiner.activity.MyHomePageActivity;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.listenter.PlazaVoteItemOnClickListenter;
import com.ixrorex.shouxiner.model.Attach;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.module.ask.activity.VoteDetailsActivity;
import com.ixrorex.shouxiner.module.ask.model.Vote;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.TextUtil;
import com.ixrorex.shouxiner.view.NoScrollingGridView;
import com.ixrorex.shouxiner.view.NoScrollingGridView.OnTouchInvalidPositionListener;
import com.ixrorex.shouxiner.view.RoundImageView;
import com.ixrorex.shouxiner.view.ShowAnswerDialog;
import com.ixrorex.shouxiner.view.VoteView;

import java.util.ArrayList;
import java.util.List;

public class VoteItemAdapter extends BaseAdapter {

	/**
	 * Backing list, used by reference rather than copied. The constructor turns a null argument
	 * into an empty list, and setData ignores null, so the list stays non-null unless a caller
	 * passes null elsewhere.
	 */
	private List<Vote> mVoteList = null;
	private Context mContext = null;
	private Activity mActivity = null;
	/**
	 * Holder of the row most recently bound. It is reassigned on every getView call, so it only
	 * describes the row being bound during that call, which is also when it is handed to the vote
	 * click listener.
	 */
	private VoteViewHolder mViewHolder = null;
	/**
	 * Index of the row whose comment button or body was last tapped to open details. deleteItem
	 * and updateItemData read it, and before any tap it is 0, so they act on the first row.
	 */
	private int deletePosition = 0;
	/**
	 * Index of the row last sent to the forward screen; read only by updateItem.
	 */
	private int updatePosition = 0;
	/**
	 * When false, the avatar gets no click listener, the delete button stays hidden and the first
	 * row's top view is removed.
	 */
	private boolean mCanTouchAvatar = true;
	
	private long mUid;
	
	/**
	 * Looks up each child view once per inflated row. If the layout lacks an id it throws at once
	 * with that id named, instead of failing later on a null view.
	 */
	public class VoteViewHolder {
		
		public View mViewTop = null;
		public RoundImageView mIcon = null;
		public TextView mTitle = null;
		public ImageView mTopmost = null;
		public TextView mParticipateCount = null;
		public Button mComment = null;
		public Button mFollow = null;
		public Button mForward = null;
		public NoScrollingGridView mImage = null;
		public VoteView mVoteView = null;
		public TextView mAnswer = null;
		public TextView mDelete = null;
		public LinearLayout mItemClick = null;
		public View mTopPadding = null;
		
		public VoteViewHolder(View view) {
			mViewTop = view.findViewById(R.id.view_top);
			mIcon = (RoundImageView) view.findViewById(R.id.HeadView);
			mTitle = (TextView) view.findViewById(R.id.title);
			mTopmost = (ImageView) view.findViewById(R.id.topmost);
			mParticipateCount = (TextView) view.findViewById(R.id.participate_count);
			mComment = (Button) view.findViewById(R.id.comment);
			mFollow = (Button) view.findViewById(R.id.follow);
			mForward = (Button) view.findViewById(R.id.forward);
			mImage = (NoScrollingGridView) view.findViewById(R.id.image_list);
			mVoteView = (VoteView)view.findViewById(R.id.vote_view);
			mAnswer = (TextView)view.findViewById(R.id.answer);
			mDelete = (TextView)view.findViewById(R.id.delete);
			mItemClick = (LinearLayout) view.findViewById(R.id.itemclick);
			mTopPadding = (View) view.findViewById(R.id.toppadding);
			if(mViewTop == null) {
				throw new NullPointerException("R.id.view_top is null");
			}
			if (mIcon == null) {
				throw new NullPointerException("R.id.HeadView is null");
			}
			if (mTitle == null) {
				throw new NullPointerException("R.id.title is null");
			}
			if (mTopmost == null) {
				throw new NullPointerException("R.id.topmost is null");
			}
			if (mParticipateCount == null) {
				throw new NullPointerException("R.id.participate_count is null");
			}
			if (mComment == null) {
				throw new NullPointerException("R.id.comment is null");
			}
			if (mFollow == null) {
				throw new NullPointerException("R.id.follow is null");
			}
			if (mForward == null) {
				throw new NullPointerException("R.id.forwardVote is null");
			}
			if (mImage == null) {
				throw new NullPointerException("R.id.image_list is null");
			}
			if (mVoteView == null) {
				throw new NullPointerException("R.id.vote_view is null");
			}
			if (mAnswer == null) {
				throw new NullPointerException("R.id.answer is null");
			}
			if (mDelete == null) {
				throw new NullPointerException("R.id.delete is null");
			}
			if (mItemClick == null) {
				throw new NullPointerException("R.id.itemclick is null");
			}
			if (mTopPadding == null) {
				throw new NullPointerException("R.id.toppading is null");
			}
		}
	}

	/**
	 * Replaces the list by reference and does not notify the view. A null argument leaves the
	 * previous list in place.
	 */
	public void setData(List<Vote> vList) {
		if (vList != null) {
			mVoteList = vList;
		}
	}
	
	/**
	 * Adds to the current list in place. That list is the caller's own when it was passed to the
	 * constructor or setData, so the caller sees the additions too.
	 */
	public void appendData(List<Vote> vList) {
		if (mVoteList != null) {
			mVoteList.addAll(vList);	
		}
	}

	/**
	 * Removes the row at deletePosition and returns early on an empty list. It does not notify the
	 * view.
	 */
	public void deleteItem()
	{
		if(mVoteList == null || mVoteList.size() == 0)
		{
			return;
		}
		
		mVoteList.remove(deletePosition);
	}
	
	/**
	 * Marks the row at updatePosition as forwarded and bumps its count. For example, a
	 * forwardCount of 4 becomes 5.
	 */
	public void updateItem()
	{
		if(mVoteList == null || mVoteList.size() == 0)
		{
			return;
		}
		
		Vote vote = mVoteList.get(updatePosition);
		vote.isForwarded = true;
		++vote.forwardCount;
	}
	
	/**
	 * Only the vote id is taken from the row at deletePosition now. When the server reply arrives,
	 * the row is found again by that id.
	 */
	public void updateItemData()
	{
		if(mVoteList == null || mVoteList.size() == 0)
		{
			return;
		}
		
		Vote vote = mVoteList.get(deletePosition);
		getVoteDetailsById(vote.id);
	}
	
	/**
	 * The one Activity serves as the Context for inflation and strings, and as the Activity for
	 * startActivityForResult and dialogs.
	 */
	public VoteItemAdapter(Activity context, List<Vote> vList, long uid) {
		this.mContext = context;
		this.mActivity = context;
		mVoteList = vList;
		if (vList == null) {
			mVoteList = new ArrayList<Vote>();
		}
		mUid = uid;
	}
	
	/**
	 * Same as the main constructor, plus the avatar and delete switch.
	 */
	public VoteItemAdapter(Activity context, List<Vote> vList, long uid, boolean canTouchAvatar) {
		this(context, vList,uid);
		mCanTouchAvatar = canTouchAvatar;
	}

	@Override
	public int getCount() {
		return mVoteList == null ? 0 : mVoteList.size();
	}

	@Override
	public Object getItem(int position) {
		return mVoteList == null ? null : mVoteList.get(position);
	}

	/**
	 * Ids are positions, so they shift when a row is removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			v = LayoutInflater.from(mContext).inflate(R.layout.activity_vote_item, null);
			mViewHolder = new VoteViewHolder(v);
			v.setTag(mViewHolder);
		} else {
			mViewHolder = (VoteViewHolder) v.getTag();
		}

		// Uid of the signed-in user, or 0 when no one is signed in. All owner checks below compare
		// the sender's uid with this value.
		final long uid = (AppService.getInstance().getCurrentUser() == null ? 0 : AppService.getInstance().getCurrentUser().uid);
		
		final Vote vote = mVoteList.get(position);
		
		if (null != vote) {
			// Only the first row loses its top view, and only when avatars are not touchable.
			// Every other row sets VISIBLE again, so a recycled view does not keep GONE.
			if(!mCanTouchAvatar && position == 0){
				mViewHolder.mViewTop.setVisibility(View.GONE);
			}else{
				mViewHolder.mViewTop.setVisibility(View.VISIBLE);
			}
			
			String iconUrl = AttachHelper.getMmlogoUrl(vote.sender.icon);
			ImageManager.displayImage(iconUrl, mViewHolder.mIcon, R.drawable.default_avatar,
					R.drawable.default_avatar);

			if(mCanTouchAvatar){
				mViewHolder.mIcon.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(mContext, MyHomePageActivity.class);
						intent.putExtra("EXTRA_DATA_UID", vote.sender.uid);
						mContext.startActivity(intent);
					}
				});
			}
			
			mViewHolder.mTitle.setText(vote.title);
			
			if(vote.isTopmost) {
				mViewHolder.mTopmost.setVisibility(View.VISIBLE);
			} else {
				mViewHolder.mTopmost.setVisibility(View.INVISIBLE);
			}
			
			mViewHolder.mParticipateCount.setText(mContext.getString(R.string.activity_ask_participate, vote.participateCount));
			
			// Delete is offered only on the user's own votes, and only when avatars are touchable.
			if(vote.sender.uid == uid && mCanTouchAvatar){
				mViewHolder.mDelete.setVisibility(View.VISIBLE);
				mViewHolder.mDelete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog has a single OK entry, so choosing index 0 confirms the
						// deletion.
						List<String> strList = new ArrayList<String>();
						strList.add(Resource.getResourceString(R.string.alert_dialog_ok));
						
						if(mActivity == null || mActivity.isFinishing())
						{
							return;
						}
						
						SelectDialog dialog = new SelectDialog(mActivity,
								R.style.transparentFrameWindowStyle,
								new SelectDialog.SelectDialogListener() {
									@Override
									public void onItemClick(AdapterView<?> adapterView, View v, int which, long id) {
										if(which == 0)
										{
											// The delete request has no callback. The row is
											// removed locally and redrawn right away, whatever the
											// server answers. position is the index captured when
											// this row was bound.
											AppService.getInstance().deleteVoteAsync(vote.id, null);
											mVoteList.remove(position);
											VoteItemAdapter.this.notifyDataSetChanged();
											
											Intent broadIntent = new Intent();
											broadIntent.setAction("com.ixrorex.shouxiner.action.ACTION_MSG_CREATE_TOPIC");
											broadIntent.putExtra("CircleType", 3);
											BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(broadIntent);
										}
									}
						}, strList);
						dialog.show();
					}
				});
			}else
			{
				// INVISIBLE keeps the button's space, so the row layout matches rows that do show
				// delete.
				mViewHolder.mDelete.setVisibility(View.INVISIBLE);
			}
			
			// The answer button needs an explanation, at least one option, and an option flagged
			// isDeliver. The first flagged option's index becomes a letter: 0 gives A through 3
			// gives D, and any higher index gives an empty string.
			if(vote.answer == null || TextUtils.isEmpty(vote.answer) || vote.options == null || vote.options.size() <= 0)
			{
				mViewHolder.mAnswer.setVisibility(View.GONE);
			}else
			{
				List<Vote.Option> list = vote.options;
				// i is declared outside the loop so the check after it can tell the loop ran to
				// the end. For example, with 3 options and none flagged, i ends at 3 and the
				// button is hidden.
				int i = 0;
				for(i=0; i<list.size(); ++i)
				{
					if(list.get(i).isDeliver)
					{
						mViewHolder.mAnswer.setVisibility(View.VISIBLE);
						
						final int index = i;
						mViewHolder.mAnswer.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								String option = "";
								switch(index)
								{
								case 0:
									option = "A";
									break;
								case 1:
									option = "B";
									break;
								case 2:
									option = "C";
									break;
								case 3:
									option = "D";
									break;
								}
								showDialog(option, vote.answer);
							}
						});
						
						break;
					}
				}
				if(i >= list.size())
				{
					mViewHolder.mAnswer.setVisibility(View.GONE);
					
				}
			}
			
			// Counts pass through humanNumber before going into the formatted button labels.
			String commentCount = TextUtil.humanNumber(vote.commentCount);
			mViewHolder.mComment.setText(mContext.getString(R.string.activity_ask_comment, commentCount));
			mViewHolder.mComment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					//快速点击屏蔽
					if(DeviceHelper.isFastDoubleClick())
						return;
					
					// Records this row so that deleteItem or updateItemData can act on it after
					// details open with request code 2. This button passes true for
					// EXTRA_DATA_COMMENT.
					deletePosition = position;
					
					Intent intent = new Intent(mContext, VoteDetailsActivity.class);
					intent.putExtra("EXTRA_DATA_VOTEID", vote.id);
					intent.putExtra("EXTRA_DATA_COMMENT", true);
					mActivity.startActivityForResult(intent, 2);
				}
			});
			
			String followCount = TextUtil.humanNumber(vote.followCount);
			mViewHolder.mFollow.setText(mContext.getString(R.string.activity_ask_follow, followCount));
			mViewHolder.mFollow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					//快速点击屏蔽
					if(DeviceHelper.isFastDoubleClick())
						return;
					
					// Following one's own vote, or following it a second time, shows a toast and
					// sends no request.
					if(vote.sender.uid == uid){
				    	Toast.makeText(mContext, mContext.getString(R.string.activity_ask_cannot_follow), Toast.LENGTH_SHORT).show();
				    }else if(vote.isFollowed){
				    	Toast.makeText(mContext, mContext.getString(R.string.activity_ask_is_followed), Toast.LENGTH_SHORT).show();
				    }else{
				    	followVote(vote);
				    }
				}
			});
			
			String forwardCount = TextUtil.humanNumber(vote.forwardCount);
			mViewHolder.mForward.setText(mContext.getString(R.string.activity_ask_forward, forwardCount));
			mViewHolder.mForward.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//快速点击屏蔽
					if(DeviceHelper.isFastDoubleClick())
						return;
					
					// Forwarding needs a last selected group whose memberType is nonzero. One's
					// own votes cannot be forwarded. Otherwise the row is recorded and
					// ForwardAskActivity starts with request code 0.
					Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
					if(group != null&&group.memberType !=0){
						if(vote.sender.uid == uid){
							Toast.makeText(mContext, mContext.getString(R.string.activity_ask_cannot_forward), Toast.LENGTH_SHORT).show();
						}else{
							updatePosition = position;
							
							Intent intent = new Intent(mActivity, ForwardAskActivity.class);
							intent.putExtra("ask_id", vote.id);
							intent.putExtra("ask_title", vote.title);
							intent.putExtra("ask_type", 1);
							mActivity.startActivityForResult(intent, 0);
						}
					}else{
						Toast.makeText(mActivity, mActivity.getString(R.string.activity_ask_forward_cant), Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			// A new ImageGridAdapter is built on each bind. Rows without attachments hide the
			// grid, so a recycled row does not show the previous vote's images.
			if (null == vote.attachs || vote.attachs.size() == 0) {
				mViewHolder.mImage.setVisibility(View.GONE);

			} else {
				mViewHolder.mImage.setVisibility(View.VISIBLE);
				ImageGridAdapter adapter = new ImageGridAdapter(mContext, vote.attachs);
				mViewHolder.mImage.setAdapter(adapter);
				// The listener returns false for touches outside any cell.
				mViewHolder.mImage.setOnTouchInvalidPositionListener(new OnTouchInvalidPositionListener() {
					
					@Override
					public boolean onTouchInvalidPosition(int motionEvent) {
						return false;
					}
				});
			}
			
			// A fresh VoteInfo is built on each bind from the vote's id and its shared options
			// list. The listener gets the current holder, this info, the vote and this adapter.
			Attach.VoteInfo mVoteInfo = new Attach.VoteInfo();
			mVoteInfo.voteId = vote.id;
			mVoteInfo.options = vote.options;
			mViewHolder.mVoteView.initView(mVoteInfo, 2);
			mViewHolder.mVoteView.setVoteItemOnClickListenter(new PlazaVoteItemOnClickListenter(mViewHolder,mVoteInfo,vote,this,mContext));
			
			// Top padding is always hidden in this list.
			mViewHolder.mTopPadding.setVisibility(View.GONE);
			
			// Tapping the row body opens the same details screen as the comment button, but with
			// EXTRA_DATA_COMMENT false. It also records the row in deletePosition.
			mViewHolder.mItemClick.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					//快速点击屏蔽
					if(DeviceHelper.isFastDoubleClick())
						return;
					
					deletePosition = position;
					
					Intent intent = new Intent(mContext, VoteDetailsActivity.class);
					intent.putExtra("EXTRA_DATA_VOTEID", vote.id);
					intent.putExtra("EXTRA_DATA_COMMENT", false);
					mActivity.startActivityForResult(intent, 2);
				}
			});
		}
		
		return v;
	}

	/**
	 * Caches the single image view of a grid cell and throws if the layout lacks it.
	 */
	class ImageGridViewHolder {

		ImageView mImageView;

		public ImageGridViewHolder(View v) {
			mImageView = (ImageView) v.findViewById(R.id.imageOne);
			if (mImageView == null) {
				throw new NullPointerException("R.id.imageOnt is null");
			}
		}
	}

	/**
	 * Shows a vote's attachment thumbnails in the grid. Tapping one opens ImagesActivity with
	 * every image and the tapped index.
	 */
	class ImageGridAdapter extends BaseAdapter {

		private List<String> mImageList;
		private Context mContext;
		private ImageGridViewHolder mViewHolder;

		public ImageGridAdapter(Context context, List<String> imageList) {
			this.mContext = context;
			this.mImageList = imageList;
		}

		@Override
		public int getCount() {
			return mImageList == null ? 0 : mImageList.size();
		}

		@Override
		public Object getItem(int position) {
			return (mImageList == null ? null : mImageList.get(position));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = LayoutInflater.from(mContext).inflate(R.layout.activity_ask_image_item, parent, false);
				// The holder constructor throws when imageOne is missing. That case is caught here
				// and null is returned instead of a view.
				try {
					mViewHolder = new ImageGridViewHolder(v);
					v.setTag(mViewHolder);
				} catch (NullPointerException e) {
					return null;
				}

			} else {
				mViewHolder = (ImageGridViewHolder) v.getTag();
			}

			String url = AttachHelper.getMlogoUrl(mImageList.get(position));

			ImageManager.displayImage(url, mViewHolder.mImageView, R.drawable.image_default, R.drawable.image_error);

			mViewHolder.mImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The list is copied into an ArrayList because putStringArrayListExtra takes
					// only an ArrayList.
					ArrayList<String> imageList = new ArrayList<String>();
					imageList.addAll(mImageList);
					Intent intent = new Intent(mContext, ImagesActivity.class);
					intent.putStringArrayListExtra("extra_images", imageList);
					intent.putExtra("image_index", position);
					mContext.startActivity(intent);
				}
			});
			return v;
		}

	}

	/**
	 * Sends the follow request. A resultCode of 0 marks the vote followed, adds one to followCount
	 * and redraws. Any other code shows the server's message. Both paths then reach
	 * super.onComplete.
	 */
	private void followVote(final Vote vote)
	{
		AsyncCallbackWrapper<ApiResult> callback = new AsyncCallbackWrapper<ApiResult>() {
			
			@Override
			public void onComplete(ApiResult result) {
				if(result.resultCode == 0)
				{
					Toast.makeText(mContext, mContext.getString(R.string.activity_ask_follow_success), Toast.LENGTH_SHORT).show();
					vote.isFollowed = true;
					++vote.followCount;
					
					notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(mContext, result.resultMsg, Toast.LENGTH_SHORT).show();
				}
				
				super.onComplete(result);
			}
		};
		AppService.getInstance().followVoteAsync(vote.id, callback);
	}
	
	/**
	 * Shows the chosen answer and its explanation. For example, showDialog("B", text) fills the
	 * choose string with B and puts text below it. The button only dismisses the dialog.
	 */
	private void showDialog(String answer, String explain) {
		final ShowAnswerDialog dialog = new ShowAnswerDialog(mActivity);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.setTitle(R.string.activity_ask_answer_title);
		dialog.setMsg1(mActivity.getString(R.string.activity_ask_answer_choose, answer));
		dialog.setMsg2(explain);
		dialog.setButtonText(R.string.activity_ask_answer_sure);
		dialog.setButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Refreshes one listed vote from the server. A null result or null data returns before
	 * super.onComplete. Only the counts, options and follow and forward flags are copied, so the
	 * title, sender and attachments keep their old values.
	 */
	private void getVoteDetailsById(final long voteId)
	{
		AsyncCallbackWrapper<ApiDataResult<Vote>> callback = new AsyncCallbackWrapper<ApiDataResult<Vote>>() {
			
			@Override
			public void onComplete(ApiDataResult<Vote> result) {
				if(result == null || result.data == null)
				{
					return;
				}
				
				Vote tempVote = result.data;
				// The row is looked up by the requested vote id when the reply arrives. If it is
				// no longer listed, nothing is changed.
				Vote vote = null;
				for(Vote item : mVoteList)
				{
					if(item != null && item.id == voteId)
					{
						vote = item;
						break;
					}
				}
				if(vote == null)
				{
					return;
				}
				vote.followCount = tempVote.followCount;
				vote.commentCount = tempVote.commentCount;
				vote.forwardCount = tempVote.forwardCount;
				vote.participateCount = tempVote.participateCount;
				vote.options = tempVote.options;
				vote.isFollowed = tempVote.isFollowed;
				vote.isForwarded = tempVote.isForwarded;
				
				// The redraw lets the list show the copied counts and options.
				VoteItemAdapter.this.notifyDataSetChanged();
				
				super.onComplete(result);
			}
		};
		
		AppService.getInstance().getVoteDetailsAsync(voteId, callback);
	}
}

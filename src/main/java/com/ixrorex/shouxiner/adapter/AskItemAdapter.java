/*
 * Binds a list of Vote records to list rows and gives each vote's attached images a nested grid
 * adapter. getView fills a reused VoteViewHolder and wires click handlers that open the detail,
 * profile, forward and image screens, or call AppService to follow or delete. Row and comment
 * clicks store the tapped row in deletePosition, and forward clicks store it in updatePosition.
 * The host activity later calls deleteItem, updateItem or updateItemData, which act on the stored
 * row. The asynchronous replies in followVote and getVoteDatailsById patch Vote objects in place
 * and then call notifyDataSetChanged.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratix.shouxinparent.R;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.DeviceHelper;
import com.ixrorex.common.Resource;
import com.ixrorex.common.view.SelectDialog;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.activity.AskActivity;
import com.ixrorex.shouxiner.activity.ForwardVoteActivity;
import com.ixrorex.shouxiner.activity.ImagesActivity;
import com.ixrorex.shouxiner.activity.MyHomePageActivity;
import com.ixrorex.shouxiner.activity.VoteDetailsActivity;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.listenter.PlazaVoteItemOnClickListenter;
import com.ixrorex.shouxiner.model.Attach;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.module.ask.model.Vote;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.view.RoundImageView;
import com.ixrorex.shouxiner.view.ShowAnswerDialog;
import com.ixrorex.shouxiner.view.VoteView;

import java.util.ArrayList;
import java.util.List;

public class AskItemAdapter extends BaseAdapter {
	private List<Vote> mVoteList = null;
	private Context mContext = null;
	private Activity mActivity = null;
	/**
	 * Reassigned on every getView call, so it always holds the holder of the row bound most
	 * recently; the vote-option listener receives the value it has at that moment.
	 */
	private VoteViewHolder mViewHolder = null;
	/**
	 * Written by the comment button and whole-row clicks, and read later by deleteItem and
	 * updateItemData; it starts at 0, so those calls target the first row until a click sets it.
	 */
	private int deletePosition = 0;
	/**
	 * Written only by a forward click that opens ForwardVoteActivity, and read by updateItem.
	 */
	private int updatePosition = 0;
	/**
	 * Expected total number of votes; together with mShouldCheckLast it decides whether the last
	 * row shows its end marker.
	 */
	private int mExpectationMax = 0;
	private boolean mShouldCheckLast = false;
	private long mUid;

	/**
	 * The activity is both the context for inflating and the caller of startActivityForResult; a
	 * null list is replaced by an empty one so getCount starts at 0.
	 */
	public AskItemAdapter(Activity activity, List<Vote> list, long uid, int max) {
		mContext = activity;
		mActivity = activity;
		mVoteList = (list == null ? new ArrayList<Vote>() : list);
		mUid = uid;
		mExpectationMax = max;
	}
	
	public void setMax(int max) {
		mExpectationMax = max;
	}

	/**
	 * A null argument keeps the current list but still turns off the last-row check; this method
	 * does not call notifyDataSetChanged itself.
	 */
	public void setData(List<Vote> dataList) {
		if (dataList != null) {
			mVoteList = dataList;
		}
		mShouldCheckLast = false;
	}

	/**
	 * Adds into the list object given to the constructor or to setData, so the caller's list grows
	 * as well.
	 */
	public void appendData(List<Vote> dataList) {
		if (mVoteList != null) {
			mVoteList.addAll(dataList);
		}
	}
	
	public void shouldCheck(boolean should) {
		mShouldCheckLast = should;
	}

	/**
	 * Removes the row recorded by the last comment or row click; an empty list is left unchanged.
	 */
	public void deleteItem() {
		if (mVoteList != null && mVoteList.size() != 0) {
			mVoteList.remove(deletePosition);
		}
	}

	/**
	 * Applies a successful forward locally by setting the flag and adding one to the count of the
	 * row recorded at the forward click, without asking the server.
	 */
	public void updateItem() {
		if (mVoteList != null && mVoteList.size() != 0) {
			Vote vote = mVoteList.get(updatePosition);
			vote.isForwarded = true;
			vote.forwardCount++;
		}
	}

	/**
	 * Starts a server fetch for the vote at deletePosition; the row is updated only when the
	 * asynchronous reply arrives.
	 */
	public void updateItemData() {
		if (mVoteList != null && mVoteList.size() != 0) {
			getVoteDatailsById(mVoteList.get(deletePosition).id);
		}
	}

	@Override
	public int getCount() {
		return (mVoteList == null ? 0 : mVoteList.size());
	}

	@Override
	public Object getItem(int position) {
		return (mVoteList == null ? null : mVoteList.get(position));
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id stays tied to a row only until the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row brings its holder in the tag, which avoids repeating the view lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_ask_item, null);
			mViewHolder = new VoteViewHolder(convertView);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (VoteViewHolder) convertView.getTag();
		}
		// For a null entry, everything below is skipped and the recycled view keeps what it showed
		// before.
		final Vote vote = mVoteList.get(position);
		if (vote != null) {
			// The default avatar serves both as the loading placeholder and as the image shown on
			// failure.
			ImageManager.displayImage(vote.sender.icon, mViewHolder.mIcon, 
					R.drawable.default_avatar, R.drawable.default_avatar);
			mViewHolder.mIcon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, MyHomePageActivity.class);
					intent.putExtra("EXTRA_DATA_UID", vote.sender.uid);
					mContext.startActivity(intent);
				}
			});
			mViewHolder.mTitle.setText(vote.title);
			// INVISIBLE rather than GONE keeps the badge's space, so titles line up whether or not
			// a vote is pinned.
			if (vote.isTopmost) {
				mViewHolder.mTopmost.setVisibility(View.VISIBLE);
			} else {
				mViewHolder.mTopmost.setVisibility(View.INVISIBLE);
			}
			mViewHolder.mParticipateCount.setText(mContext.getString(R.string.activity_ask_participate, vote.participateCount));
			
			// Only the sender of a vote sees the delete control; for other votes it is hidden but
			// keeps its space.
			if (vote.sender.uid == mUid) {
				mViewHolder.mDelete.setVisibility(View.VISIBLE);
				mViewHolder.mDelete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog has a single entry, so choice 0 is the only confirmation.
						List<String> names = new ArrayList<String>();
						names.add(Resource
								.getResourceString(R.string.alert_dialog_ok));

						SelectDialog dialog = new SelectDialog(mActivity,
								R.style.transparentFrameWindowStyle,
								new SelectDialog.SelectDialogListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int choice, long id) {
										switch (choice) {
										case 0:
											// The delete request has no callback and the row is
											// removed at once without waiting for a result;
											// position is the one captured when the row was bound.
											AppService.getInstance()
													.deleteVoteAsync(vote.id,null);
											mVoteList.remove(position);
											notifyDataSetChanged();
											Intent intent = new Intent();
											// A local broadcast with this action lets other
											// screens know the topic list changed.
											intent.setAction("com.ixrorex.shouxiner.action.ACTION_MSG_CREATE_TOPIC");
											BroadcastUtil
												.getLocalBroadcastInstance()
												.sendBroadcast(intent);
											break;
										default:
											break;
										}
									}
								}, names);

						dialog.show();

					}
				});
			} else {
				mViewHolder.mDelete.setVisibility(View.INVISIBLE);
			}
			
			// The answer button is shown only when the vote has answer text and at least one
			// option.
			if (vote.answer == null  || TextUtils.isEmpty(vote.answer) || vote.options == null || vote.options.size() <= 0) {
				mViewHolder.mAnswer.setVisibility(View.GONE);
			} else {
				List<Vote.Option> options = vote.options;
				int i = 0;
				// Finds the first option flagged isDeliver; break leaves i below the size, but if
				// no option matches, i ends equal to the size and the button is hidden below.
				for (i = 0; i < options.size(); i++) {
					if (options.get(i).isDeliver) {
						final int index = i;
						// 展示答案
						mViewHolder.mAnswer.setVisibility(View.VISIBLE);
						mViewHolder.mAnswer.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								String opt = "";
								// Maps the option index to a letter, for example index 2 to "C";
								// an index of 4 or more leaves opt empty.
								switch (index) {
								case 0:
									opt = "A";
									break;
								case 1:
									opt = "B";
									break;
								case 2:
									opt = "C";
									break;
								case 3:
									opt = "D";
									break;
								default:
									break;
								}
								showDialog(opt, vote.answer);
							}
						});
						break;
					}
				}
				if (i >= options.size()) {
					mViewHolder.mAnswer.setVisibility(View.GONE);
				}
			}
			
			String comment;
			// Counts above 99 are capped for display: 150 shows as "99+" and 42 as "42".
			if (vote.commentCount > 99) {
				comment = "99+";
			} else {
				comment = String.valueOf(vote.commentCount);
			}
			mViewHolder.mComment.setText(mContext.getString(R.string.activity_ask_comment, comment));
			mViewHolder.mComment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ignores a second tap arriving too soon, so the details screen is not started
					// twice.
					if (DeviceHelper.isFastDoubleClick()) {
						return;
					}
					// Records the row so that, when details returns with request code 2, the host
					// can call updateItemData or deleteItem for it; EXTRA_DATA_COMMENT true marks
					// entry through the comment button.
					deletePosition = position;
					Intent intent = new Intent(mContext,
							VoteDetailsActivity.class);
					intent.putExtra("EXTRA_DATA_VOTEID",
							vote.id);
					intent.putExtra("EXTRA_DATA_COMMENT",
							true);
					mActivity.startActivityForResult(intent, 2);
				}
			});
			String follow;
			if (vote.followCount > 99) {
				follow = "99+";
			} else {
				follow = String.valueOf(vote.followCount);
			}
			mViewHolder.mFollow.setText(mContext.getString(R.string.activity_ask_follow, follow));
			mViewHolder.mFollow.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (DeviceHelper.isFastDoubleClick()) {
						return;
					}
					
					// A sender cannot follow their own vote, and a vote that is already followed
					// is rejected locally without a request.
					if (vote.sender.uid == mUid) {
						Toast.makeText(mContext, mContext.getString(R.string.activity_ask_cannot_follow), Toast.LENGTH_SHORT).show();
					} else if (vote.isFollowed) {
						Toast.makeText(mContext, mContext.getString(R.string.activity_ask_is_followed), Toast.LENGTH_SHORT).show();
					} else {
						followVote(vote);
					}
				}
			});
			String forward;
			if (vote.forwardCount > 99) {
				forward = "99+";
			} else {
				forward = String.valueOf(vote.forwardCount);
			}
			mViewHolder.mForward.setText(mContext.getString(R.string.activity_ask_forward, forward));
			mViewHolder.mForward.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (DeviceHelper.isFastDoubleClick()) {
						return;
					}
					
					// Forwarding requires a last selected group whose memberType is not 0, and a
					// vote not sent by the current user; it is checked in that order, so the group
					// message wins.
					Group group = RuntimeConfig.getInstance()
							.getLastSelectedGroup();
					if (group == null || group.memberType == 0) {
						Toast.makeText(
								mActivity,
								mActivity
										.getString(R.string.activity_ask_forward_cant),
								Toast.LENGTH_SHORT).show();
					} else if (vote.sender.uid == mUid) {
						Toast.makeText(mContext, mContext.getString(R.string.activity_ask_cannot_forward), Toast.LENGTH_SHORT).show();
					} else {
						// Stored so updateItem can bump this row when ForwardVoteActivity returns
						// with request code 0.
						updatePosition = position;
						Intent intent = new Intent(mActivity, ForwardVoteActivity.class);
						intent.putExtra("vote_id", vote.id);
						intent.putExtra("vote_title", vote.title);
						mActivity.startActivityForResult(intent, 0);
					}
				}
			});
			// The image grid is hidden for votes without attachments; otherwise a new grid adapter
			// is built on each bind.
			if (vote.attachs == null || vote.attachs.size() == 0) {
				mViewHolder.mImage.setVisibility(View.GONE);
			} else {
				mViewHolder.mImage.setVisibility(View.VISIBLE);
				ImageGridAdapter imageGridAdapter = new ImageGridAdapter(mContext, vote.attachs);
				mViewHolder.mImage.setAdapter(imageGridAdapter);
			}
			// Vote options are shared with the VoteView through VoteInfo, so the option listener
			// works on the same option list as the bound vote.
			Attach.VoteInfo voteInfo = new Attach.VoteInfo();
			voteInfo.voteId = vote.id;
			voteInfo.options = vote.options;
			mViewHolder.mVoteView.initView(voteInfo, 2);
			mViewHolder.mVoteView.setVoteItemOnClickListenter(new PlazaVoteItemOnClickListenter(mViewHolder, voteInfo, vote, this, mContext));
			// The end marker appears only when checking is on, this is the last row and fewer
			// votes are loaded than expected; with a maximum of 20 and 12 loaded, row 11 shows it,
			// but with 20 loaded it stays hidden.
			if (mShouldCheckLast && position == mVoteList.size() - 1 && mVoteList.size() < mExpectationMax) {
				mViewHolder.mLastItem.setVisibility(View.VISIBLE);
			} else {
				mViewHolder.mLastItem.setVisibility(View.GONE);
			}
			// The extra top spacing applies only to the first row, and only when the adapter is
			// hosted by AskActivity.
			if (mActivity instanceof AskActivity && position == 0) {
				mViewHolder.mTopPadding.setVisibility(View.VISIBLE);
			} else {
				mViewHolder.mTopPadding.setVisibility(View.GONE);
			}
			mViewHolder.mItemClick.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same double-tap guard as the comment button; EXTRA_DATA_COMMENT false marks
					// entry through the row itself.
					if (DeviceHelper.isFastDoubleClick()) {
						return;
					}
					
					deletePosition = position;
					Intent intent = new Intent(mContext,
							VoteDetailsActivity.class);
					intent.putExtra("EXTRA_DATA_VOTEID",
							vote.id);
					intent.putExtra("EXTRA_DATA_COMMENT",
							false);
					mActivity.startActivityForResult(intent, 2);
				}
			});
		}
		return convertView;
	}
	
	/**
	 * On resultCode 0 the vote is marked followed and its count raised locally before redrawing;
	 * any other code shows the server's message. super.onComplete runs in both cases.
	 */
	private void followVote(final Vote vote) {
		AppService.getInstance().followVoteAsync(vote.id, new AsyncCallbackWrapper<ApiResult>() {

			@Override
			public void onComplete(ApiResult result) {
				if (result.resultCode == 0) {
					Toast.makeText(mContext, mContext.getString(R.string.activity_ask_follow_success), Toast.LENGTH_SHORT).show();
					vote.isFollowed = true;
					vote.followCount++;
					notifyDataSetChanged();
				} else {
					Toast.makeText(mContext, result.resultMsg, Toast.LENGTH_SHORT).show();
				}
				super.onComplete(result);
			}
			
		});
	}
	
	/**
	 * The setters run after show(); opt is placed into the choose string, and the single button
	 * only closes the dialog.
	 */
	private void showDialog(String opt, String answer) {
		final ShowAnswerDialog dialog = new ShowAnswerDialog(mActivity);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.setTitle(R.string.activity_ask_answer_title);
		dialog.setMsg1(mActivity.getString(R.string.activity_ask_answer_choose, opt));
		dialog.setMsg2(answer);
		dialog.setButtonText(R.string.activity_ask_answer_sure);
		dialog.setButtonListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * Looks up every row view once and throws a NullPointerException naming the missing id, so a
	 * layout lacking any view fails as soon as the row is inflated.
	 */
	public class VoteViewHolder {
		public RoundImageView mIcon = null;
		public TextView mTitle = null;
		public ImageView mTopmost = null;
		public TextView mParticipateCount = null;
		public Button mComment = null;
		public Button mFollow = null;
		public Button mForward = null;
		public GridView mImage = null;
		public VoteView mVoteView = null;
		public TextView mAnswer = null;
		public TextView mDelete = null;
		public TextView mLastItem = null;
		public LinearLayout mItemClick = null;
		public View mTopPadding = null;

		public VoteViewHolder(View view) {
			mIcon = (RoundImageView) view.findViewById(R.id.HeadView);
			mTitle = (TextView) view.findViewById(R.id.title);
			mTopmost = (ImageView) view.findViewById(R.id.topmost);
			mParticipateCount = (TextView) view
					.findViewById(R.id.participate_count);
			mComment = (Button) view.findViewById(R.id.comment);
			mFollow = (Button) view.findViewById(R.id.follow);
			mForward = (Button) view.findViewById(R.id.forward);
			mImage = (GridView) view.findViewById(R.id.image_list);
			mVoteView = (VoteView) view.findViewById(R.id.vote_view);
			mAnswer = (TextView) view.findViewById(R.id.answer);
			mDelete = (TextView) view.findViewById(R.id.delete);
			mLastItem = (TextView) view.findViewById(R.id.last_item);
			mItemClick = (LinearLayout) view.findViewById(R.id.itemclick);
			mTopPadding = view.findViewById(R.id.toppadding);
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
				throw new NullPointerException("R.id.forward is null");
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
			if (mLastItem == null) {
				throw new NullPointerException("R.id.last_item is null");
			}
			if (mItemClick == null) {
				throw new NullPointerException("R.id.itemclick is null");
			}
			if (mTopPadding == null) {
				throw new NullPointerException("R.id.toppading is null");
			}
		}
	}

	// imagegridview
	class ImageGridAdapter extends BaseAdapter {
		/**
		 * Shared by all cells of one grid and reassigned in each getView call.
		 */
		private ImageGridViewHolder mViewHolder;
		private Context mContext;
		private List<String> mImageList;

		public ImageGridAdapter(Context context, List<String> imageList) {
			mContext = context;
			mImageList = imageList;
		}

		@Override
		public int getCount() {
			return (mImageList == null ? 0 : mImageList.size());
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				// Inflating with the parent but without attaching gives the cell the grid's layout
				// parameters.
				view = LayoutInflater.from(mContext).inflate(
						R.layout.activity_ask_image_item, parent, false);
				// If the image view is missing, the holder constructor throws, and getView returns
				// null instead of a cell.
				try {
					mViewHolder = new ImageGridViewHolder(view);
					view.setTag(mViewHolder);
				} catch (NullPointerException e) {
					return null;
				}
			} else {
				mViewHolder = (ImageGridViewHolder) view.getTag();
			}

			// Shows the image at the address AttachHelper derives from the attachment string, with
			// separate drawables for loading and for failure.
			ImageManager.displayImage(
					AttachHelper.getMlogoUrl(mImageList.get(position)),
					mViewHolder.mImageView, R.drawable.image_default,
					R.drawable.image_error);

			mViewHolder.mImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The list is copied into an ArrayList because putStringArrayListExtra
					// requires one; image_index tells the viewer which image to open first.
					ArrayList<String> imageList = new ArrayList<String>();
					imageList.addAll(mImageList);
					Intent intent = new Intent(mContext, ImagesActivity.class);
					intent.putStringArrayListExtra("extra_images",
							imageList);
					intent.putExtra("image_index", position);
					mContext.startActivity(intent);
				}
			});
			return view;
		}
	}

	/**
	 * Holds the single image view of a grid cell and throws when the layout lacks it.
	 */
	class ImageGridViewHolder {
		ImageView mImageView;

		public ImageGridViewHolder(View view) {
			mImageView = (ImageView) view.findViewById(R.id.imageOne);
			if (mImageView == null) {
				throw new NullPointerException("R.id.imageOnt is null");
			}

		}
	}

	/**
	 * Fetches one vote from the server and copies its counters and options into the matching row.
	 */
	private void getVoteDatailsById(final long vid) {
		AppService.getInstance().getVoteDetailsAsync(vid, new AsyncCallbackWrapper<ApiDataResult<Vote>>() {

			@Override
			public void onComplete(ApiDataResult<Vote> result) {
				if (result != null && result.data != null) {
					Vote vote = result.data;
					// The row is looked up by the requested vote id when the reply arrives, so
					// rows opened or removed meanwhile do not change which vote is refreshed.
					Vote originVote = null;
					for (Vote item : mVoteList) {
						if (item != null && item.id == vid) {
							originVote = item;
							break;
						}
					}
					// Only the three counters, the participation count and the options are copied;
					// flags such as isFollowed and isForwarded keep their local values.
					if (originVote != null) {
						originVote.followCount = vote.followCount;
						originVote.commentCount = vote.commentCount;
						originVote.forwardCount = vote.forwardCount;
						originVote.participateCount = vote.participateCount;
						originVote.options = vote.options;
						notifyDataSetChanged();
					}
					super.onComplete(result);
				}
			}
		});

	}
}

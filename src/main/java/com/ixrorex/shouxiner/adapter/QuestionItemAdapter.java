/*
 * Binds a list of questions to ListView rows, each showing the sender's avatar, the title, a
 * pinned marker, the hot answer with colored names, picture attachments in a nested grid, and
 * buttons to answer, follow, forward or delete. Taps on a row or its answer and forward buttons
 * start other screens and save that row's position in mDeletePosition or mUpdatePosition, and
 * deleteItem, updateItem and updateItemData later act on the saved position. Follow and refresh
 * results arrive in async callbacks that change the Question objects in place and then call
 * notifyDataSetChanged. The flag set through setData switches every row between showing the hot
 * answer's agree count and showing the three action buttons.
 */
package com.ixrorex.shouxiner.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratix.shouxiner.R;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.DeviceHelper;
import com.ixrorex.common.Resource;
import com.ixrorex.common.view.SelectDialog;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.activity.ForwardAskActivity;
import com.ixrorex.shouxiner.activity.ImagesActivity;
import com.ixrorex.shouxiner.activity.MyHomePageActivity;
import com.ixrorex.shouxiner.activity.NewAskAnsComDetialActivity;
import com.ixrorex.shouxiner.activity.NewAskAnswerEditActivity;
import com.ixrorex.shouxiner.activity.QuestionDetailsActivity;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.module.ask.model.AskNewMessage;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.module.ask.model.Question;
import com.ixrorex.shouxiner.module.ask.model.QuestionAttachment;
import com.ixrorex.shouxiner.model.UserBase;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.view.NoScrollingGridView;
import com.ixrorex.shouxiner.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class QuestionItemAdapter extends BaseAdapter {
	/**
	 * setData stores the caller's list itself, not a copy, so appendData, deleteItem and the
	 * delete dialog change that same list.
	 */
	private List<Question> mQuestionList = null;
	private Context mContext = null;
	/**
	 * Same object as mContext, kept typed as Activity for startActivityForResult, isFinishing and
	 * dialogs.
	 */
	private Activity mActivity = null;
	/**
	 * Reassigned on every getView call; the click listeners capture the bound question and
	 * position instead of reading this field.
	 */
	private QuestionViewHolder mViewHolder = null;
	private long mUid;
	/**
	 * Saved by the row tap and the answer button; deleteItem removes and updateItemData refreshes
	 * the entry at this index. It starts at 0, so before any tap both act on the first entry.
	 */
	private int mDeletePosition = 0;
	/**
	 * Saved by the forward button; updateItem marks the entry at this index as forwarded.
	 */
	private int mUpdatePosition = 0;
	/**
	 * When true, rows show the hot answer's agree count, open the hot answer's detail screen on
	 * tap, show the current user's own answers under a fixed string, and hide the answer, follow
	 * and forward buttons.
	 */
	private boolean mShowAgreeCount = false;
	/**
	 * Set only by the constructor, so all rows agree: when false, avatar taps do nothing and the
	 * first row hides its top view.
	 */
	private boolean mCanTouchAvatar = true;
	/**
	 * Set while a voice answer of a row plays (OnAskVoiceClickListener).
	 */
	private boolean mIsPlaying = false;

	/**
	 * A null list is replaced by an empty one, so getView never sees a null list.
	 */
	public QuestionItemAdapter(Activity context, List<Question> list, long uid) {
		this.mContext = context;
		this.mActivity = context;
		this.mQuestionList = list == null? new ArrayList<Question>() : list;
		this.mUid = uid;
	}

	public QuestionItemAdapter(Activity context, List<Question> list, long uid, boolean avatarClick) {
		this(context, list, uid);
		mCanTouchAvatar = avatarClick;
	}

	/**
	 * A null list keeps the current one while the flag is still updated; nothing is redrawn until
	 * the caller calls notifyDataSetChanged.
	 */
	public void setData(List<Question> list, boolean showAgreeCount) {
		if (list != null) {
			this.mQuestionList = list; 
		}
		mShowAgreeCount = showAgreeCount;
	}

	public void setData(List<Question> list) {
		setData(list, false);
	}
	
	/**
	 * The list passed must not be null, since addAll throws NullPointerException on null; no
	 * redraw is triggered here.
	 */
	public void appendData(List<Question> list) {
		if (mQuestionList != null) {
			this.mQuestionList.addAll(list);
		}
	}

	/**
	 * mDeletePosition must still be a valid index of the list when this runs, or remove throws
	 * IndexOutOfBoundsException.
	 */
	public void deleteItem() {
		if (mQuestionList == null || mQuestionList.size() == 0) {
			return;
		}
		mQuestionList.remove(mDeletePosition);
	}

	/**
	 * Raises the count by one, for example 7 becomes 8 and shows as "8", while 99 becomes 100 and
	 * shows as "99+" in getView.
	 */
	public void updateItem() {
		if (mQuestionList == null || mQuestionList.size() == 0) {
			return;
		}
		Question question = mQuestionList.get(mUpdatePosition);
		question.isForward = true;
		question.forwardCount++;
	}

	/**
	 * The refresh is keyed by the question id, not the index, so the callback finds the right
	 * entry even if the list changes before the reply arrives.
	 */
	public void updateItemData() {
		if (mQuestionList == null || mQuestionList.size() == 0) {
			return;
		}
		getQuestionDetailsById(mQuestionList.get(mDeletePosition).id);
	}

	@Override
	public int getCount(){
		return mQuestionList == null ? 0 : mQuestionList.size();
	}

	@Override
	public Object getItem(int position) {
		return mQuestionList == null? null : mQuestionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when entries are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_question_item, null);
			mViewHolder = new QuestionViewHolder(convertView);
			convertView.setTag(mViewHolder);
		} else {	
			mViewHolder = (QuestionViewHolder) convertView.getTag();
		}
		// Without a logged-in user uid stays 0, and rows compare sender uids against 0.
		long uid = 0;
		if (AppService.getInstance().getCurrentUser() != null) {
			uid = AppService.getInstance().getCurrentUser().uid;
		}
		// Copy made final so the click listeners below can capture it.
		final long uidTmp = uid;
		final Question question = mQuestionList.get(position);
		if (question != null) {
			// Only the first row hides its top view, and only when avatar taps are off.
			if (!mCanTouchAvatar && position == 0) {
				mViewHolder.mViewTop.setVisibility(View.GONE);
			} else {
				mViewHolder.mViewTop.setVisibility(View.VISIBLE);
			}
			// The default avatar serves both while loading and on failure.
			ImageManager.displayImage(AttachHelper.getMmlogoUrl(((UserBase) question.sender).icon),
					mViewHolder.mIcon, R.drawable.default_avatar, R.drawable.default_avatar);
			if (mCanTouchAvatar) {
				mViewHolder.mIcon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(mContext, MyHomePageActivity.class);
						intent.putExtra("EXTRA_DATA_UID", ((UserBase) question.sender).uid);
						mContext.startActivity(intent);
					}
				});
			}
			mViewHolder.mTitle.setText(question.title);
			// INVISIBLE rather than GONE, so the marker's space stays and the row layout does not
			// shift.
			if (question.isTopmost) {
				mViewHolder.mTopmost.setVisibility(View.VISIBLE);
			} else {
				mViewHolder.mTopmost.setVisibility(View.INVISIBLE);
			}

			// A hot answer counts as present only when it and its author are non-null.
			if (mShowAgreeCount && question.hotAnswer != null && question.hotAnswer.sender != null) {
				mViewHolder.mAgreeCount.setVisibility(View.VISIBLE);
				mViewHolder.mAgreeCount.setText(mContext.getString(R.string.activity_ask_answer_agree_me,
						question.hotAnswer.agreeCount));
			} else {
				mViewHolder.mAgreeCount.setVisibility(View.GONE);
			}

			if (question.hotAnswer != null && question.hotAnswer.sender != null) {
				mViewHolder.mCommentLayout.setVisibility(View.VISIBLE);

				int colortxt = 0;
				String authorName = question.hotAnswer.sender.userName;
				// Swapping in the fixed string happens only in agree-count mode and only for
				// answers written by the current user.
				if (AppService.getInstance().getCurrentUser() != null
						&& ((UserBase)(question.hotAnswer.sender)).uid == uid && mShowAgreeCount) {
					authorName = mActivity.getString(R.string.child_info_activity_left_button_text);
				}
				// Color the user names and the fixed-length separator text between them
				if (question.hotAnswer.replyto == null || question.hotAnswer.replyto.uid == 0) {
					mViewHolder.mHotComment.setText(mContext.getString(R.string.activity_ask_question_answer,
							authorName, question.hotAnswer.content),
							TextView.BufferType.SPANNABLE);

					// The cast holds because the text was set with BufferType.SPANNABLE.
					Spannable span_hot = (Spannable) mViewHolder.mHotComment.getText();
					int len = authorName.length();
					colortxt = mActivity.getResources().getColor(R.color.gray_blue);
					span_hot.setSpan(new ForegroundColorSpan(colortxt), 0, len,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					colortxt = mActivity.getResources().getColor(R.color.gray3);
					span_hot.setSpan(new ForegroundColorSpan(colortxt), len, len + 5,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					// For author "Lee" and reply target "Ann" this yields gray_blue 0..3, gray3
					// 3..7, gray_blue 7..10 and gray3 10..11, assuming a four-character separator
					// between the names and one character after the second name.
					mViewHolder.mHotComment.setText(mContext.getString(R.string.activity_ask_question_answer_reply,
							authorName, question.hotAnswer.replyto.userName, question.hotAnswer.content),
							TextView.BufferType.SPANNABLE);

					Spannable span_hot = (Spannable) mViewHolder.mHotComment.getText();
					int len_user = authorName.length();
					int len_replyUserName = question.hotAnswer.replyto.userName.length();
					colortxt = mActivity.getResources().getColor(R.color.gray_blue);
					span_hot.setSpan(new ForegroundColorSpan(colortxt), 0,
							len_user, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					colortxt = mActivity.getResources().getColor(R.color.gray3);
					span_hot.setSpan(new ForegroundColorSpan(colortxt), len_user,
							len_user + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					colortxt = mActivity.getResources().getColor(R.color.gray_blue);
					int tmplen = len_user + 4;
					span_hot.setSpan(new ForegroundColorSpan(colortxt), tmplen,
							tmplen + len_replyUserName, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					colortxt = mActivity.getResources().getColor(R.color.gray3);
					tmplen += len_replyUserName;
					span_hot.setSpan(new ForegroundColorSpan(colortxt), tmplen,
							tmplen + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				// The hot answer listener is attached only in agree-count mode.
				if (mShowAgreeCount) {
					mViewHolder.mCommentLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							// Carries the question id and title plus the hot answer's id and
							// content for the detail screen.
							AskNewMessage askNewMessage = new AskNewMessage();
							askNewMessage.type = 2;
							askNewMessage.subType = 2;
							askNewMessage.id = question.id;
							askNewMessage.subId = question.hotAnswer.id;
							askNewMessage.title = question.title;
							askNewMessage.content = question.hotAnswer.content;
							NewAskAnsComDetialActivity.start(mContext, askNewMessage);
						}
					});
				}
			} else {
				mViewHolder.mCommentLayout.setVisibility(View.GONE);
			}

			// The delete link appears only on the current user's own questions; with no user, uid
			// 0 is compared instead.
			if (((UserBase) question.sender).uid == uid) {
				mViewHolder.mDelete.setVisibility(View.VISIBLE);
				mViewHolder.mDelete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog has a single option, so index 0 is the only choice that
						// deletes.
						List<String> tempString = new ArrayList<String>();
						tempString.add(Resource.getResourceString(R.string.alert_dialog_ok));
						// The dialog is skipped once the activity is finishing, since a window
						// cannot be shown for it then.
						if (mActivity != null && !mActivity.isFinishing()) {
							SelectDialog dialog = new SelectDialog(mActivity,
									R.style.transparentFrameWindowStyle,
									new SelectDialog.SelectDialogListener() {

										@Override
										public void onItemClick(AdapterView<?> adapter,
												View v, int position_i, long arg3) {
											switch (position_i) {
											case 0:
												// The server request gets no callback; the row is
												// removed locally at once, without waiting for the
												// result.
												AppService.getInstance().deleteQuestionAsync(question.id, null);

												// position was captured when this row was bound;
												// notifyDataSetChanged rebinds the rows so later
												// entries get their shifted positions.
												mQuestionList.remove(position);
												notifyDataSetChanged();

												Intent intent = new Intent();
												// Local broadcast so receivers in this app can react
												// to the removed question.
												intent.setAction("com.ixrorex.shouxiner.action.ACTION_MSG_CREATE_TOPIC");
												BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
												break;

											default:
												break;
											}
										}
									}, tempString);
							dialog.show();
						}
					}
				});
			} else {
				mViewHolder.mDelete.setVisibility(View.INVISIBLE);
			}

			if (mShowAgreeCount) {
				mViewHolder.mAnswer.setVisibility(View.INVISIBLE);
				mViewHolder.mFollow.setVisibility(View.INVISIBLE);
				mViewHolder.mForward.setVisibility(View.INVISIBLE);
			} else {
				mViewHolder.mAnswer.setVisibility(View.VISIBLE);
				mViewHolder.mFollow.setVisibility(View.VISIBLE);
				mViewHolder.mForward.setVisibility(View.VISIBLE);
				String answerCount = "";
				// Counts above 99 show as "99+": 120 shows "99+", 42 shows "42"; follow and
				// forward counts below use the same rule.
				if(question.answerCount > 99) {
					answerCount = "99+";
				} else {
					answerCount = question.answerCount + "";
				}
				mViewHolder.mAnswer.setText(mContext.getString(R.string.activity_ask_answer_btn, answerCount));
				mViewHolder.mAnswer.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// isFastDoubleClick filters repeated taps so one tap starts the screen
						// once.
						if(!DeviceHelper.isFastDoubleClick()){
							Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
							// Answering is refused when no group is selected or the group's
							// memberType is 0.
							if(group == null || group.memberType == 0){
								Toast.makeText(mContext,
										mContext.getString(R.string.activity_ask_reply_cant), Toast.LENGTH_SHORT).show();
							} else if (question != null && question.sender != null && ((UserBase) question.sender).uid == uidTmp) {
								Toast.makeText(mContext,
										mContext.getString(R.string.activity_ask_question_cant_answer_self), Toast.LENGTH_SHORT).show();
							} else if (mContext instanceof Activity) {
								// Saved so that updateItemData, run after the answer screen,
								// refreshes this row.
								mDeletePosition = position;
								NewAskAnswerEditActivity.start((Activity) mContext, question.id, question.title);
							}
						}
					}
				});

				String followCount = "";
				if(question.followCount > 99) {
					followCount = "99+";
				}else {
					followCount = question.followCount+"";
				}
				mViewHolder.mFollow.setText(mContext.getString(R.string.activity_ask_follow, followCount));
				mViewHolder.mFollow.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (!DeviceHelper.isFastDoubleClick()) {
							// followQuestion is called only for another user's question that is
							// not yet followed.
							if (((UserBase) question.sender).uid == uidTmp) {
								Toast.makeText(mContext, mContext.getString(R.string.activity_ask_question_cannot_follow), Toast.LENGTH_SHORT).show();
							} else if (question.isFollowed) {
								Toast.makeText(mContext, mContext.getString(R.string.activity_ask_is_followed), Toast.LENGTH_SHORT).show();
							} else {
								followQuestion(question);
							}
						}
					}
				});

				String forwardCount = "";
				if(question.forwardCount > 99) {
					forwardCount = "99+";
				}else {
					forwardCount = question.forwardCount + "";
				}
				mViewHolder.mForward.setText(mContext.getString(R.string.activity_ask_forward, forwardCount));
				mViewHolder.mForward.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (!DeviceHelper.isFastDoubleClick()) {
							Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
							if(group == null || group.memberType == 0){
								Toast.makeText(mActivity,
										mActivity.getString(R.string.activity_ask_forward_cant), Toast.LENGTH_SHORT).show();
							} else if (((UserBase) question.sender).uid == uidTmp) {
								Toast.makeText(mContext,
										mContext.getString(R.string.activity_ask_question_cannot_forward), Toast.LENGTH_SHORT).show();
							} else {
								// Saved for updateItem; the forward screen is started with request
								// code 0, the details screen with 2.
								mUpdatePosition = position;
								Intent intent = new Intent(mActivity, ForwardAskActivity.class);
								intent.putExtra("ask_id", question.id);
								intent.putExtra("ask_title", question.title);
								intent.putExtra("ask_type", 2);
								mActivity.startActivityForResult(intent, 0);
							}
						}
					}
				});
			}

			// Visibility depends on any attachment, not only images, so a question whose
			// attachments are all non-image shows an empty grid.
			if (question.attachs != null && question.attachs.size() != 0) {
				mViewHolder.mImage.setVisibility(View.VISIBLE);
				// A new grid adapter is built on every bind, so a recycled row never shows the
				// previous question's images.
				// The grid shows the picture attachments by url.
				List<String> imageUrls = new ArrayList<String>();
				for (QuestionAttachment attach : question.attachs) {
					if (attach.type == QuestionAttachment.TYPE_IMAGE) imageUrls.add(attach.url);
				}
				ImageGridAdapter imgaeadapter = new ImageGridAdapter(mContext, imageUrls);
				mViewHolder.mImage.setAdapter(imgaeadapter);
				mViewHolder.mImage.setOnTouchInvalidPositionListener(new NoScrollingGridView.OnTouchInvalidPositionListener() {

					@Override
					public boolean onTouchInvalidPosition(int motionEvent) {
						// Returns false for every touch that falls outside the grid's items.
						return false;
					}
				});
			} else {
				mViewHolder.mImage.setVisibility(View.GONE);
			}
			// The top padding is hidden on every row.
			mViewHolder.mTopPadding.setVisibility(View.GONE);
			mViewHolder.mItemClick.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!DeviceHelper.isFastDoubleClick()){
						// Saved so deleteItem or updateItemData, run after the details screen,
						// acts on this row.
						mDeletePosition = position;
						Intent intent = new Intent(mContext, QuestionDetailsActivity.class);
						intent.putExtra("EXTRA_DATA_QUESTIONID", question.id);
						intent.putExtra("EXTRA_DATA_COMMENT", false);
						mActivity.startActivityForResult(intent, 2);
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * 获取视区内的item: the row view of position, or a newly built one when it is off screen.
	 */
	public View getViewByPosition(int position, ListView listView) {
		// ListView positions count header views, so they are subtracted to get adapter indexes:
		// with 1 header and first visible position 3, the first visible item is adapter index 2.
		int headeViewCount = listView.getHeaderViewsCount();
		final int firstListItemPosition = listView.getFirstVisiblePosition() < headeViewCount ? 0
				: listView.getFirstVisiblePosition() - headeViewCount;
		// getChildCount counts every visible child, headers included.
		final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

		if (position < firstListItemPosition || position > lastListItemPosition) {
			// For an off-screen position, getView builds a new view with no convertView, and that
			// view is not attached to the list.
			return getView(position, null, listView);
		} else {
			final int childIndex = position - firstListItemPosition;
			// Headers still on screen occupy the first children.
			if (listView.getFirstVisiblePosition() < headeViewCount) {
				// Example: 2 headers and first visible position 1 give firstListItemPosition 0,
				// and one header is still a child, so adapter index 0 is child 1.
				return listView.getChildAt(childIndex + (headeViewCount - listView.getFirstVisiblePosition()));
			} else
				return listView.getChildAt(childIndex);
		}
	}

	public void onPlay() {
		mIsPlaying = true;
	}

	public void onFinish() {
		mIsPlaying = false;
	}

	/**
	 * Looks up each row's views once at inflation; a missing required view throws
	 * NullPointerException naming its id, so a layout mismatch surfaces when the row is created,
	 * not during binding. The two voice views are not checked and may be null.
	 */
	public class QuestionViewHolder {

		public View mViewTop = null;
		public RoundImageView mIcon = null;
		public TextView mTitle = null;
		public ImageView mTopmost = null;
		public TextView mAgreeCount = null;
		public Button mAnswer = null;
		public Button mFollow = null;
		public Button mForward = null;
		public NoScrollingGridView mImage = null;
		public RelativeLayout mCommentLayout = null;
		public TextView mHotComment = null;
		public TextView mDelete = null;
		public LinearLayout mItemClick = null;
		public View mTopPadding = null;
		public ImageView mVoiceAnswerIcon = null;
		public TextView mVoiceAnswerTime = null;

		public QuestionViewHolder(View v) {
			mViewTop = v.findViewById(R.id.view_top);
			mIcon = (RoundImageView) v.findViewById(R.id.HeadView);
			mTitle = (TextView) v.findViewById(R.id.title);
			mTopmost = (ImageView) v.findViewById(R.id.topmost);
			mAgreeCount = (TextView) v.findViewById(R.id.agree_count);
			mAnswer = (Button) v.findViewById(R.id.answer);
			mFollow = (Button) v.findViewById(R.id.follow);
			mForward = (Button) v.findViewById(R.id.forward);
			mImage = (NoScrollingGridView) v.findViewById(R.id.image_list);
			mCommentLayout = (RelativeLayout) v.findViewById(R.id.comment_layout);
			mHotComment = (TextView) v.findViewById(R.id.hot_comment);
			mDelete = (TextView) v.findViewById(R.id.delete);
			mItemClick = (LinearLayout) v.findViewById(R.id.itemclick);
			mTopPadding = v.findViewById(R.id.toppadding);
			mVoiceAnswerIcon = (ImageView) v.findViewById(R.id.voice_answer_icon);
			mVoiceAnswerTime = (TextView) v.findViewById(R.id.voice_answer_time);
			if(mViewTop == null) throw new NullPointerException("R.id.view_top is null");
			if(mIcon == null) throw new NullPointerException("R.id.HeadView is null");
			if(mTitle == null) throw new NullPointerException("R.id.title is null");
			if(mTopmost == null) throw new NullPointerException("R.id.topmost is null");
			if(mAgreeCount == null) throw new NullPointerException("R.id.agree_count is null");
			if(mAnswer == null) throw new NullPointerException("R.id.mAnswer is null");
			if(mFollow == null) throw new NullPointerException("R.id.follow is null");
			if(mForward == null) throw new NullPointerException("R.id.forward is null");
			if(mImage == null) throw new NullPointerException("R.id.image_list is null");
			if(mCommentLayout == null) throw new NullPointerException("R.id.comment_layout is null");
			if(mHotComment == null) throw new NullPointerException("R.id.hot_comment is null");
			if(mDelete == null) throw new NullPointerException("R.id.delete is null");
			if(mItemClick == null) throw new NullPointerException("R.id.itemclick is null");
			if(mTopPadding == null) throw new NullPointerException("R.id.toppading is null");
		}
	}

	/**
	 * On resultCode 0 the question is marked followed and its count raised by one, for example 4
	 * to 5, before the rows are redrawn; any other code shows the server's resultMsg.
	 * super.onComplete runs after either branch.
	 */
	private void followQuestion(final Question question) {
		AppService.getInstance().followQuestionAsync(question.id, new AsyncCallbackWrapper<ApiResult>() {
			
			@Override
			public void onComplete(ApiResult result) {
				if(result.resultCode == 0) {
					Toast.makeText(mContext, mContext.getString(R.string.activity_ask_follow_success), Toast.LENGTH_SHORT).show();
					question.isFollowed = true;
					question.followCount++;
					QuestionItemAdapter.this.notifyDataSetChanged();
				} else {
					Toast.makeText(mContext, result.resultMsg, Toast.LENGTH_SHORT).show();
				}
				super.onComplete(result);
			}
		});
	}

	/**
	 * Writes the result into the listed question with the requested id; if it is no longer listed,
	 * nothing is changed. Only the counts and the followed and forwarded flags are copied.
	 */
	private void getQuestionDetailsById(final long questionId) {
		AppService.getInstance().getQuestionDetailsAsync(questionId,
				new AsyncCallbackWrapper<ApiDataResult<Question>>() {

					@Override
					public void onComplete(ApiDataResult<Question> result) {
						if (result == null || result.data == null) {
							return;
						}
						Question question = result.data;
						Question originQuestion = null;
						// Linear search; the first non-null entry with the matching id is updated.
						for (Question item : mQuestionList) {
							if (item != null && item.id == questionId) {
								originQuestion = item;
								break;
							}
						}
						if (originQuestion == null) {
							return;
						}
						// Only the counts and the two flags are copied; title, attachments and hot
						// answer keep their listed values.
						originQuestion.answerCount = question.answerCount;
						originQuestion.followCount = question.followCount;
						originQuestion.forwardCount = question.forwardCount;
						originQuestion.isFollowed = question.isFollowed;
						originQuestion.isForward = question.isForward;
						notifyDataSetChanged();
						super.onComplete(result);
					}
				});
	}

	/**
	 * Shows the image urls of one question as thumbnails; tapping one opens the gallery screen on
	 * that image's index with all urls of the question.
	 */
	class ImageGridAdapter extends BaseAdapter {

		private Context mContext;
		private List<String> mImageList;
		private ImageGridViewHolder mViewHolder;

		public ImageGridAdapter(Context context, List<String> imageList) {
			mContext = context;
			mImageList = imageList;
		}
		
		@Override
		public int getCount() {
			return mImageList == null ? 0 : mImageList.size();
		}

		@Override
		public Object getItem(int position) {
			return mImageList == null ? null : mImageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_ask_image_item, parent, false);
				// If the item layout lacks the image view, the holder throws and this position
				// returns null instead of a view.
				try {
					mViewHolder = new ImageGridViewHolder(convertView);
					convertView.setTag(mViewHolder);
				} catch (NullPointerException exception) {
					return null;
				}
			} else {
				mViewHolder = (ImageGridViewHolder) convertView.getTag();
			}

			ImageManager.displayImage(AttachHelper.getMlogoUrl(mImageList.get(position)), mViewHolder.mImageView, R.drawable.image_default,
					R.drawable.image_error);

			mViewHolder.mImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// putStringArrayListExtra takes an ArrayList, so the urls are copied into one.
					ArrayList<String> imageList = new ArrayList<String>();
					imageList.addAll(mImageList);
					Intent intent = new Intent(mContext, ImagesActivity.class);
					intent.putStringArrayListExtra("extra_images", imageList);
					intent.putExtra("image_index", position);
					mContext.startActivity(intent);
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds the single image view of a grid item and throws at inflation when R.id.imageOne is
	 * missing.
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
}

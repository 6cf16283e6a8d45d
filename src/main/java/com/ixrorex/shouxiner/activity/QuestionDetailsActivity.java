/*
 * Shows one question with its answers and lets the user follow, forward, delete, answer, reply to
 * answers and vote on them. onCreate reads the question id, builds the views and fetches the
 * question; the fetch callback stores mQuestion and posts HANDLER_MESSAGE_UPDATE_UI, whose handler
 * fills the header and requests the first answer page. getQuestionAnswers loads pages of mPageSize
 * answers into AnswersAdapter, replacing the list on page 0 and appending later pages, while
 * onLastItemVisible advances mPageIndex. The inner adapters and listeners share mQuestion, mUID,
 * mReplyUid and the comment EditText with the activity. Most actions compare a sender uid with
 * mUID and check the member type of the last selected group before acting.
 */
package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanratix.shouxiner.R;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.Convert;
import com.ixrorex.common.DeviceHelper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.view.SelectDialog;
import com.ixrorex.common.view.SelectDialog.SelectDialogListener;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.model.NoviceTaskBase;
import com.ixrorex.shouxiner.module.ask.model.Question;
import com.ixrorex.shouxiner.module.ask.model.QuestionAnswer;
import com.ixrorex.shouxiner.module.ask.model.QuestionAnswerList;
import com.ixrorex.shouxiner.module.ask.model.QuestionAttachment;
import com.ixrorex.shouxiner.model.UserBase;
import com.ixrorex.shouxiner.scheme.shouxiner.CommandArgument;
import com.ixrorex.shouxiner.text.richtext.RichTextMovementMethod;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.SoftInputMethodUtil;
import com.ixrorex.shouxiner.view.NoviceTaskDialog;
import com.ixrorex.shouxiner.view.RoundImageView;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnKeyListener for the comment box's Enter key and OnLastItemVisibleListener for
 * paging the answer list.
 */
public class QuestionDetailsActivity extends ActivityBase implements
		OnKeyListener, OnLastItemVisibleListener {

	/**
	 * Receives messages posted from the AppService callbacks, so the view updates run on the
	 * thread whose Looper the handler was created with.
	 */
	class UIHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// Runs once the question details have arrived; the null check skips all header setup
			// if mQuestion was never set.
			case HANDLER_MESSAGE_UPDATE_UI:
				if (mQuestion != null) {
					mPullToRefreshListView
							.setVisibility(View.VISIBLE);
					mBottomLayout.setVisibility(View.VISIBLE);
					mGv_Image.setVisibility(View.VISIBLE);
					// The first answer page is requested only after the question is known, using
					// the current mPageIndex, which is 0 on the first load.
					getQuestionAnswers(mLong_Ext_QID);
					ImageManager.displayImage(
							AttachHelper.getMmlogoUrl(mQuestion.sender.icon),
							mRiv_Icon, R.drawable.default_avatar,
							R.drawable.default_avatar);

					mRiv_Icon.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(QuestionDetailsActivity.this,
									MyHomePageActivity.class);
							intent.putExtra(
									"EXTRA_DATA_UID",
									mQuestion.sender.uid);
							startActivity(intent);
						}
					});

					mTv_Title.setText(mQuestion.title);
					mIv_Topmost.setVisibility(View.INVISIBLE);
					mTv_AnswerCount.setText(getString(
							R.string.activity_ask_answer_question,
							mQuestion.answerCount));

					// mUID stays -1 when onCreate found no current user, so the extra check keeps
					// the delete control hidden for a sender whose uid is also -1.
					if (mQuestion.sender.uid == mUID && mUID != -1) {
						mTv_Delete.setVisibility(View.VISIBLE);
						mTv_Delete.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								List<String> names = new ArrayList<String>();
								names.add(getString(R.string.alert_dialog_ok));
								// A one-entry confirmation list: position 0 is its only item, the
								// OK string, and choosing it starts the delete request.
								SelectDialog dialog = new SelectDialog(
										QuestionDetailsActivity.this,
										R.style.transparentFrameWindowStyle,
										new SelectDialogListener() {

											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												switch (position) {
												case 0:
													deleteQuestion(mLong_Ext_QID);
													break;
												}
											}
										}, names);
								dialog.show();
							}
						});
					} else {
						mTv_Delete.setVisibility(View.INVISIBLE);
					}

					String sFollowCount = "";
					// Counts over 99 are capped for display, so 150 shows as "99+" and 42 shows as
					// "42"; forward and agree counts use the same rule.
					if (mQuestion.followCount > 99) {
						sFollowCount = "99+";
					} else {
						sFollowCount = mQuestion.followCount + "";
					}

					mBtn_Follow.setText(getString(R.string.activity_ask_follow,
							sFollowCount));

					mBtn_Follow.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Following is refused for the question's own author and for a
							// question already followed; otherwise followQuestion sends the
							// request and updates the count on success.
							if (mQuestion.sender.uid == mUID) {
								Toast.makeText(
										QuestionDetailsActivity.this,
										getString(R.string.activity_ask_question_cannot_follow),
										Toast.LENGTH_SHORT).show();
							} else if (mQuestion.isFollowed) {
								Toast.makeText(
										QuestionDetailsActivity.this,
										getString(R.string.activity_ask_is_followed),
										Toast.LENGTH_SHORT).show();
							} else {
								followQuestion(mLong_Ext_QID);
							}
						}
					});

					String sForwardCount = "";
					if (mQuestion.forwardCount > 99) {
						sForwardCount = "99+";
					} else {
						sForwardCount = mQuestion.forwardCount + "";
					}

					mBtn_Forward.setText(getString(R.string.activity_ask_forward,
							sForwardCount));

					mBtn_Forward.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Group group = RuntimeConfig.getInstance()
									.getLastSelectedGroup();
							// Forwarding needs a last selected group with a non-zero member type;
							// a null group or member type 0 shows a toast and stops here.
							if (group == null
									|| group.memberType == 0) {
								Toast.makeText(
										QuestionDetailsActivity.this,
										getString(R.string.activity_ask_forward_cant),
										Toast.LENGTH_SHORT).show();
								return;
							}

							if (mQuestion.sender.uid == mUID) {
								Toast.makeText(
										QuestionDetailsActivity.this,
										getString(R.string.activity_ask_question_cannot_forward),
										Toast.LENGTH_SHORT).show();
								return;
							}

							// Passes the question id, its title and a type value of 2; request
							// code 0 is the one onActivityResult checks to raise the forward count
							// after a RESULT_OK return.
							Intent intent = new Intent(
									QuestionDetailsActivity.this,
									ForwardAskActivity.class);
							intent.putExtra("ask_id", mLong_Ext_QID);
							intent.putExtra("ask_title", mQuestion.title);
							intent.putExtra("ask_type", 2);
							QuestionDetailsActivity.this
									.startActivityForResult(
											intent,
											0);

						}
					});

					// Only attachments of TYPE_IMAGE go into the grid; if attachments exist but
					// none is an image, the grid is still shown with an empty adapter.
					if (mQuestion.attachs != null
							&& mQuestion.attachs.size() > 0) {
						mGv_Image.setVisibility(View.VISIBLE);
						List<String> images = new ArrayList<String>();
						for (QuestionAttachment attach : mQuestion.attachs) {
							if (attach.type == QuestionAttachment.TYPE_IMAGE)
								images.add(attach.url);
						}
						ImageGridAdapter imageGridAdapter = new QuestionDetailsActivity.ImageGridAdapter(
								QuestionDetailsActivity.this,
								images);
						mGv_Image.setAdapter(imageGridAdapter);
					} else {
						mGv_Image.setVisibility(View.GONE);
					}

					// mIsFocusComment comes from EXTRA_DATA_COMMENT; the keyboard opens
					// automatically only when the user's last selected group has a non-zero member
					// type.
					if (mIsFocusComment
							&& (mQuestion.sender.uid != mUID /* 发表自己问题，不请求弹出键盘输入区域... */)) {
						Group group = RuntimeConfig.getInstance()
								.getLastSelectedGroup();
						if (group != null
								&& group.memberType != 0) {
							mEt_Comment.setFocusable(true);
							mEt_Comment.setFocusableInTouchMode(true);
							mEt_Comment.requestFocus();
							// The keyboard request runs 500 ms after requestFocus, on the Timer's
							// background thread rather than on the handler's thread.
							Timer timer = new Timer();
							timer.schedule(new TimerTask() {
								public void run() {
									InputMethodManager inputManager = (InputMethodManager) mEt_Comment
											.getContext().getSystemService(
													Context.INPUT_METHOD_SERVICE);
									inputManager.showSoftInput(mEt_Comment,
											0);
								}
							}, 500);
						}
					}

					// For the author the comment box is made unfocusable, so it cannot be typed
					// into, and tapping it shows a toast while no reply target is set (mReplyUid
					// is 0).
					if (mQuestion.sender.uid == mUID) {
						mEt_Comment.setFocusable(false);
						mEt_Comment.setFocusableInTouchMode(false);
						mEt_Comment.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (mQuestion.sender.uid == mUID
										&& mReplyUid == 0) {
									Toast.makeText(
											QuestionDetailsActivity.this,
											getString(R.string.activity_ask_question_cant_answer_self),
											Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}
				break;
			// The list is refreshed only when the adapter holds at least one answer; an empty list
			// is left as it is.
			case HANDLER_MESSAGE_UPDATE_ANSWERS:
				if (mAnswersAdapter.getCount() > 0) {
					mAnswersAdapter.notifyDataSetChanged();
				}
				break;
			// Posted after a successful delete; RESULT_OK lets the calling screen know the
			// question is gone.
			case HANDLER_MESSAGE_FINISH:
				setResult(RESULT_OK);
				QuestionDetailsActivity.this.finish();
				break;
            // Ends the pull-to-refresh indicator; getQuestionAnswers posts this with a 300 ms
            // delay on every outcome.
            case HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER:
                    mPullToRefreshListView.onRefreshComplete();
                break;
			}
		}
	}

	/**
	 * Adapter for the header's image grid; each cell shows a thumbnail and opens ImagesActivity at
	 * that index when tapped.
	 */
	class ImageGridAdapter extends BaseAdapter {

		private Context mContext = null;

		private List<String> mImageList = null;

		/**
		 * Holds the holder of the cell being bound; it is reassigned on every getView call, and
		 * the click listeners capture position rather than this field.
		 */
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// New cells are inflated and tagged with a holder, and recycled cells reuse the tagged
			// holder. If the layout lacks the image view the holder constructor throws and this
			// returns null.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.activity_ask_image_item, parent, false);
				try {
					mViewHolder = new ImageGridViewHolder(convertView);
					convertView.setTag(mViewHolder);
				} catch (NullPointerException e) {
					return null;
				}

			} else {
				mViewHolder = (ImageGridViewHolder) convertView.getTag();
			}
			// The list keeps the raw URLs; AttachHelper.getMlogoUrl derives the URL actually
			// loaded, with a placeholder drawable and an error drawable.
			ImageManager.displayImage(
					AttachHelper.getMlogoUrl(mImageList.get(position)),
					mViewHolder.mImageView, R.drawable.image_default,
					R.drawable.image_error);

			mViewHolder.mImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// putStringArrayListExtra takes an ArrayList, so the image list is copied into
					// one; position picks the image shown first.
					ArrayList<String> imageList = new ArrayList<String>();
					imageList.addAll(mImageList);
					Intent intent = new Intent(mContext, ImagesActivity.class);
					intent.putStringArrayListExtra("extra_images",
							imageList);
					intent.putExtra("image_index", position);
					mContext.startActivity(intent);
				}
			});

			return convertView;
		}
	}

	/**
	 * Looks up the cell's ImageView once per inflated cell and throws NullPointerException if the
	 * layout lacks it, which getView catches.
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
	 * Adapter for the answer list; it binds each QuestionAnswer to a row and wires the row's
	 * avatar, vote button, reply area and content to actions on the outer activity.
	 */
	class AnswersAdapter extends BaseAdapter {

		private Context mContext = null;

		private List<QuestionAnswer> mAnswers = null;

		private View mView;

		private AnswersViewHolder mViewHolder;

		/**
		 * Index removed by deleteItem; it starts at 0 and nothing in this document changes it.
		 */
		private int deletePosition = 0;

		public AnswersAdapter(Context context, List<QuestionAnswer> list) {
			mContext = context;
			// A null list becomes an empty ArrayList, so getCount and appendData work before the
			// first page arrives.
			mAnswers = (list == null) ? new ArrayList<QuestionAnswer>() : list;
		}

		/**
		 * Replaces the backing list with the caller's own list object, so later appends modify
		 * that same list; null is ignored and the current data stays.
		 */
		public void setData(List<QuestionAnswer> dataList) {
			if (dataList != null) {
				mAnswers = dataList;
			}
		}

		/**
		 * Adds the next page's answers to the end of the current list; a notifyDataSetChanged call
		 * must follow, which the UI handler makes.
		 */
		public void appendData(List<QuestionAnswer> dataList) {
			if (mAnswers != null) {
				mAnswers.addAll(dataList);
			}
		}

		public void deleteItem() {
			if (mAnswers != null && mAnswers.size() != 0)
				mAnswers.remove(deletePosition);
		}

		@Override
		public int getCount() {
			return mAnswers == null ? 0 : mAnswers.size();
		}

		@Override
		public Object getItem(int position) {
			return mAnswers == null ? null : mAnswers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are inflated without a parent and tagged with a holder, and recycled rows reuse
			// that holder. A view missing from the layout makes the holder throw, and this returns
			// null.
			if (convertView == null) {
				mView = LayoutInflater.from(mContext).inflate(
						R.layout.activity_question_details_answer_item, null);
				try {
					mViewHolder = new AnswersViewHolder(mView);
					mView.setTag(mViewHolder);
				} catch (NullPointerException e) {
					return null;
				}

			} else {
				mView = convertView;
				mViewHolder = (AnswersViewHolder) mView.getTag();
			}

			// A null entry in the list is skipped and its row is returned without new data bound
			// to it.
			if (mAnswers.get(position) != null) {
				ImageManager.displayImage(
						AttachHelper.getMmlogoUrl(mAnswers.get(position).sender
								.icon), mViewHolder.mHeadView,
						R.drawable.default_avatar, R.drawable.default_avatar);

				mViewHolder.mName.setText(mAnswers.get(position).sender.userName);

				String question = mAnswers.get(position).content;

				// A reply to another user shows the reply prefix, the target's name and a colon
				// before the content; a replyto that is null or has uid 0 shows only the content.
				if (mAnswers.get(position).replyto != null
						&& mAnswers.get(position).replyto.uid != 0) {
					StringBuffer sb = new StringBuffer();
					sb.append(getString(R.string.activity_ask_comments_reply)
							+ " ");
					sb.append(mAnswers.get(position).replyto.userName + ": ");
					sb.append(question);
					int length = mAnswers.get(position).replyto.userName
							.length();
					mViewHolder.mContent.setText(sb.toString(),
							TextView.BufferType.SPANNABLE);
					Spannable span = (Spannable) mViewHolder.mContent.getText();
					// Colors as many characters as the target name has, starting at a fixed offset
					// of 3; a five-letter name gives a span from 3 to 8.
					span.setSpan(
							new ForegroundColorSpan(getResources().getColor(
									R.color.gray_blue)), 3, 3 + length,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					mViewHolder.mContent.setText(question);
				}
				mViewHolder.mContent
						.setMovementMethod(RichTextMovementMethod.getInstance());
				mViewHolder.mDatetime.setText(Convert
						.getDiffTime(mAnswers.get(position).time));
				// The divider is hidden only on the last row; with 3 answers, position 2 has no
				// bottom line.
				if (position + 1 == mAnswers.size()) {
					mViewHolder.mBottomLine.setVisibility(View.GONE);
				} else {
					mViewHolder.mBottomLine.setVisibility(View.VISIBLE);
				}
				mViewHolder.mHeadView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(mContext, MyHomePageActivity.class);
						intent.putExtra("EXTRA_DATA_UID",
								mAnswers.get(position).sender.uid);
						startActivity(intent);
					}
				});

				String sAgreeCount = "";
				if (mAnswers.get(position).agreeCount > 99) {
					sAgreeCount = "99+";
				} else {
					sAgreeCount = mAnswers.get(position).agreeCount + "";
				}

				// A voted answer gets the agreed label, gray text and the done background;
				// otherwise it gets the agree label, gray-blue text and the normal background,
				// both with the capped count.
				if (mAnswers.get(position).isAgree) {// 已投票
					mViewHolder.mAgree.setText(getString(
							R.string.activity_ask_agreed, sAgreeCount));
					mViewHolder.mAgree.setTextColor(getResources().getColor(
							R.color.gray3));

					Drawable drawable_color = getResources().getDrawable(
							R.drawable.vote_btn_done);
					mViewHolder.mAgree
							.setBackgroundDrawable(drawable_color);
				} else {// 未投票
					mViewHolder.mAgree.setText(getString(
							R.string.activity_ask_agree, sAgreeCount));
					mViewHolder.mAgree.setTextColor(getResources().getColor(
							R.color.gray_blue));

					Drawable drawable_bg = getResources().getDrawable(
							R.drawable.vote_btn);
					mViewHolder.mAgree.setBackgroundDrawable(drawable_bg);
				}

				mViewHolder.mAgree.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Voting is refused on one's own answer and on an answer already voted;
						// otherwise followQuestionAnswer sends the vote.
						if (mAnswers.get(position).sender.uid == mUID) {
							Toast.makeText(
									mContext,
									getString(R.string.activity_ask_question_cant_agree_self),
									Toast.LENGTH_SHORT).show();
							return;
						}

						if (mAnswers.get(position).isAgree) {
							Toast.makeText(mContext,
									getString(R.string.activity_ask_question_cant_agree_again),
									Toast.LENGTH_SHORT).show();
							return;
						}

						followQuestionAnswer(mAnswers.get(position));
					}
				});

				// Tapping the reply area puts the bottom bar into reply mode for this answer's
				// sender: the comment button hides, the edit box shows a reply hint with the
				// sender's name, and mReplyUid stores the sender uid, which onKey later passes to
				// answerQuestion.
				mViewHolder.mReplyArea.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Group group = RuntimeConfig.getInstance()
								.getLastSelectedGroup();
						if (group == null
								|| group.memberType == 0) {
							Toast.makeText(
									QuestionDetailsActivity.this,
									getString(R.string.activity_ask_reply_cant),
									Toast.LENGTH_SHORT).show();
							return;
						}

						// A tap on one's own answer is ignored without a message.
						if (mAnswers.get(position).sender.uid == mUID) {
							return;
						}

						mEt_Comment.setVisibility(View.VISIBLE);
						mCommentButton.setVisibility(View.GONE);

						// Switching from one reply target to another clears the typed text;
						// replying again to the same user keeps it.
						if (mReplyUid != 0
								&& mReplyUid != mAnswers.get(position).sender.uid) {
							mEt_Comment.setText("");
						}

						String username = mAnswers.get(position).sender.userName;
						StringBuffer editString = new StringBuffer(
								getString(R.string.activity_ask_comments_reply));
						editString.append("  " + username + ":");
						mEt_Comment.setHint(editString.toString());
						mReplyUid = mAnswers.get(position).sender.uid;

						mEt_Comment.setFocusable(true);
						mEt_Comment.setFocusableInTouchMode(true);
						mEt_Comment.requestFocus();

						Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							public void run() {
								InputMethodManager inputManager = (InputMethodManager) mEt_Comment
										.getContext().getSystemService(
												Context.INPUT_METHOD_SERVICE);
								inputManager.showSoftInput(
										mEt_Comment, 0);
							}
						}, 500);
					}
				});

				// Tapping the answer text runs the same reply setup as the reply area: group
				// check, self check, hint, mReplyUid and the delayed keyboard request.
				mViewHolder.mContent.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Group group = RuntimeConfig.getInstance()
								.getLastSelectedGroup();
						if (group == null
								|| group.memberType == 0) {
							Toast.makeText(
									QuestionDetailsActivity.this,
									getString(R.string.activity_ask_reply_cant),
									Toast.LENGTH_SHORT).show();
							return;
						}

						if (mAnswers.get(position).sender.uid == mUID) {
							return;
						}

						mEt_Comment.setVisibility(View.VISIBLE);
						mCommentButton.setVisibility(View.GONE);

						if (mReplyUid != 0
								&& mReplyUid != mAnswers.get(position).sender.uid) {
							mEt_Comment.setText("");
						}

						String username = mAnswers.get(position).sender.userName;
						StringBuffer editString = new StringBuffer(
								getString(R.string.activity_ask_comments_reply));
						editString.append("  " + username + ":");
						mEt_Comment.setHint(editString.toString());
						mReplyUid = mAnswers.get(position).sender.uid;

						mEt_Comment.setFocusable(true);
						mEt_Comment.setFocusableInTouchMode(true);
						mEt_Comment.requestFocus();

						Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							public void run() {
								InputMethodManager inputManager = (InputMethodManager) mEt_Comment
										.getContext().getSystemService(
												Context.INPUT_METHOD_SERVICE);
								inputManager.showSoftInput(
										mEt_Comment, 0);
							}
						}, 500);
					}
				});
			}

			return mView;
		}

		/**
		 * Sends a vote for one answer and, on success, updates that same QuestionAnswer object in
		 * place, so the redraw shows the new count and voted state without reloading the list.
		 */
		private void followQuestionAnswer(final QuestionAnswer answer) {
			AppService.getInstance().followQuestionAnswerAsync(answer.id,
					new AsyncCallbackWrapper<ApiResult>() {

						@Override
						public void onComplete(ApiResult result) {
							// A non-zero result code shows the server message and leaves the
							// answer unchanged.
							if (result.resultCode != 0) {
								Toast.makeText(mContext, result.resultMsg,
										Toast.LENGTH_SHORT).show();
							} else {
								// Also passes the answer id to
								// NewAskAnsComDetialActivity.flushAgree before the local count is
								// raised.
								NewAskAnsComDetialActivity.flushAgree(QuestionDetailsActivity.this, answer.id);
								answer.agreeCount++;
								answer.isAgree = true;
							    notifyDataSetChanged();
								super.onComplete(result);
							}
						}
					});
		}
	}

	/**
	 * Caches the row's seven views; each one must exist in the layout, or the constructor throws
	 * NullPointerException naming the missing id.
	 */
	class AnswersViewHolder {
		RoundImageView mHeadView;
		TextView mName;
		TextView mDatetime;
		TextView mContent;
		View mBottomLine;
		LinearLayout mReplyArea;
		Button mAgree;

		public AnswersViewHolder(View view) {
			mHeadView = (RoundImageView) view.findViewById(R.id.HeadView);
			mName = (TextView) view.findViewById(R.id.name);
			mDatetime = (TextView) view.findViewById(R.id.datetime);
			mContent = (TextView) view.findViewById(R.id.content);
			mBottomLine = (View) view.findViewById(R.id.bottomLine);
			mReplyArea = (LinearLayout) view.findViewById(R.id.replyArea);
			mAgree = (Button) view.findViewById(R.id.agree_btn);

			if (mHeadView == null) {
				throw new NullPointerException("R.id.headview is null");
			} else if (mName == null) {
				throw new NullPointerException("R.id.name is null");
			} else if (mDatetime == null) {
				throw new NullPointerException("R.id.datetime is null");
			} else if (mContent == null) {
				throw new NullPointerException("R.id.content is null");
			} else if (mBottomLine == null) {
				throw new NullPointerException("R.id.bottomLine is null");
			} else if (mReplyArea == null) {
				throw new NullPointerException("R.id.replyArea is null");
			} else if (mAgree == null) {
				throw new NullPointerException("R.id.agree_btn is null");
			}
			// Sets the rich-text movement method once per inflated row; getView sets it again on
			// each bind.
			mContent.setMovementMethod(RichTextMovementMethod.getInstance());
		}
	}

	/**
	 * Intent extra keys; onCreate reads the question id as a long and the comment flag as a
	 * boolean.
	 */
	public static final String EXTRA_DATA_QUESTIONID = "EXTRA_DATA_QUESTIONID";
	public static final String EXTRA_DATA_COMMENT = "EXTRA_DATA_COMMENT";
	public static final String EXTRA_DATA_FROM_CIRCLE = "EXTRA_DATA_FROM_CIRCLE";
	/**
	 * Result code set when the server reports the question missing and the user dismisses the
	 * dialog.
	 */
	public static final int RESULT_CODE_NOQUESTION = -100;

	private static final int ERRNO_NO_QUESTION = 28;// 不存在该提问

	/**
	 * Message codes handled by UIHandler; only the callbacks and listeners in this class post
	 * them.
	 */
	private static final int HANDLER_MESSAGE_UPDATE_UI = 0;
	private static final int HANDLER_MESSAGE_UPDATE_ANSWERS = 1;
	private static final int HANDLER_MESSAGE_FINISH = 2;
	private static final int HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER = 3;
	/**
	 * Created along with the activity instance, so it is bound to the Looper of the thread that
	 * constructs the activity.
	 */
	private UIHandler mUIHandler = new UIHandler();

	private LinearLayout mMainBody = null;

	/**
	 * Question id; 0 means none was supplied, and onCreate finishes at once in that case.
	 */
	private long mLong_Ext_QID = 0;

	private TitleView mTitleView = null;
	private RoundImageView mRiv_Icon = null;
	private TextView mTv_Title = null;
	private ImageView mIv_Topmost = null;
	private TextView mTv_AnswerCount = null;
	private TextView mTv_AgreeCount = null;
	private Button mBtn_Answer = null;
	private Button mBtn_Follow = null;
	private Button mBtn_Forward = null;
	private GridView mGv_Image = null;
	private TextView mTv_Delete = null;

	private EditText mEt_Comment = null;

	private PullToRefreshListView mPullToRefreshListView = null;

	private View mHeaderView = null;

	private LinearLayout mBottomLayout = null;

	private RelativeLayout mCommentLayout = null;

	private LinearLayout mCommentButton = null;

	/**
	 * Zero-based index of the last requested answer page; a failed load moves it back one so the
	 * same page is tried again.
	 */
	private int mPageIndex = 0;
	private int mPageSize = 20;
	/**
	 * Page count from the last successful answer load; onLastItemVisible stops paging once
	 * mPageIndex reaches this value minus one.
	 */
	private long mTotalPageCount = 0L;

	/**
	 * True while an answer page request is in flight, so repeated last-item events do not start
	 * parallel loads.
	 */
	private boolean mIsOnLastItemLoad = false;
	public static final int REQUEST_CODE_DELETEQUESTION = 2;
	private Question mQuestion = null;
	/**
	 * Current user's uid, or -1 when AppService or its current user is null.
	 */
	private long mUID = -1;

	private boolean mIsFocusComment = false;
	/** 是否来自圈子转发... */
	private boolean mIsFromCircleFowward = false;

	/**
	 * Uid of the answer sender being replied to; 0 means the comment box answers the question
	 * itself.
	 */
	private long mReplyUid = 0;
	/**
	 * Records whether the last layout pass saw the keyboard open, so its closing is acted on only
	 * once.
	 */
	private boolean mIsSKBPopup = false;

	private AnswersAdapter mAnswersAdapter = null;
	/**
	 * The list first handed to the adapter; getQuestionAnswers replaces it with the list that page
	 * 0 returns.
	 */
	private List<QuestionAnswer> mAnswers = new ArrayList<QuestionAnswer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ask_details);

		CommandArgument commandArgument = (CommandArgument) getIntent()
				.getSerializableExtra("command_argument");

		if (commandArgument != null) {
			// A launch through command_argument reads its "id" argument as an int and marks the
			// screen as opened from a circle forward, which adds the title's right button.
			mLong_Ext_QID = commandArgument.getArg("id", 0).intValue();
			mIsFromCircleFowward = true;
		} else {
			mLong_Ext_QID = getIntent().getLongExtra(EXTRA_DATA_QUESTIONID, 0);
		}

		// finish() does not return from onCreate, so setup stops here for id 0.
		if (mLong_Ext_QID == 0) {
			QuestionDetailsActivity.this.finish();
			return;
		}

		// Read only after the id check, so a screen that is already finishing skips the rest of
		// the setup.
		mIsFocusComment = getIntent()
				.getBooleanExtra(EXTRA_DATA_COMMENT, false);

		if (AppService.getInstance() != null && AppService.getInstance().getCurrentUser() != null) {
			mUID = AppService.getInstance().getCurrentUser().uid;
		}

		// The order matters: bindView creates the header and list, setTitle reads
		// mIsFromCircleFowward, setListener needs mHeaderView, and the adapter must exist before
		// the question callback leads to getQuestionAnswers.
		bindView();
		setTitle();
		setListener();
		mAnswersAdapter = new AnswersAdapter(this, mAnswers);
		getQuestionDatailsById(mLong_Ext_QID);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 0 is the forward screen; a RESULT_OK return marks the question as forwarded
		// and updates the capped forward count locally.
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {
				mQuestion.isForward = true;
				mQuestion.forwardCount++;
				String sForwardCount = "";
				if (mQuestion.forwardCount > 99) {
					sForwardCount = "99+";
				} else {
					sForwardCount = mQuestion.forwardCount + "";
				}

				mBtn_Forward
						.setText(getString(R.string.activity_ask_forward, sForwardCount));
				Toast.makeText(this,
						getString(R.string.activity_ask_forward_success),
						Toast.LENGTH_SHORT).show();
			}
		}

		// When the answer editor reports a change, the list reloads from page 0, and because
		// replyUid is 0 the header's answer count goes up by one.
		if (NewAskAnswerEditActivity.checkNeedFlushResult(requestCode,
				resultCode)) {
			updateAnswers(mLong_Ext_QID,0);
		}
	}

	/**
	 * Finds the main views and builds the header; the list and bottom bar stay hidden, and paging
	 * stays disabled, until the question has loaded.
	 */
	private void bindView() {
		mMainBody = (LinearLayout) findViewById(R.id.main_body);
		mTitleView = (TitleView) findViewById(R.id.titleview);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView_AskDetail);
		mEt_Comment = (EditText) findViewById(R.id.commentText);
		mBottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
		mCommentButton = (LinearLayout) findViewById(R.id.buttom_button);
		mEt_Comment
				.setHint(getString(R.string.activity_ask_details_answer_hint));
		// The header is attached here, before getQuestionAnswers sets any adapter on the list.
		addHeaderView();
		mPullToRefreshListView.setMode(Mode.DISABLED);
		mPullToRefreshListView.setVisibility(View.GONE);
		mBottomLayout.setVisibility(View.GONE);
	}

	private void setTitle() {
		mTitleView.setTitle(R.string.activity_ask_details_details_title);
		mTitleView.setLeftButtonAsFinish(this);
		// Only a circle-forward launch gets the right title button, which opens AskPlazaActivity
		// with mUID and closes this screen.
		if (mIsFromCircleFowward) {
			mTitleView.setRightButtonText(getResourceString(R.string.activity_ask_more_vote) + " ");
			mTitleView.setRightButtonTextSize(14);
			mTitleView.setRightButtonTextColor(getResources().getColor(R.color.srs_text));

			mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(QuestionDetailsActivity.this, AskPlazaActivity.class);
					intent.putExtra("EXTRA_DATA_UID", mUID);
					startActivity(intent);
					finish();
				}
			});
		}
	}

	/**
	 * Wires list paging, sending on Enter and keyboard detection, and sets the rules for the
	 * comment box and comment button by group membership.
	 */
	private void setListener() {
		mPullToRefreshListView.setOnLastItemVisibleListener(this);
		mEt_Comment.setOnKeyListener(this);
		// Tapping the header leaves reply mode, if one is active.
		mHeaderView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftInput();
			}
		});

		Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
		// With no group, or with member type 0, the comment box cannot take focus and tapping it
		// only shows a toast.
		if (group == null || group.memberType == 0) {
			mEt_Comment.setFocusable(false);
			mEt_Comment.setFocusableInTouchMode(false);
			mEt_Comment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(QuestionDetailsActivity.this,
							getString(R.string.activity_ask_comment_cant),
							Toast.LENGTH_SHORT).show();
				}
			});
		}

		mCommentButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// 提问的作者自己不能回答自己的问题，不能发表评论
				if (mQuestion != null && mQuestion.sender != null && mQuestion.sender.uid == mUID) {
					Toast.makeText(QuestionDetailsActivity.this,
							getString(R.string.activity_ask_question_cant_answer_self),
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					// Non-authors whose group has a non-zero member type open
					// NewAskAnswerEditActivity, whose result onActivityResult checks; this branch
					// reads mQuestion.id, so it relies on the question having loaded.
					Group group = RuntimeConfig.getInstance()
							.getLastSelectedGroup();
					if (group != null && group.memberType != 0) {
						NewAskAnswerEditActivity.start(
								QuestionDetailsActivity.this,
								mQuestion.id, mQuestion.title);
					} else {
						Toast.makeText(QuestionDetailsActivity.this,
								getString(R.string.activity_ask_reply_cant),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		ViewTreeObserver viewTreeObserver = mMainBody.getViewTreeObserver();
		viewTreeObserver
				.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// The root view's height minus the main body's height stands for the space
						// the keyboard takes: a root of 1920 and a body of 1100 give 820, above
						// the 100 threshold, so the keyboard counts as open.
						int heightDiff = mMainBody.getRootView().getHeight()
								- mMainBody.getHeight();

						if (heightDiff > 100) {
							mIsSKBPopup = true;
						} else {
							// On the first layout after the keyboard closes, reply mode is cleared
							// once and the flag reset.
							if (mIsSKBPopup) {
								hideSoftInput();
								mIsSKBPopup = false;
							}
						}
					}
				});
	}

	/**
	 * Inflates the question header, keeps its views for the UI handler, hides the agree count,
	 * comment layout and answer button, and adds the header to the list.
	 */
	private void addHeaderView() {
		View topView = LayoutInflater.from(this).inflate(
				R.layout.activity_question_item, null);
		mRiv_Icon = (RoundImageView) topView.findViewById(R.id.HeadView);
		mTv_Title = (TextView) topView.findViewById(R.id.title);
		mIv_Topmost = (ImageView) topView.findViewById(R.id.topmost);
		mTv_AnswerCount = (TextView) topView.findViewById(R.id.answer_count);
		mTv_AgreeCount = (TextView) topView.findViewById(R.id.agree_count);
		mBtn_Answer = (Button) topView.findViewById(R.id.answer);
		mBtn_Follow = (Button) topView.findViewById(R.id.follow);
		mBtn_Forward = (Button) topView.findViewById(R.id.forward);
		mGv_Image = (GridView) topView
				.findViewById(R.id.image_list);
		mCommentLayout = (RelativeLayout) topView
				.findViewById(R.id.comment_layout);
		mTv_Delete = (TextView)topView.findViewById(R.id.delete);

		mTv_AgreeCount.setVisibility(View.GONE);
		mTv_AnswerCount.setVisibility(View.VISIBLE);
		mCommentLayout.setVisibility(View.GONE);
		mBtn_Answer.setVisibility(View.INVISIBLE);
		mHeaderView = topView;
		mPullToRefreshListView.getRefreshableView().addHeaderView(mHeaderView);
		mHeaderView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLastItemVisible() {
		// Ignored while a page load is in flight or when no network connection is reported.
		if (!mIsOnLastItemLoad && DeviceHelper.networkConnected()) {
			mIsOnLastItemLoad = true;
			// mPageIndex is zero-based and mTotalPageCount comes from the server. With 3 pages,
			// loading stops once index 2 is reached. In that branch mIsOnLastItemLoad stays true,
			// because only a completed load resets it, so later scrolls to the end do nothing.
			if (mPageIndex == mTotalPageCount - 1) {
				mPullToRefreshListView.setMode(Mode.DISABLED);
			} else {
				// mPageIndex advances only once the adapter exists; the next page is requested
				// either way.
				if (mAnswersAdapter != null) {
					mPageIndex++;
				}
				getQuestionAnswers(mLong_Ext_QID);
			}
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the key-down of Enter sends, so one press sends one message.
		if (keyCode == KeyEvent.KEYCODE_ENTER
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			View view = getWindow().peekDecorView();
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard using the decor view's window token before sending.
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

			Toast.makeText(QuestionDetailsActivity.this,
					getString(R.string.activity_my_details_comment_sending),
					Toast.LENGTH_SHORT).show();
			String question = mEt_Comment.getText().toString();
			// The text is read before the box is cleared, and mReplyUid decides whether it is sent
			// as an answer (0) or as a reply to that user.
			mEt_Comment.setText("");
			answerQuestion(mLong_Ext_QID, question, mReplyUid);
		}
		// Returning false lets the EditText go on handling the key itself.
		return false;
	}

	private void hideSoftInput() {
		// Acts only in reply mode: it hides the keyboard, forgets the target, restores the default
		// hint and swaps the edit box back for the comment button. Outside reply mode it does
		// nothing.
		if (mReplyUid != 0) {
			View view = getCurrentFocus();
			SoftInputMethodUtil.HideSoftInput(view.getWindowToken());
			mReplyUid = 0;
			mEt_Comment.setText("");
			mEt_Comment.setHint(R.string.activity_ask_details_answer_hint);
			mEt_Comment.setVisibility(View.GONE);
			mCommentButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Loads the question: code 28 shows the missing-question dialog, other non-zero codes show the
	 * message and finish, and success with data stores mQuestion and posts the UI update. Success
	 * with null data does nothing further.
	 */
	private void getQuestionDatailsById(final long qid) {
		AppService.getInstance().getQuestionDetailsAsync(qid,
				new AsyncCallbackWrapper<ApiDataResult<Question>>() {

					@Override
					public void onComplete(ApiDataResult<Question> result) {
						if (result.resultCode != 0) {
							if (result.resultCode == ERRNO_NO_QUESTION) {// 不存在该提问
								showNoQuestionDialog();
							} else {
								Toast.makeText(QuestionDetailsActivity.this,
										result.resultMsg, Toast.LENGTH_SHORT)
										.show();
								QuestionDetailsActivity.this.finish();
							}
						} else {
							if (result.data != null) {
								mQuestion = result.data;
								mUIHandler
										.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_UI);
							}
						}
						super.onComplete(result);
					}
				});
	}

	/**
	 * On success it marks the question followed, raises the follow count and shows it capped at
	 * "99+"; otherwise it shows the server message.
	 */
	private void followQuestion(long qid) {
		AppService.getInstance().followQuestionAsync(qid,
				new AsyncCallbackWrapper<ApiResult>() {

					@Override
					public void onComplete(ApiResult result) {
						if (result.resultCode == 0) {
							mQuestion.isFollowed = true;
							mQuestion.followCount++;

							String sFollowCount = "";
							if (mQuestion.followCount > 99) {
								sFollowCount = "99+";
							} else {
								sFollowCount = mQuestion.followCount + "";
							}
							mBtn_Follow.setText(getString(R.string.activity_ask_follow,
									sFollowCount));

							Toast.makeText(QuestionDetailsActivity.this,
									getString(R.string.activity_ask_follow_success),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(QuestionDetailsActivity.this,
									result.resultMsg, Toast.LENGTH_SHORT)
									.show();
						}
						super.onComplete(result);
					}
				});
	}

	/**
	 * On success it broadcasts the local create-topic action and finishes through the handler with
	 * RESULT_OK; a failure shows the message, and a null result is ignored.
	 */
	private void deleteQuestion(long qid) {
		AppService.getInstance().deleteQuestionAsync(qid,
				new AsyncCallbackWrapper<ApiResult>() {

					@Override
					public void onComplete(ApiResult result) {
						if (result != null) {
							if (result.resultCode == 0) {
								Intent intent = new Intent();
								intent.setAction("com.ixrorex.shouxiner.action.ACTION_MSG_CREATE_TOPIC");
								BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);

								mUIHandler
										.sendEmptyMessage(HANDLER_MESSAGE_FINISH);
							} else {
								Toast.makeText(QuestionDetailsActivity.this,
										result.resultMsg, Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
				});
	}

	/**
	 * Posts the text with the reply target. When the response carries a task award, the award
	 * dialog appears first and the list reloads on either of its buttons; otherwise the list
	 * reloads at once.
	 */
	private void answerQuestion(final long qid, final String content,
			final long replyUid) {
		AppService.getInstance().answerQuestionAsync(qid, 0, content, replyUid,
				new AsyncCallbackWrapper<ApiDataResult<NoviceTaskBase>>() {

					@Override
					public void onComplete(
							final ApiDataResult<NoviceTaskBase> result) {
						if (result != null
								&& result.resultCode == 0) {
							if (result.data == null
									|| result.data.userTaskAward == null) {
								updateAnswers(qid, replyUid);
							} else {
								NoviceTaskDialog noviceTaskDialog = new NoviceTaskDialog(
										QuestionDetailsActivity.this,
										result.data.userTaskAward);
								noviceTaskDialog
										.setClickListenter(new NoviceTaskDialog.OnButtonClickListenter() {

											@Override
											public void confirm() {
												updateAnswers(qid, replyUid);
											}

											@Override
											public void cancel() {
												updateAnswers(qid, replyUid);
											}
										});
								noviceTaskDialog.show();
							}
						} else {
							Toast.makeText(QuestionDetailsActivity.this,
									result.resultMsg, Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onError(
							com.ixrorex.common.IAsyncCallback.ErrorInfo error) {
						// A network error only shows a toast; the typed text was already cleared
						// in onKey.
						Toast.makeText(
								QuestionDetailsActivity.this,
								getString(R.string.activity_ask_comments_reply_network_error),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Resets paging to the first page before reloading. Only an answer to the question (replyUid
	 * 0) raises the header count: 4 answers become 5 after answering, but stay 4 after a reply to
	 * another user.
	 */
	private void updateAnswers(long qid, long replyUid) {
		mPageIndex = 0;
		mTotalPageCount = 0L;
		getQuestionAnswers(qid);

		if (replyUid == 0) {
			mTv_AnswerCount.setText(getString(R.string.activity_ask_answer_question,
					++mQuestion.answerCount));
		}
	}

	private void getQuestionAnswers(long qid) {
		AppService.getInstance().getQuestionAnswerListAsync(qid, 0, mPageIndex,
				mPageSize, new AsyncCallbackWrapper<ApiDataResult<QuestionAnswerList>>() {

					@Override
					public void onComplete(ApiDataResult<QuestionAnswerList> result) {
						// The in-flight flag is cleared on every completion, so paging can resume
						// even after a failed page.
						mIsOnLastItemLoad = false;
						mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER,300);
						if (result.resultCode != 0) {
							Toast.makeText(QuestionDetailsActivity.this,
									result.resultMsg, Toast.LENGTH_SHORT)
									.show();
							// A failed page moves mPageIndex back one, so the next last-item event
							// asks for the same page again; page 0 stays at 0.
							if (mPageIndex > 0) {
								mPageIndex--;
							}
						} else {
							if (result.data != null && result.data.answers != null) {
                                mTotalPageCount = result.data.totalPageCount;
                                mIsOnLastItemLoad = false;

                                // Page 0 replaces the data and sets the adapter again, and later
                                // pages append. Pulling from the end is turned on only when the
                                // first page has more than 10 answers.
                                if (mPageIndex == 0) {
                                    mAnswers = result.data.answers;
                                    mAnswersAdapter.setData(mAnswers);
                                    mPullToRefreshListView.setAdapter(mAnswersAdapter);
                                    if (mAnswers.size() > 10) {
                                        mPullToRefreshListView
                                                .setMode(Mode.PULL_FROM_END);
                                    }
                                } else {
                                    mAnswersAdapter.appendData(result.data.answers);
                                }

                                mUIHandler
                                        .sendEmptyMessage(HANDLER_MESSAGE_UPDATE_ANSWERS);

                                mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER,300);
                                super.onComplete(result);
							}
						}
					}

					@Override
					public void onError(IAsyncCallback.ErrorInfo error) {

						// Same rollback as for a failed result code, and the refresh indicator is
						// still closed after 300 ms.
						if (mPageIndex > 0) {
							mPageIndex--;
						}
						mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER,300);
						super.onError(error);
					}
				});
	}

	/**
	 * 不存在该提问
	 */
	private void showNoQuestionDialog() {
		// The dialog is shown before it is configured, and its button only dismisses it.
		final NoVoteDialog dialog = new NoVoteDialog(this);
		dialog.show();
		dialog.setImage(R.drawable.no_vote);
		dialog.setPrompt(R.string.activity_ask_no_vote);
		dialog.setButton(getString(R.string.activity_ask_no_vote_sure));
		dialog.setButtonListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Any dismissal, by the button or otherwise, sets RESULT_CODE_NOQUESTION and closes the
		// screen.
		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				setResult(RESULT_CODE_NOQUESTION);
				QuestionDetailsActivity.this.finish();
			}
		});
	}
}

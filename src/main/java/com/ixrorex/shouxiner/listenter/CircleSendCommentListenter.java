/*
 * Sends a comment typed into the comment dialog for a circle topic. Empty text is rejected;
 * otherwise it builds a Comment for the current user, optionally as a reply to an existing
 * comment's author. It appends the comment to the topic and draws it at once, then posts it with
 * commentTopicAsync. A non-zero result code or an error removes the comment again and rebuilds the
 * row's comment views from the remaining list. The Topic, adapter and view holder passed in are
 * shared and changed in place.
 */
package com.ixrorex.shouxiner.listenter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.Resource;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.CircleListAdapter;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.Comment;
import com.ixrorex.shouxiner.model.LoginUser;
import com.ixrorex.shouxiner.model.Topic;
import com.ixrorex.shouxiner.view.CommentInputDialog;

import java.util.ArrayList;

public class CircleSendCommentListenter implements CommentInputDialog.SendClickListenter {

	private Topic mTopic;
	private CircleListAdapter mCircleListAdapter;
	/**
	 * Comment being replied to; null makes the new comment a plain comment on the topic.
	 */
	private Comment mComment;
	private Activity mActivity;
	private CircleListAdapter.Viewholder mViewholder;

	public CircleSendCommentListenter(Activity activity, Topic topic,
			CircleListAdapter circleListAdapter, Comment comment,
			CircleListAdapter.Viewholder viewholder) {
		this.mTopic = topic;
		this.mCircleListAdapter = circleListAdapter;
		this.mComment = comment;
		this.mActivity = activity;
		this.mViewholder = viewholder;
	}

	@Override
	public void onClick(View v, EditText mEditText) {

		String content = mEditText.getText().toString();

		// An empty or null text only shows a toast, and nothing is added or sent.
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(mActivity,
					Resource.getResourceString(R.string.circle_comment_toast), 0).show();
			return;
		}

		// 评论
		long replyUserId = 0;
		// replyUserId stays 0 when there is no comment to reply to, and that 0 is what the server
		// call receives.
		if (mComment != null) {
			replyUserId = mComment.getUser().uid;
		}

		final LoginUser loginUser = AppService.getInstance().getCurrentUser();

		final Comment comment = new Comment();
		comment.content = content;
		comment.setUser(loginUser);
		if (mComment != null) {
			comment.setReplyToUser(mComment.getUser());
		}

		comment.topicId = mTopic.tid;
		if (mTopic.comments == null) {
			mTopic.comments = new ArrayList<Comment>();
		}
		// praises is initialised too, because the line and praise-name checks below call its size.
		if (mTopic.praises == null) {
			mTopic.praises = new ArrayList<>();
		}
		// The comment is added and drawn before the server answers, so a failed send must undo
		// this step.
		mTopic.comments.add(comment);
		mViewholder.mCircle_bottomlayout.setVisibility(View.VISIBLE);
		if (mTopic.comments == null || mTopic.comments.size() == 0) {
			mViewholder.mCircle_commentLayout.setVisibility(View.GONE);
		} else {
			mViewholder.mCircle_commentLayout.setVisibility(View.VISIBLE);
		}
		// The divider is shown only when the topic has both comments and praises, e.g. 1 comment
		// and 0 praises hides it.
		if (mTopic.comments.size() > 0 && mTopic.praises.size() > 0) {
			mViewholder.line.setVisibility(View.VISIBLE);
		} else {
			mViewholder.line.setVisibility(View.GONE);
		}
		if (mTopic.praises.size() > 0) {
			mViewholder.mCircle_praiseName.setVisibility(View.VISIBLE);
		} else {
			mViewholder.mCircle_praiseName.setVisibility(View.GONE);
		}

		mCircleListAdapter.setCommentItem(mTopic, comment, mViewholder, mActivity);

		AppService.getInstance().commentTopicAsync(mTopic.tid, replyUserId,
				content, new IAsyncCallback<ApiResult>() {

					@Override
					public void onComplete(ApiResult r) {
						// A null result keeps the comment; only a non-null result with a non-zero
						// resultCode shows its message and rolls back.
						if (r != null && r.resultCode != 0) {
							Toast.makeText(mActivity, r.resultMsg, 0).show();
							commentError(comment);
						}
					}

					@Override
					public void onError(IAsyncCallback.ErrorInfo e) {

						commentError(comment);
					}

					private void commentError(Comment comment) {

						// Removes the Comment object created for this send from the shared list.
						mTopic.comments.remove(comment);
						// The whole bottom area is hidden only when neither comments nor praises
						// remain.
						if (mTopic.comments.size() == 0
								&& mTopic.praises.size() == 0) {
							mViewholder.mCircle_bottomlayout
									.setVisibility(View.GONE);
						}
						if (mTopic.comments.size() > 0
								&& mTopic.praises.size() > 0) {
							mViewholder.line.setVisibility(View.VISIBLE);
						} else {
							mViewholder.line.setVisibility(View.GONE);
						}
						// All comment views are cleared and re-added from the list, so the layout
						// matches the list after the removal.
						mViewholder.mCircle_commentLayout.removeAllViews();
						for (int i = 0; i < mTopic.comments.size(); i++) {

							mCircleListAdapter.setCommentItem(mTopic,
									mTopic.comments.get(i), mViewholder,mActivity);

						}

					}
				});
	}
}

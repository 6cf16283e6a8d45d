/*
 * Handles a tap on one option of a vote. The chosen option is marked delivered and its count
 * raised by one. Then the count text and the vote view are refreshed, and an answer button is
 * shown when the vote counts as answered and has answer text. participateVoteAsync runs after this
 * local update. On error the flag and count are put back and the button hidden, while onComplete
 * leaves the local state untouched.
 */
package com.ixrorex.shouxiner.listenter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.Resource;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.CircleListAdapter;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.Attach;
import com.ixrorex.shouxiner.view.VoteView;

public class CircleVoteItemOnClickListenter implements VoteView.VoteItemOnClickListenter {

	private VoteView mVoteView;
	private Attach.VoteInfo mVotes;
	private TextView mVoteCount;
	private CircleListAdapter.Viewholder mViewholder;
	private Activity mActivity;

	public CircleVoteItemOnClickListenter(VoteView mVoteView, Attach.VoteInfo mVotes,
			TextView mVoteCount, CircleListAdapter.Viewholder viewholder, Activity activity) {
		this.mVoteView = mVoteView;
		this.mVotes = mVotes;
		this.mVoteCount = mVoteCount;
		this.mViewholder = viewholder;
		this.mActivity = activity;
	}

	@Override
	public void onItemClick(View v, final int position) {

		final long voteId = mVotes.voteId;
		// The option is only changed when the options list exists and the entry at the tapped
		// position is not null.
		if (mVotes.options!=null && mVotes.options.get(position) != null) {
			final long optionId = mVotes.options.get(position).id;
			mVotes.options.get(position).isDeliver = true;
			// e.g. an option at 3 votes becomes 4 before the server has replied.
			mVotes.options.get(position).participateCount +=1;
			// 改变数字
			mVoteCount.setText(mVotes.geParticipateCount() + Resource.getResourceString(R.string.vote_count));
			// 改变显示
			mVoteView.refreshView(mVotes);
			// The answer button's listener gets the option text from getAlreadyOption and the
			// vote's answer string.
			if (mVotes != null && mVoteView.isAlreadyVote(mVotes)) {
				if (!TextUtils.isEmpty(mVotes.answer)) {
					mViewholder.mAnswerBtn.setVisibility(View.VISIBLE);
					mViewholder.mAnswerBtn
							.setOnClickListener(new LookAnswerListenter(
									mActivity, mVoteView
											.getAlreadyOption(mVotes),
									mVotes.answer));
				} else {
					mViewholder.mAnswerBtn.setVisibility(View.GONE);
				}
			} else {
				mViewholder.mAnswerBtn.setVisibility(View.GONE);
			}

			AppService.getInstance().participateVoteAsync(voteId, optionId,
					new IAsyncCallback<ApiResult>() {

						@Override
						public void onComplete(ApiResult r) {
						}

						@Override
						public void onError(IAsyncCallback.ErrorInfo e) {
							mViewholder.mAnswerBtn.setVisibility(View.GONE);
							// 如果失败,将刚刚增加的减回去
							mVotes.options.get(position).isDeliver = false;
							// The final position captured from onItemClick selects the same option
							// to undo, e.g. 4 goes back to 3.
							mVotes.options.get(position).participateCount -=1;
							mVoteView.refreshView(mVotes);
							mVoteCount.setText(mVotes.geParticipateCount() + Resource.getResourceString(R.string.vote_count));
						}
					});

		}
	}

}

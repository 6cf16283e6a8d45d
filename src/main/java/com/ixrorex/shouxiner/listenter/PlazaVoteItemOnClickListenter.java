/*
 * Records a poll vote optimistically. A click marks the chosen option as delivered, raises the
 * option's and the poll's participant counts, and redraws the VoteView and count label. Only then
 * does it send the vote to the server. If the call fails, onError reverses each of these changes
 * and hides the answer entry; success needs no further work. When the poll carries an answer,
 * tapping the answer view opens a dialog showing the chosen option's letter beside that answer.
 */
package com.ixrorex.shouxiner.listenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.AskItemAdapter;
import com.ixrorex.shouxiner.adapter.VoteItemAdapter;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.Attach;
import com.ixrorex.shouxiner.module.ask.model.Vote;
import com.ixrorex.shouxiner.view.ShowAnswerDialog;
import com.ixrorex.shouxiner.view.VoteView;

public class PlazaVoteItemOnClickListenter implements VoteView.VoteItemOnClickListenter {
    // The row's views, taken from the holder of VoteItemAdapter or of AskItemAdapter.
    private TextView mParticipateCount;
    private VoteView mVoteView;
    private TextView mAnswer;
    /**
     * Poll data whose options list is indexed by the clicked position.
     */
    private Attach.VoteInfo mVotes;
    /**
     * Poll summary: its participateCount feeds mParticipateCount, and a non-empty answer enables
     * the answer entry.
     */
    private Vote mVote;
    private BaseAdapter mAdapter;
    private Context         mContext;


    public PlazaVoteItemOnClickListenter(VoteItemAdapter.VoteViewHolder viewHolder, Attach.VoteInfo votes, Vote vote, VoteItemAdapter adapter, Context context) {
        this(viewHolder.mParticipateCount, viewHolder.mVoteView, viewHolder.mAnswer, votes, vote, adapter, context);
    }

    public PlazaVoteItemOnClickListenter(AskItemAdapter.VoteViewHolder viewHolder, Attach.VoteInfo votes, Vote vote, AskItemAdapter adapter, Context context) {
        this(viewHolder.mParticipateCount, viewHolder.mVoteView, viewHolder.mAnswer, votes, vote, adapter, context);
    }

    /**
     * Both public constructors delegate here with the same three views from their adapter's
     * holder, so the click logic is shared by both adapters.
     */
    private PlazaVoteItemOnClickListenter(TextView participateCount, VoteView voteView, TextView answer, Attach.VoteInfo votes, Vote vote, BaseAdapter adapter, Context context) {
        mParticipateCount = participateCount;
        mVoteView = voteView;
        mAnswer = answer;
        mVotes = votes;
        mVote = vote;
        mAdapter = adapter;
        mContext = context;
    }

    @Override
    public void onItemClick(View v, final int position) {
        long voteId = mVotes.voteId;
        // Nothing happens when the poll has no options list; position must also lie within that
        // list.
        if (mVotes.options != null && mVotes.options.get(position) != null) {
            final long optionId = mVotes.options.get(position).id;
            mVotes.options.get(position).isDeliver = true;
            // Example: an option at 3 and a poll at 10 become 4 and 11 before the server replies;
            // onError brings them back to 3 and 10.
            mVotes.options.get(position).participateCount += 1;
            mVote.participateCount += 1;
            //重新设参与人数
            mParticipateCount.setText(mContext.getString(R.string.activity_ask_participate, mVote.participateCount));
            mVoteView.refreshView(mVotes);

            //有答案时显示查看答案的入口
            if (mVote.answer != null&&!TextUtils.isEmpty(mVote.answer)) {
                mAnswer.setVisibility(View.VISIBLE);
                mAnswer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String answer = "";
                        // Positions 0 to 3 map to A to D. Any other position leaves the letter
                        // empty in the dialog.
                        switch (position) {
                            case 0:
                                answer = "A";
                                break;
                            case 1:
                                answer = "B";
                                break;
                            case 2:
                                answer = "C";
                                break;
                            case 3:
                                answer = "D";
                                break;
                        }
                        showDialog(answer, mVote.answer);
                    }
                });
            }

            // optionId is captured before the request so the rollback in onError targets the same
            // option.
            AppService.getInstance().participateVoteAsync(voteId, optionId, new IAsyncCallback<ApiResult>() {
                @Override
                public void onError(IAsyncCallback.ErrorInfo error) {
                    mVotes.options.get(position).isDeliver = false;
                    mVotes.options.get(position).participateCount -= 1;
                    mVote.participateCount -= 1;
                    // Redraws the list rows from the restored counts, alongside the VoteView
                    // refresh below.
                    mAdapter.notifyDataSetChanged();
                    mVoteView.refreshView(mVotes);
                    mAnswer.setVisibility(View.GONE);
                }

                @Override
                public void onComplete(ApiResult res) {

                }
            });
        }
    }

    private void showDialog(String option, String answer) {
        // The dialog's texts are set after show(). Tapping outside it or pressing its button
        // dismisses it.
        final ShowAnswerDialog showAnswerDialog_ = new ShowAnswerDialog(mContext);
        showAnswerDialog_.setCanceledOnTouchOutside(true);
        showAnswerDialog_.show();

        showAnswerDialog_.setTitle(R.string.activity_ask_answer_title);
        showAnswerDialog_.setMsg1(mContext.getString(R.string.activity_ask_answer_choose, option));
        showAnswerDialog_.setMsg2(answer);
        showAnswerDialog_.setButtonText(R.string.activity_ask_answer_sure);
        showAnswerDialog_.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAnswerDialog_.dismiss();
            }
        });
    }
}

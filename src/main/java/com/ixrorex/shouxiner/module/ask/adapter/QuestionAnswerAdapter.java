/*
 * Binds a list of answers to one question into list rows, and lets the user like an answer or
 * start a red-packet send from a row. setQuestion must be called before rows bind: bindData skips
 * every row while no question is set, and the attachment and red-packet steps read the question's
 * title and id. bindData fills each row through the bindView helpers, and only answers from expert
 * senders get the like and red-packet controls. A like tap calls AskService, and only a zero
 * result code makes the callback flip the local like state and call notifyDataSetChanged, so every
 * row redraws from the updated model.
 */
package com.ixrorex.shouxiner.module.ask.adapter;

import android.app.Activity;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.Convert;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.RedpackActivity;
import com.ixrorex.shouxiner.adapter.AdapterBase;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.module.ask.activity.AnswerCommentListActivity;
import com.ixrorex.shouxiner.module.ask.activity.AnswerDetailActivity;
import com.ixrorex.shouxiner.module.ask.adapter.holder.QuestionAnswerViewHolder;
import com.ixrorex.shouxiner.module.ask.api.AskService;
import com.ixrorex.shouxiner.module.ask.model.Question;
import com.ixrorex.shouxiner.module.ask.model.QuestionAnswer;
import com.ixrorex.shouxiner.util.TextUtil;
import com.ixrorex.shouxiner.util.ViewUtil;

public class QuestionAnswerAdapter extends AdapterBase<QuestionAnswer,QuestionAnswerViewHolder> {

    /**
     * Shared by every row; read during binding and again when a red-packet click fires, so it must
     * stay set while rows are shown.
     */
    private Question mQuestion = null;


    public QuestionAnswerAdapter(Activity activity ) {
        super(activity);
    }

    @Override
    public @NonNull QuestionAnswerViewHolder bindHoler(@NonNull View view) {
        return new QuestionAnswerViewHolder(mActivity,view);
    }

    @Override
    public long getItemId(int position) {
        QuestionAnswer answer = getItem(position);
        return answer.id;
    }


    @Override
    public void bindData(@NonNull  QuestionAnswerViewHolder holder, int position, @NonNull final QuestionAnswer answer) {
        // Leaves the row unbound when no question has been set yet.
        if( answer == null || mQuestion == null)
            return;

        // Attaches the current question to the answer so screens that receive only the answer
        // object can reach it.
        answer.question = mQuestion;
        holder.mAuthor.setUser( answer.sender );
        bindViewExpert(holder,answer);
        bindViewAgree(holder,answer);
        bindviewComment(holder,answer);
        bindViewAttch(holder,answer,position);
        bindViewContent(holder,answer);
        // The time text comes from Convert.getDiffTime applied to the answer's timestamp.
        holder.mDateTime.setText(Convert.getDiffTime(answer.time));
        // One listener instance carrying this answer serves the row, the text and the attachment
        // area, so all three open the same answer.
        AnswerDetailActivity.OnClick OnClick = new AnswerDetailActivity.OnClick(mActivity,answer);
        holder.mRootLayout.setOnClickListener( OnClick );
        holder.mExpertTextAnswer.setOnClickListener( OnClick );
        holder.mAttachmentLayout.setOnClickListener( OnClick );
    }

    public void setQuestion(Question question) {
        mQuestion = question;
    }

    /**
     * Always sends true to the server; which way the local state changes depends on isAgree at the
     * time the reply arrives.
     */
    private void followQuestionAnswer(final QuestionAnswer answer) {
        AskService.getInstance().followQuestionAnswerAsync(answer.id, true, new AsyncCallbackWrapper<ApiResult>() {
            @Override
            public void onComplete(ApiResult result) {
                // On failure the server message is shown and the model is left unchanged.
                if(result.resultCode != 0){
                    Toast.makeText(mActivity, result.resultMsg,Toast.LENGTH_SHORT).show();
                    return;
                }

                AnswerDetailActivity.flushAgree(mActivity,answer.id);
                // Flips the cached state, e.g. agreeCount 5 with isAgree true becomes 4 and false,
                // or 5 with false becomes 6 and true.
                if(answer.isAgree){
                    answer.agreeCount --;
                    answer.isAgree = false;
                }else{
                    answer.agreeCount ++;
                    answer.isAgree = true;
                }
                // Rebinds all rows so the heart icon and the counts show the new state.
                notifyDataSetChanged();
                super.onComplete(result);
            }
        });
    }



    /**
     * Marks a downvote locally only after the server returns result code 0.
     */
    private void downQuestionAnswer(final QuestionAnswer answer) {
        AppService.getInstance().downQuestionAnswerAsync(answer.id,new AsyncCallbackWrapper<ApiResult>(){
            @Override
            public void onComplete(ApiResult result) {
                if( result.resultCode != 0 ) {
                    Toast.makeText(mActivity, result.resultMsg,Toast.LENGTH_SHORT).show();
                    return;
                }

                //UI上增加踩
                answer.downCount++;
                answer.isDown = true;
                notifyDataSetChanged();
                super.onComplete(result);
            }
        });
    }

    public void bindViewSupport(final QuestionAnswerViewHolder holder, final QuestionAnswer answer) {
        // Stays empty when the count is zero or less, so the row shows no number instead of "0".
        String agreeCount="";
        if(answer.agreeCount >0)
            agreeCount = TextUtil.humanNumber( answer.agreeCount );

        //判断赞状态
        if(answer.isAgree){
            holder.mSupportIcon.setText(R.string.icomoon_heart_solid);
            holder.mSupportIcon.setTextColor(mActivity.getResources().getColor(R.color.color_A));
            holder.mSupportCount.setText(agreeCount);
        }else{
            holder.mSupportIcon.setText(R.string.icomoon_heart_empty);
            holder.mSupportIcon.setTextColor(mActivity.getResources().getColor(R.color.gray3));
            holder.mSupportCount.setText(agreeCount);
        }

        // Tapping the heart likes or unlikes, except on the user's own answer, which is refused
        // with a message.
        holder.mSupportLayout.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (AppService.getInstance().isCurrentUser(answer.sender)){
                    Toast.makeText(mActivity,R.string.activity_ask_question_cant_agree_self,Toast.LENGTH_SHORT).show();
                    return;
                }

                followQuestionAnswer(answer);
            }
        } );
    }

    private void bindViewContent(QuestionAnswerViewHolder holder, QuestionAnswer answer) {
        if (answer.content != null)
            holder.mExpertTextAnswer.setText(answer.content.trim());
        else
            holder.mExpertTextAnswer.setText("");
    }

    private void bindViewAgree(QuestionAnswerViewHolder holder, final QuestionAnswer answer){
        // Label text and click target are set only for a positive count.
        ViewUtil.setInvisible(holder.mAgreeBtn,answer.agreeCount >0 );
        if(answer.agreeCount >0) {
            // The trailing space is part of the format argument passed to the string resource.
            String cnt= TextUtil.humanNumber(answer.agreeCount)+" ";
            holder.mAgreeBtn.setText(mActivity.getString(R.string.activity_ask_agree,cnt));
            // 查看赞的
            holder.mAgreeBtn.setOnClickListener( new View.OnClickListener(){
                @Override
                public void onClick(View v) {

                    // Tapping the like count opens the answer detail screen.
                    AnswerDetailActivity.start(mActivity,answer);
                }
            } );
        }
    }



    public void bindviewComment(QuestionAnswerViewHolder holder, final QuestionAnswer answer){
        // Same pattern as bindViewAgree, using commentCount and opening the comment list instead.
        ViewUtil.setInvisible(holder.mCommentBtn,answer.commentCount>0 );
        if(answer.commentCount >0) {
            String downCount = TextUtil.humanNumber(answer.commentCount)+" ";
            holder.mCommentBtn.setText( mActivity.getString( R.string.activity_ask_comment, downCount ) );
            holder.mCommentBtn.setOnClickListener( new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    AnswerCommentListActivity.start( mActivity, answer );
                }
            } );
        }
    }

    public void bindViewRedpack( QuestionAnswerViewHolder holder, final QuestionAnswer answer ) {
        holder.mRedpackLayout.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // An answer without a sender cannot receive a red packet, so the tap does nothing.
                if( answer.sender != null ) {

                    String receiveUid = ""+answer.sender.uid;
                    // Builds a JSON object holding the question id as a string, e.g. {"id":"42"}
                    // for question 42.
                    String doTextResult = "{\"id\":\""+mQuestion.id + "\"}";

                    RedpackActivity.start(mActivity,receiveUid, 2,doTextResult);
                }
            }
        });

        holder.mRedpackLayout.setOnLongClickListener( new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(mActivity,R.string.redpack_send,Toast.LENGTH_SHORT).show();
                // Returning true consumes the long click so the click listener does not also fire.
                return true;
            }
        });
    }

    public void bindViewExpert(QuestionAnswerViewHolder holder,QuestionAnswer answer) {
        // Like and red-packet controls exist only for expert senders; for others both layouts are
        // hidden and left unbound.
        if( answer.sender != null && answer.sender.isExpert() ) {
            ViewUtil.showView( holder.mExpertBtnLayout );
            ViewUtil.showView( holder.mRedpackLayout );
            bindViewSupport(holder,answer);
            bindViewRedpack(holder,answer);
        } else {
            ViewUtil.hideView( holder.mExpertBtnLayout );
            ViewUtil.hideView( holder.mRedpackLayout );
        }
    }

    public void bindViewAttch(QuestionAnswerViewHolder holder,QuestionAnswer answer,int position) {
        if(answer.attachs != null ){
            // Without a sender the normal (non-expert) audio theme 1 is used.
            int audioTheme = answer.sender != null ? answer.sender.getAudioTheme() : 1;
            // autoSetAttch reports whether anything was bound, and that result decides whether the
            // attachment area is shown.
            boolean isBindAttch = holder.mAttachmentLayout.autoSetAttch(answer.attachs, audioTheme, mQuestion.title, QuestionAnswerViewHolder.TAG,position);
            ViewUtil.setVisibility(holder.mAttachmentLayout,isBindAttch);
        }else{
            ViewUtil.hideView(holder.mAttachmentLayout);
        }
    }

    @Override
    public @LayoutRes int getLayoutResId() {
        return R.layout.view_ask_answer_item;
    }
}

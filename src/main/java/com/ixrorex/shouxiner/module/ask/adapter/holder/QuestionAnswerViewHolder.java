/*
 * Holds the views of one answer row as public fields: author header, answer text, attachment,
 * agree and comment buttons, date, support, red-pack and expert areas.
 * QuestionAnswerViewHolder$$ViewBinder fills them by the id on each @BindView and later resets
 * them to null.
 */
package com.ixrorex.shouxiner.module.ask.adapter.holder;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.HolderBase;
import com.ixrorex.shouxiner.module.ask.view.QuestionAttachView;
import com.ixrorex.shouxiner.view.IcomoonTextView;
import com.ixrorex.shouxiner.view.UserHeadView;

public class QuestionAnswerViewHolder extends HolderBase {

    /**
     * Each field is null until the binder has run, and null again after unbind. Public access lets
     * the binder in this package assign them directly, so names and types here must match its
     * assignments.
     */
    @BindView(R.id.answer_rootlayout)
    public View mRootLayout;

    @BindView(R.id.answer_text_layout)
    public View mTextLayout;

    @BindView(R.id.answer_user_head_container)
    public UserHeadView mAuthor;

    @BindView(R.id.answer_content)
    public TextView mExpertTextAnswer;

    @BindView(R.id.answer_answer_att_layout)
    public QuestionAttachView mAttachmentLayout;

    @BindView(R.id.answer_agree_btn)
    public TextView mAgreeBtn;

    @BindView(R.id.answer_comment_btn)
    public TextView mCommentBtn;

    @BindView(R.id.answer_datetime)
    public TextView mDateTime;

    @BindView(R.id.answer_support_layout)
    public LinearLayout mSupportLayout;

    @BindView(R.id.answer_support_icon)
    public IcomoonTextView mSupportIcon;

    @BindView(R.id.answer_support_count)
    public TextView mSupportCount;

    @BindView(R.id.answer_redpack_layout)
    public LinearLayout mRedpackLayout;

    @BindView(R.id.answer_expert_container)
    public LinearLayout mExpertBtnLayout;

    /**
     * Sets no fields itself; activity and itemView go to HolderBase unchanged.
     */
    public QuestionAnswerViewHolder(Activity activity, View itemView) {
        super(activity, itemView);
    }
}

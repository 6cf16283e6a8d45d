/*
 * Holds the views of one question list row as public fields. Each field is tied by @BindView to a
 * layout id and filled by QuestionItemViewHolder$$ViewBinder; the holder itself only forwards its
 * activity and item view to HolderBase.
 */
package com.ixrorex.shouxiner.module.ask.adapter.holder;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.HolderBase;
import com.ixrorex.shouxiner.module.ask.view.QuestionAttachView;
import com.ixrorex.shouxiner.view.IcomoonTextView;

public class QuestionItemViewHolder extends HolderBase {

    /**
     * Class.getName gives the fully qualified name,
     * com.ixrorex.shouxiner.module.ask.adapter.holder.QuestionItemViewHolder, not the simple name.
     */
    public final static String TAG = QuestionItemViewHolder.class.getName();

    /**
     * Fields must stay non-private and keep types that match the binder's casts. Renaming one here
     * means renaming it in the binder too, since the binder assigns them by name.
     */
    @BindView(R.id.qaitem_view_top)
    public View mViewTop;

    @BindView(R.id.qaitem_title)
    public TextView mTitle;

    @BindView(R.id.qaitem_content_text)
    public TextView mContent;

    @BindView(R.id.qaitem_answerbtn)
    public Button mAnswer;

    @BindView(R.id.qaitem_follow)
    public Button mFollow;

    @BindView(R.id.qaitem_forward)
    public Button mForward;

    @BindView(R.id.qaitem_question_menu)
    public IcomoonTextView mMenu;

    @BindView(R.id.qaitem_from)
    public TextView mFrom;

    @BindView(R.id.qaitem_dao_line)
    public View mAnswerLine;

    @BindView(R.id.qaitem_question_att_layout)
    public QuestionAttachView mQuestionAttch;

    @BindView(R.id.qaitem_answer_att_layout)
    public QuestionAttachView mAnswerAttch;

    @BindView(R.id.qaitem_answer_layout)
    public RelativeLayout mAnswerLayout;

    @BindView(R.id.qaitem_layout)
    public LinearLayout mItemClick;

    @BindView(R.id.qaitem_toppadding)
    public View mTopPadding;

    @BindView(R.id.qaitem_answer_username)
    public TextView mAuthorName;

    @BindView(R.id.qaitem_text_answer)
    public TextView mTextAnswer;

    public QuestionItemViewHolder(Activity activity, View itemView) {
        super(activity, itemView);
    }
}

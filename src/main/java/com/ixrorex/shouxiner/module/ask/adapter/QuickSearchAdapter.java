/*
 * Shows quick-search question results as list rows built by AdapterBase. bindHoler wraps each
 * inflated view_ask_quicksearch_item view in a ViewHolder whose views are bound by annotation.
 * bindData fills in the title and the answer and follow counts of one QuickSearchQuestion. It also
 * makes the row open that question's details and then finish the current activity.
 */
package com.ixrorex.shouxiner.module.ask.adapter;

import android.app.Activity;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.AdapterBase;
import com.ixrorex.shouxiner.adapter.HolderBase;
import com.ixrorex.shouxiner.module.ask.activity.AskQuestionDetailsActivity;
import com.ixrorex.shouxiner.module.ask.model.QuickSearchQuestion;

public class QuickSearchAdapter extends AdapterBase<QuickSearchQuestion, QuickSearchAdapter.ViewHolder> {


    public QuickSearchAdapter(Activity activity) {
        super(activity);
    }

    @NonNull
    @Override
    public QuickSearchAdapter.ViewHolder bindHoler(@NonNull View view) {
        return new ViewHolder(mActivity, view);
    }

    @Override
    public void bindData(@NonNull QuickSearchAdapter.ViewHolder holder, int position, @NonNull final QuickSearchQuestion item) {

        // Each count is turned into a string with "" + before it is used as a format argument, so
        // an answerCount of 3 goes into the activity_ask_answer_btn text as "3".
        holder.mQsitemAnswerCount.setText(mActivity.getString(R.string.activity_ask_answer_btn, "" + item.answerCount));
        holder.mQsitemFollowCount.setText(mActivity.getString(R.string.activity_ask_follow, "" + item.followCount));
        holder.mQsitemTitle.setText(item.title);
        // A new handler carrying this row's question id is set on every bind, so a recycled row
        // never opens the question it showed before.
        holder.mQsitemRootLayout.setOnClickListener(new AskQuestionDetailsActivity.OnClick(mActivity, item.id) {
            @Override
            public void onClick(View v) {
                super.onClick(v);

                // This runs after the inherited click behaviour and finishes the activity that
                // owns the adapter.
                QuickSearchAdapter.this.mActivity.finish();
            }
        });


    }

    /**
     * The fields are package-visible because the binder class assigns them directly.
     */
    class ViewHolder extends HolderBase {

        @BindView(R.id.qsitem_title)
        TextView mQsitemTitle;
        @BindView(R.id.qsitem_answer_count)
        TextView mQsitemAnswerCount;
        @BindView(R.id.qsitem_follow_count)
        TextView mQsitemFollowCount;
        @BindView(R.id.qsitem_root_layout)
        LinearLayout mQsitemRootLayout;

        public ViewHolder(Activity activity, View itemView) {
            super(activity, itemView);
        }
    }

    @Override
    @LayoutRes
    public int getLayoutResId() {
        return R.layout.view_ask_quicksearch_item;
    }


}

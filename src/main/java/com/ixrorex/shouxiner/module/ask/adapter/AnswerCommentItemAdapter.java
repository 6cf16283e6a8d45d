/*
 * Fills the rows of the comments under one answer. Each AnswerComment shows its sender's head, its
 * content with an optional reply-to prefix, a relative time, and an agree count with a selectable
 * icon. AdapterBase wraps each inflated getLayoutResId view with bindHoler and fills it for an
 * item with bindData. setAnswer must be called before rows are bound, because bindData leaves a
 * row untouched while no answer is set. Clicks on the support and reply buttons are passed to the
 * CommentItemCallback when one has been set.
 */
package com.ixrorex.shouxiner.module.ask.adapter;

import android.app.Activity;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.ixrorex.common.Convert;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.AdapterBase;
import com.ixrorex.shouxiner.adapter.HolderBase;
import com.ixrorex.shouxiner.listenter.UserIconClickListenter;
import com.ixrorex.shouxiner.module.ask.model.AnswerComment;
import com.ixrorex.shouxiner.module.ask.model.QuestionAnswer;
import com.ixrorex.shouxiner.util.TextUtil;
import com.ixrorex.shouxiner.view.IcomoonTextView;
import com.ixrorex.shouxiner.view.UserHeadView;

public class AnswerCommentItemAdapter extends AdapterBase<AnswerComment, AnswerCommentItemAdapter.AnswerCommentItemHolder> {

	private QuestionAnswer mAnswer;
	private CommentItemCallback commentItemCallbackListener;
	
	public AnswerCommentItemAdapter(Activity activity) {
		super(activity);
	}

	@NonNull
	@Override
	public AnswerCommentItemHolder bindHoler(@NonNull View view) {
		return new AnswerCommentItemHolder(this.mActivity, view);
	}

    public void setCommentItemCallbackListener(CommentItemCallback listener) {
        this.commentItemCallbackListener = listener;
    }
	
	public void setAnswer(QuestionAnswer answer) {
		this.mAnswer = answer;
	}
	
    @Override
	public void bindData(@NonNull final AnswerCommentItemHolder holder, final int position, @NonNull final AnswerComment item) {
		if (mAnswer == null) return;
		// Every bound comment gets a reference to the current answer, so the comment handed to the
		// callback carries its answer with it.
		item.answer = mAnswer;
		holder.mAciSupportBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click changes only the shown count and icon; item.isAgreed and
				// item.agreeCount are not updated here, so the text is derived from the stored
				// count. For example, agreeCount 5 shows 4 when un-agreeing and 6 when agreeing,
				// and Math.max keeps a count of 0 from showing -1.
				if (item.isAgreed) {
					holder.mAciSupportCount.setText(TextUtil.humanNumber(Math.max(0, item.agreeCount - 1)));
					holder.mAciSupportIcon.setSelected(false);
				} else {
					holder.mAciSupportCount.setText(TextUtil.humanNumber(item.agreeCount + 1));
					holder.mAciSupportIcon.setSelected(true);
				}
				if (commentItemCallbackListener != null) {
					commentItemCallbackListener.onSupportBtnClick(item);
				}
			}
		});
		holder.mAciReplytoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (commentItemCallbackListener != null) {
					commentItemCallbackListener.onReplyBtnClick(item);
				}
			}
		});
		
		// With a reply target, the ask_reply_to text formatted with the target's name is shown in
		// its own clickable view and is also prefixed to the content. Otherwise the reply-to view
		// is hidden, so a reused holder does not keep an earlier row's prefix.
		if (item.replyTo != null) {
			String replyText = mActivity.getString(R.string.ask_reply_to, item.replyTo.userName);
			holder.mAciContentReplyTo.setText(replyText);
			holder.mAciContentReplyTo.setVisibility(View.VISIBLE);
			//点击被回复人，查看其详情(跳转用户页面)
			holder.mAciContentReplyTo.setOnClickListener(new UserIconClickListenter(mActivity,item.replyTo.uid));
			
			holder.mAciContent.setText(replyText + item.content);
		} else {
			holder.mAciContent.setText(item.content);
			holder.mAciContentReplyTo.setVisibility(View.GONE);
		}

        holder.mUserHead.setUser(item.sender);
        // These values are set on every bind, which resets any icon selection or count text that
        // an earlier support click left on a reused holder.
        holder.mAciSupportIcon.setSelected(item.isAgreed);
        holder.mAciTime.setText(Convert.getDiffTime(item.createTs));
        holder.mAciSupportCount.setText(TextUtil.humanNumber(item.agreeCount));
	}

	@Override
	@LayoutRes
	public int getLayoutResId() {
		return R.layout.view_ask_comment_item;
	}
	
	public interface CommentItemCallback {
		public void onSupportBtnClick(AnswerComment comment);
		public void onReplyBtnClick(AnswerComment comment);
	}

	/**
	 * The annotated fields are filled by the matching ViewBinder through these R.id values when
	 * the holder is built on HolderBase.
	 */
	class AnswerCommentItemHolder extends HolderBase {
		@BindView(R.id.aci_user_info) UserHeadView mUserHead;
        @BindView(R.id.aci_content) TextView mAciContent;
        @BindView(R.id.aci_content_replyto) TextView mAciContentReplyTo;
        @BindView(R.id.aci_time) TextView mAciTime;
        @BindView(R.id.aci_support_icon) IcomoonTextView mAciSupportIcon;
        @BindView(R.id.aci_support_count) TextView mAciSupportCount;
        @BindView(R.id.aci_support_btn) LinearLayout mAciSupportBtn;
        @BindView(R.id.aci_replyto_btn) View mAciReplytoBtn;
       
        
        AnswerCommentItemHolder(Activity activity, View view) {
            super(activity, view);
        }

    }

}

/*
 * Binds each annotated view field of a QuestionAnswerViewHolder to its view in a source, and later
 * clears those fields again. bind creates an InnerUnbinder whose constructor looks up thirteen
 * views by id through the Finder and assigns each one straight onto the holder's public fields.
 * unbind sets those same thirteen fields back to null. The two steps pair up: one bind, then at
 * most one unbind for each InnerUnbinder.
 */
package com.ixrorex.shouxiner.module.ask.adapter.holder;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.module.ask.view.QuestionAttachView;
import com.ixrorex.shouxiner.view.IcomoonTextView;
import com.ixrorex.shouxiner.view.UserHeadView;

public class QuestionAnswerViewHolder$$ViewBinder<T extends QuestionAnswerViewHolder> implements ViewBinder<T> {
  @Override 
  public Unbinder bind(Finder finder, T target, Object source) {
    // All lookups happen in the InnerUnbinder constructor, so when this returns every field is
    // set, or an exception has already been thrown.
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends QuestionAnswerViewHolder> implements Unbinder {
    /**
     * Holds the bound holder until unbind runs; null after that marks the bindings as cleared.
     */
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // findRequiredView throws if the id is absent from the source, and the quoted field name
      // goes into that error message. The findRequiredViewAsType calls below also cast to the
      // given class, so they fail if the view under that id has another type.
      target.mRootLayout = finder.findRequiredView(source, R.id.answer_rootlayout, "field 'mRootLayout'");
      target.mTextLayout = finder.findRequiredView(source, R.id.answer_text_layout, "field 'mTextLayout'");
      target.mAuthor = finder.findRequiredViewAsType(source, R.id.answer_user_head_container, "field 'mAuthor'", UserHeadView.class);
      target.mExpertTextAnswer = finder.findRequiredViewAsType(source, R.id.answer_content, "field 'mExpertTextAnswer'", TextView.class);
      target.mAttachmentLayout = finder.findRequiredViewAsType(source, R.id.answer_answer_att_layout, "field 'mAttachmentLayout'", QuestionAttachView.class);
      target.mAgreeBtn = finder.findRequiredViewAsType(source, R.id.answer_agree_btn, "field 'mAgreeBtn'", TextView.class);
      target.mCommentBtn = finder.findRequiredViewAsType(source, R.id.answer_comment_btn, "field 'mCommentBtn'", TextView.class);
      target.mDateTime = finder.findRequiredViewAsType(source, R.id.answer_datetime, "field 'mDateTime'", TextView.class);
      target.mSupportLayout = finder.findRequiredViewAsType(source, R.id.answer_support_layout, "field 'mSupportLayout'", LinearLayout.class);
      target.mSupportIcon = finder.findRequiredViewAsType(source, R.id.answer_support_icon, "field 'mSupportIcon'", IcomoonTextView.class);
      target.mSupportCount = finder.findRequiredViewAsType(source, R.id.answer_support_count, "field 'mSupportCount'", TextView.class);
      target.mRedpackLayout = finder.findRequiredViewAsType(source, R.id.answer_redpack_layout, "field 'mRedpackLayout'", LinearLayout.class);
      target.mExpertBtnLayout = finder.findRequiredViewAsType(source, R.id.answer_expert_container, "field 'mExpertBtnLayout'", LinearLayout.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // A second unbind on the same InnerUnbinder lands here, because the last step below sets
      // target to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mRootLayout = null;
      target.mTextLayout = null;
      target.mAuthor = null;
      target.mExpertTextAnswer = null;
      target.mAttachmentLayout = null;
      target.mAgreeBtn = null;
      target.mCommentBtn = null;
      target.mDateTime = null;
      target.mSupportLayout = null;
      target.mSupportIcon = null;
      target.mSupportCount = null;
      target.mRedpackLayout = null;
      target.mExpertBtnLayout = null;

      this.target = null;
    }
  }
}

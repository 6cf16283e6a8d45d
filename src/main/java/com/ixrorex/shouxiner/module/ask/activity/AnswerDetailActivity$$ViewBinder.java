/*
 * Binds the views of the answer detail layout into fields of an AnswerDetailActivity and clears
 * them again. bind creates an InnerUnbinder, whose constructor looks up each required view in the
 * source through the Finder and stores it on the target. unbind later sets the same fields back to
 * null and forgets the target, so it can succeed only once.
 */
package com.ixrorex.shouxiner.module.ask.activity;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.handmark.pulltorefresh.library.PullToRefreshShouxinerWebView;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.view.IcomoonTextView;
import com.ixrorex.shouxiner.view.TitleView;
import com.ixrorex.shouxiner.view.UserHeadView;

/**
 * Typed on any AnswerDetailActivity subclass, so the same binder fills the fields that subclasses
 * inherit.
 */
public class AnswerDetailActivity$$ViewBinder<T extends AnswerDetailActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // All lookups run inside the constructor, so the returned Unbinder already has every field
    // filled.
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends AnswerDetailActivity> implements Unbinder {
    /**
     * Held only until unbind; null afterwards marks the bindings as cleared.
     */
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Each lookup finds the view by id in source and casts it to the given class. The quoted
      // field name goes into the Finder's error when the view is missing or of another type.
      target.mMTitleBar = finder.findRequiredViewAsType(source, R.id.mTitleBar, "field 'mMTitleBar'", TitleView.class);
      target.mAsncomUser = finder.findRequiredViewAsType(source, R.id.asncom_user, "field 'mAsncomUser'", UserHeadView.class);
      target.mQuestionTitle = finder.findRequiredViewAsType(source, R.id.asncom_question_title, "field 'mQuestionTitle'", TextView.class);
      target.mQuestionTitleAnim = finder.findRequiredViewAsType(source, R.id.asncom_question_title_anim, "field 'mQuestionTitleAnim'", TextView.class);
      target.mAsncomAgreeCount = finder.findRequiredViewAsType(source, R.id.asncom_agree_count, "field 'mAsncomAgreeCount'", IcomoonTextView.class);
      target.mAsncomAgreeIcon = finder.findRequiredViewAsType(source, R.id.asncom_agree_icon, "field 'mAsncomAgreeIcon'", IcomoonTextView.class);
      target.mAsncomAgreeLayout = finder.findRequiredViewAsType(source, R.id.asncom_agree_layout, "field 'mAsncomAgreeLayout'", LinearLayout.class);
      target.mAsncomDisagreeCount = finder.findRequiredViewAsType(source, R.id.asncom_disagree_count, "field 'mAsncomDisagreeCount'", IcomoonTextView.class);
      target.mAsncomDisagreeIcon = finder.findRequiredViewAsType(source, R.id.asncom_disagree_icon, "field 'mAsncomDisagreeIcon'", IcomoonTextView.class);
      target.mAsncomDisagreeLayout = finder.findRequiredViewAsType(source, R.id.asncom_disagree_layout, "field 'mAsncomDisagreeLayout'", LinearLayout.class);
      target.mAnscomCommentCount = finder.findRequiredViewAsType(source, R.id.anscom_comment_count, "field 'mAnscomCommentCount'", TextView.class);
      target.mAnscomCommentLayout = finder.findRequiredViewAsType(source, R.id.anscom_comment_layout, "field 'mAnscomCommentLayout'", LinearLayout.class);
      target.mAsncomBottom = finder.findRequiredViewAsType(source, R.id.asncom_bottom, "field 'mAsncomBottom'", RelativeLayout.class);
      // The pull-to-refresh web view is bound last; the activity takes its inner web view from
      // this field right after binding.
      target.mAsncomScroll = finder.findRequiredViewAsType(source, R.id.asncom_scroll, "field 'mAsncomScroll'", PullToRefreshShouxinerWebView.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // A second unbind fails here rather than writing nulls into an activity it no longer holds.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mMTitleBar = null;
      target.mAsncomUser = null;
      target.mQuestionTitle = null;
      target.mQuestionTitleAnim = null;
      target.mAsncomAgreeCount = null;
      target.mAsncomAgreeIcon = null;
      target.mAsncomAgreeLayout = null;
      target.mAsncomDisagreeCount = null;
      target.mAsncomDisagreeIcon = null;
      target.mAsncomDisagreeLayout = null;
      target.mAnscomCommentCount = null;
      target.mAnscomCommentLayout = null;
      target.mAsncomBottom = null;
      target.mAsncomScroll = null;

      // Dropping the reference releases the activity and arms the check above.
      this.target = null;
    }
  }
}

/*
 * Binds and clears the sixteen annotated view fields of a QuestionItemViewHolder. That holder is a
 * question list row with a title, content, answer, follow and forward buttons, a menu icon, and
 * question and answer attachment areas. bind hands the work to an InnerUnbinder, whose constructor
 * fetches each view from the source by id through the Finder and writes it onto the holder. unbind
 * writes null back to the same sixteen fields, and each InnerUnbinder supports one unbind.
 */
package com.ixrorex.shouxiner.module.ask.adapter.holder;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.module.ask.view.QuestionAttachView;
import com.ixrorex.shouxiner.view.IcomoonTextView;

public class QuestionItemViewHolder$$ViewBinder<T extends QuestionItemViewHolder> implements ViewBinder<T> {
  @Override 
  public Unbinder bind(Finder finder, T target, Object source) {
    // T may be any subclass of QuestionItemViewHolder, since only fields declared on that class
    // are touched.
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends QuestionItemViewHolder> implements Unbinder {
    /**
     * Non-null while the views are bound; cleared at the end of unbind.
     */
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Plain findRequiredView returns a View, which suits fields typed View such as mViewTop,
      // mAnswerLine and mTopPadding. Typed fields use findRequiredViewAsType with a class, so a
      // layout that puts the wrong widget under an id fails here rather than later.
      target.mViewTop = finder.findRequiredView(source, R.id.qaitem_view_top, "field 'mViewTop'");
      target.mTitle = finder.findRequiredViewAsType(source, R.id.qaitem_title, "field 'mTitle'", TextView.class);
      target.mContent = finder.findRequiredViewAsType(source, R.id.qaitem_content_text, "field 'mContent'", TextView.class);
      target.mAnswer = finder.findRequiredViewAsType(source, R.id.qaitem_answerbtn, "field 'mAnswer'", Button.class);
      target.mFollow = finder.findRequiredViewAsType(source, R.id.qaitem_follow, "field 'mFollow'", Button.class);
      target.mForward = finder.findRequiredViewAsType(source, R.id.qaitem_forward, "field 'mForward'", Button.class);
      target.mMenu = finder.findRequiredViewAsType(source, R.id.qaitem_question_menu, "field 'mMenu'", IcomoonTextView.class);
      target.mFrom = finder.findRequiredViewAsType(source, R.id.qaitem_from, "field 'mFrom'", TextView.class);
      target.mAnswerLine = finder.findRequiredView(source, R.id.qaitem_dao_line, "field 'mAnswerLine'");
      target.mQuestionAttch = finder.findRequiredViewAsType(source, R.id.qaitem_question_att_layout, "field 'mQuestionAttch'", QuestionAttachView.class);
      target.mAnswerAttch = finder.findRequiredViewAsType(source, R.id.qaitem_answer_att_layout, "field 'mAnswerAttch'", QuestionAttachView.class);
      target.mAnswerLayout = finder.findRequiredViewAsType(source, R.id.qaitem_answer_layout, "field 'mAnswerLayout'", RelativeLayout.class);
      target.mItemClick = finder.findRequiredViewAsType(source, R.id.qaitem_layout, "field 'mItemClick'", LinearLayout.class);
      target.mTopPadding = finder.findRequiredView(source, R.id.qaitem_toppadding, "field 'mTopPadding'");
      target.mAuthorName = finder.findRequiredViewAsType(source, R.id.qaitem_answer_username, "field 'mAuthorName'", TextView.class);
      target.mTextAnswer = finder.findRequiredViewAsType(source, R.id.qaitem_text_answer, "field 'mTextAnswer'", TextView.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // Guards against clearing twice, because after a first unbind target is null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mViewTop = null;
      target.mTitle = null;
      target.mContent = null;
      target.mAnswer = null;
      target.mFollow = null;
      target.mForward = null;
      target.mMenu = null;
      target.mFrom = null;
      target.mAnswerLine = null;
      target.mQuestionAttch = null;
      target.mAnswerAttch = null;
      target.mAnswerLayout = null;
      target.mItemClick = null;
      target.mTopPadding = null;
      target.mAuthorName = null;
      target.mTextAnswer = null;

      this.target = null;
    }
  }
}

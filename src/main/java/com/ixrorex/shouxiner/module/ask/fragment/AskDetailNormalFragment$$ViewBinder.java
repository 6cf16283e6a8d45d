/*
 * Binds the answer-list view of AskDetailNormalFragment from a source onto the fragment's
 * mQaanswerlistAnswerList field and returns an Unbinder that later clears that field.
 */
package com.ixrorex.shouxiner.module.ask.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.shouxiner.R;

public class AskDetailNormalFragment$$ViewBinder<T extends AskDetailNormalFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends AskDetailNormalFragment> implements Unbinder {
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Throws, through the Finder, if the source has no view with this id or the view is not a
      // PullToRefreshListView.
      target.mQaanswerlistAnswerList = finder.findRequiredViewAsType(source, R.id.qaanswerlist_answer_list, "field 'mQaanswerlistAnswerList'", PullToRefreshListView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind call fails here because the first one nulled target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mQaanswerlistAnswerList = null;

      this.target = null;
    }
  }
}

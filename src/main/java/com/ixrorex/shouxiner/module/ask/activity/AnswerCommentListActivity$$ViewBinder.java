/*
 * Connects the views of AnswerCommentListActivity's layout to its fields and clears them again.
 * bind returns an InnerUnbinder whose constructor looks up each view by id through the Finder and
 * assigns it to the target. Its unbind sets those same six fields back to null.
 */
package com.ixrorex.shouxiner.module.ask.activity;

import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.view.FilterBar;
import com.ixrorex.shouxiner.view.TitleView;

public class AnswerCommentListActivity$$ViewBinder<T extends AnswerCommentListActivity> implements ViewBinder<T> {

  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends AnswerCommentListActivity> implements Unbinder {

    protected T target;

    /**
     * Each lookup is required, so a missing id fails here instead of leaving a null field. The
     * quoted string names the field for that error message.
     */
    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;
      target.mAclTitlebar = finder.findRequiredViewAsType(source, R.id.acl_titlebar, "field 'mAclTitlebar'", TitleView.class);
      target.mAclCommentList = finder.findRequiredViewAsType(source, R.id.acl_comment_list, "field 'mAclCommentList'", PullToRefreshListView.class);
      target.mAclCommentText = finder.findRequiredViewAsType(source, R.id.acl_comment_text, "field 'mAclCommentText'", EditText.class);
      target.mAclBottomLayout = finder.findRequiredViewAsType(source, R.id.acl_bottom_layout, "field 'mAclBottomLayout'", RelativeLayout.class);
      // The button field is a plain View, so it needs no type check or cast.
      target.mAclCommentBtn = finder.findRequiredView(source, R.id.acl_comment_btn, "field 'mAclCommentBtn'");
      target.mAclFilterbar = finder.findRequiredViewAsType(source, R.id.acl_filterbar, "field 'mAclFilterbar'", FilterBar.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // target is cleared at the end of the first unbind, so a second call stops here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mAclTitlebar = null;
      target.mAclCommentList = null;
      target.mAclCommentText = null;
      target.mAclBottomLayout = null;
      target.mAclCommentBtn = null;
      target.mAclFilterbar = null;

      this.target = null;
    }
  }
}

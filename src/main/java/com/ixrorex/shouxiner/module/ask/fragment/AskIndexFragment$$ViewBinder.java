/*
 * Binds AskIndexFragment's annotated view fields from a source through ButterKnife's Finder, and
 * wires the three sort buttons to the fragment's sort click methods. bind creates an
 * InnerUnbinder, whose constructor does every lookup at once. Its unbind later nulls each field
 * and detaches the three click listeners, and it may run only once per binding.
 */
package com.ixrorex.shouxiner.module.ask.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.view.TitleView;

/**
 * ButterKnife calls bind with the target fragment, and the returned unbinder owns the bindings
 * made for that target.
 */
public class AskIndexFragment$$ViewBinder<T extends com.ixrorex.shouxiner.module.ask.fragment.AskIndexFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  /**
   * Keeps the target and the three clickable views so unbind can null the fragment's fields and
   * remove the listeners it installed.
   */
  protected static class InnerUnbinder<T extends com.ixrorex.shouxiner.module.ask.fragment.AskIndexFragment> implements Unbinder {
    protected T target;

    private View view2131298209;

    private View view2131298210;

    private View view2131298211;

    /**
     * Each findRequiredView call fails with an exception naming the quoted field when its id is
     * absent, so a layout missing any of these ids stops binding here.
     */
    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      target.mTitleView = finder.findRequiredViewAsType(source, R.id.askindex_titlebar, "field 'mTitleView'", TitleView.class);
      target.mPullToRefreshListView = finder.findRequiredViewAsType(source, R.id.askindex_listview, "field 'mPullToRefreshListView'", PullToRefreshListView.class);
      target.mToolbarView = finder.findRequiredViewAsType(source, R.id.askindex_toolbar, "field 'mToolbarView'", LinearLayout.class);
      view2131298209 = finder.findRequiredView(source, R.id.toolbar_sort_1, "field 'mToolbarSortTime' and method 'OnToolbarSortTimeClick'");
      target.mToolbarSortTime = view2131298209;
      ((View) view2131298209).setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnToolbarSortTimeClick();
        }
      });
      view2131298210 = finder.findRequiredView(source, R.id.toolbar_sort_2, "field 'mToolbarSortFollow' and method 'OnToolbarSortFollowClick'");
      target.mToolbarSortFollow = view2131298210;
      ((View) view2131298210).setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnToolbarSortFollowClick();
        }
      });
      view2131298211 = finder.findRequiredView(source, R.id.toolbar_sort_3, "field 'mToolbarSortAnswer' and method 'OnToolbarSortAnswerClick'");
      target.mToolbarSortAnswer = view2131298211;
      ((View) view2131298211).setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnToolbarSortAnswerClick();
        }
      });
      // The three sort labels are bound as plain View, so only View methods such as setSelected
      // are available on them.
      target.mToolbarSortTimeTextView = finder.findRequiredView(source, R.id.toolbar_sort_text_1, "field 'mToolbarSortTimeTextView'");
      target.mToolbarSortFollowTextView = finder.findRequiredView(source, R.id.toolbar_sort_text_2, "field 'mToolbarSortFollowTextView'");
      target.mToolbarSortAnswerTextView = finder.findRequiredView(source, R.id.toolbar_sort_text_3, "field 'mToolbarSortAnswerTextView'");
      target.mSearchInfo = finder.findRequiredViewAsType(source, R.id.askindex_titleview_search_info, "field 'mSearchInfo'", TextView.class);
      target.mSearchInput = finder.findRequiredViewAsType(source, R.id.askindex_titleview_search_input, "field 'mSearchInput'", EditText.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A null target means unbind already ran, so a second call throws rather than doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mTitleView = null;
      target.mPullToRefreshListView = null;
      target.mToolbarView = null;
      target.mToolbarSortTime = null;
      target.mToolbarSortFollow = null;
      target.mToolbarSortAnswer = null;
      target.mToolbarSortTimeTextView = null;
      target.mToolbarSortFollowTextView = null;
      target.mToolbarSortAnswerTextView = null;
      target.mSearchInfo = null;
      target.mSearchInput = null;

      // Listeners are removed before the references are dropped, so these views no longer call
      // into the fragment.
      view2131298209.setOnClickListener(null);
      view2131298209 = null;
      view2131298210.setOnClickListener(null);
      view2131298210 = null;
      view2131298211.setOnClickListener(null);
      view2131298211 = null;

      // Clearing target last marks this unbinder as used.
      this.target = null;
    }
  }
}

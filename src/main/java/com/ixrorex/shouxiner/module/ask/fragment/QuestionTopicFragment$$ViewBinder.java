/*
 * Binds a QuestionTopicFragment's view fields and three sort-button click handlers to views found
 * through a Finder, and clears them again later. bind hands target, finder and source to
 * InnerUnbinder, and its constructor does every lookup at once. After that, unbind should run only
 * once. It sets all eleven view fields to null, removes the click listeners from the three sort
 * views, and then marks itself as cleared.
 */
package com.ixrorex.shouxiner.module.ask.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.view.IcomoonTextView;
import com.ixrorex.shouxiner.view.RippleView;
import com.ixrorex.shouxiner.view.TitleView;

@SuppressWarnings("ALL")
public class QuestionTopicFragment$$ViewBinder<T extends QuestionTopicFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  /**
   * Keeps the target and the three clickable views so that unbind can detach their listeners
   * later; a null target means the bindings were already cleared.
   */
  protected static class InnerUnbinder<T extends QuestionTopicFragment> implements Unbinder {
    protected T target;

    private View view2131297823;

    private View view2131297824;

    private View view2131297825;

    /**
     * Each findRequired call throws when its id is absent from source, so the layout must contain
     * all eleven ids for binding to succeed.
     */
    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      target.mToolbarSortText1 = finder.findRequiredViewAsType(source, R.id.qatopic_toolbar_sort_text_1, "field 'mToolbarSortText1'", TextView.class);
      target.mTitleView = finder.findRequiredViewAsType(source, R.id.qatopic_titleview, "field 'mTitleView'", TitleView.class);
      // The sort view is looked up once as a plain View, kept in a field for unbind, then cast for
      // the fragment field, so the same instance receives the click listener.
      view2131297823 = finder.findRequiredView(source, R.id.qatopic_toolbar_sort_1, "field 'mToolbarSort1' and method 'onMToolbarSort1Clicked'");
      target.mToolbarSort1 = finder.castView(view2131297823, R.id.qatopic_toolbar_sort_1, "field 'mToolbarSort1'");
      // DebouncingOnClickListener suppresses rapid repeated clicks, so one tap calls the
      // fragment's handler once.
      view2131297823.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onMToolbarSort1Clicked();
        }
      });
      target.mToolbarSortText2 = finder.findRequiredViewAsType(source, R.id.qatopic_toolbar_sort_text_2, "field 'mToolbarSortText2'", TextView.class);
      target.mQatopicToolbarIconDown2 = finder.findRequiredViewAsType(source, R.id.qatopic_toolbar_icon_down_2, "field 'mQatopicToolbarIconDown2'", IcomoonTextView.class);
      view2131297824 = finder.findRequiredView(source, R.id.qatopic_toolbar_sort_2, "field 'mToolbarSort2' and method 'onMToolbarSort2Clicked'");
      target.mToolbarSort2 = finder.castView(view2131297824, R.id.qatopic_toolbar_sort_2, "field 'mToolbarSort2'");
      view2131297824.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onMToolbarSort2Clicked();
        }
      });
      target.mToolbarSortText3 = finder.findRequiredViewAsType(source, R.id.qatopic_toolbar_sort_text_3, "field 'mToolbarSortText3'", TextView.class);
      view2131297825 = finder.findRequiredView(source, R.id.qatopic_toolbar_sort_3, "field 'mToolbarSort3' and method 'onMToolbarSort3Clicked'");
      target.mToolbarSort3 = finder.castView(view2131297825, R.id.qatopic_toolbar_sort_3, "field 'mToolbarSort3'");
      view2131297825.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onMToolbarSort3Clicked();
        }
      });
      target.mQatopicToolbarIconUp1 = finder.findRequiredViewAsType(source, R.id.qatopic_toolbar_icon_up_1, "field 'mQatopicToolbarIconUp1'", IcomoonTextView.class);
      target.mQatopicToolbarIconDown1 = finder.findRequiredViewAsType(source, R.id.qatopic_toolbar_icon_down_1, "field 'mQatopicToolbarIconDown1'", IcomoonTextView.class);
      target.mQatopicToolbarIconDown3 = finder.findRequiredViewAsType(source, R.id.qatopic_toolbar_icon_down_3, "field 'mQatopicToolbarIconDown3'", IcomoonTextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Because target is nulled at the end of unbind, a second call reaches this check and throws
      // instead of touching views that were already released.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mToolbarSortText1 = null;
      target.mTitleView = null;
      target.mToolbarSort1 = null;
      target.mToolbarSortText2 = null;
      target.mQatopicToolbarIconDown2 = null;
      target.mToolbarSort2 = null;
      target.mToolbarSortText3 = null;
      target.mToolbarSort3 = null;
      target.mQatopicToolbarIconUp1 = null;
      target.mQatopicToolbarIconDown1 = null;
      target.mQatopicToolbarIconDown3 = null;

      // Removing the listeners drops the anonymous classes' references to the target, so these
      // views no longer keep the fragment reachable.
      view2131297823.setOnClickListener(null);
      view2131297823 = null;
      view2131297824.setOnClickListener(null);
      view2131297824 = null;
      view2131297825.setOnClickListener(null);
      view2131297825 = null;

      this.target = null;
    }
  }
}

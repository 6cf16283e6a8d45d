/*
 * Connects AskSearchActivity's mSearchTab field to the view with id search_tab when ButterKnife
 * binds the activity, and sets the field back to null on unbind.
 */
package com.ixrorex.shouxiner.module.ask.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.view.PagerSlidingTabStrip;

public class AskSearchActivity$$ViewBinder<T extends com.ixrorex.shouxiner.module.ask.activity.AskSearchActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends com.ixrorex.shouxiner.module.ask.activity.AskSearchActivity> implements Unbinder {
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // findRequiredViewAsType is ButterKnife's required lookup, so a layout without search_tab
      // fails at bind time instead of leaving the field null.
      target.mSearchTab = finder.findRequiredViewAsType(source, R.id.search_tab, "field 'mSearchTab'", PagerSlidingTabStrip.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // target is set to null at the end of unbind, so a second unbind call throws here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mSearchTab = null;

      this.target = null;
    }
  }
}

/*
 * A Butter Knife binder that fills the four view fields of a PopupSettingMenu.Holder by resource
 * id from the given source, and clears them again on unbind. It keeps the target until unbind, and
 * a second unbind throws.
 */
package com.ixrorex.shouxiner.module.ask.view;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.view.IcomoonTextView;

public class PopupSettingMenu$Holder$$ViewBinder<T extends PopupSettingMenu.Holder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<T>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends PopupSettingMenu.Holder> implements Unbinder {
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Each lookup is required: the finder fails, naming the quoted field, if the id is missing
      // or, for the typed lookups, if the view has another type.
      target.mQspmenuLayout = finder.findRequiredView(source, R.id.qspmenu_layout, "field 'mQspmenuLayout'");
      target.mQspmenuIcon = finder.findRequiredViewAsType(source, R.id.qspmenu_icon, "field 'mQspmenuIcon'", IcomoonTextView.class);
      target.mQspmenuText = finder.findRequiredViewAsType(source, R.id.qspmenu_text, "field 'mQspmenuText'", TextView.class);
      target.mQspmenuDesc = finder.findRequiredViewAsType(source, R.id.qspmenu_desc, "field 'mQspmenuDesc'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mQspmenuLayout = null;
      target.mQspmenuIcon = null;
      target.mQspmenuText = null;
      target.mQspmenuDesc = null;

      // Clearing the target makes any later unbind call throw the IllegalStateException above.
      this.target = null;
    }
  }
}

/*
 * Binds the four view fields of a UserHeadView by id and clears them again on unbind. bind creates
 * an InnerUnbinder, whose constructor does all the lookups against the given source and keeps the
 * target so that unbind can null each field.
 */
package com.ixrorex.shouxiner.view;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ixrorex.shouxiner.R;

public class UserHeadView$$ViewBinder<T extends UserHeadView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends UserHeadView> implements Unbinder {
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // findRequiredViewAsType throws if the id is missing or the view has another type; the
      // quoted field name is used in that error message.
      target.mUserHeadIcon = finder.findRequiredViewAsType(source, R.id.user_head_icon, "field 'mUserHeadIcon'", RoundImageView.class);
      target.mUserHeadName = finder.findRequiredViewAsType(source, R.id.user_head_name, "field 'mUserHeadName'", TextView.class);
      target.mUserHeadSign = finder.findRequiredViewAsType(source, R.id.user_head_sign, "field 'mUserHeadSign'", TextView.class);
      target.mUserHeadFollow = finder.findRequiredViewAsType(source, R.id.user_head_follow, "field 'mUserHeadFollow'", IcomoonTextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind throws, because the first one cleared the target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mUserHeadIcon = null;
      target.mUserHeadName = null;
      target.mUserHeadSign = null;
      target.mUserHeadFollow = null;

      this.target = null;
    }
  }
}

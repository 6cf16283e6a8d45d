/*
 * Fills the four view fields of a quick-search row holder from its item view, and clears them
 * again later. The InnerUnbinder constructor does every lookup, so the fields are set as soon as
 * bind returns. unbind resets them and can succeed only once.
 */
package com.ixrorex.shouxiner.module.ask.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ixrorex.shouxiner.R;

public class QuickSearchAdapter$ViewHolder$$ViewBinder<T extends QuickSearchAdapter.ViewHolder> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new QuickSearchAdapter$ViewHolder$$ViewBinder.InnerUnbinder<>(target, finder, source);
    }

    protected static class InnerUnbinder<T extends QuickSearchAdapter.ViewHolder> implements Unbinder {

        protected T target;

        protected InnerUnbinder(T target, Finder finder, Object source) {
            this.target = target;
            // Each lookup is required: Butterknife fails here if the id is missing from source or
            // the view is not of the given class, and the message names the quoted field.
            target.mQsitemTitle = finder.findRequiredViewAsType(source, R.id.qsitem_title, "field 'mQsitemTitle'", TextView.class);
            target.mQsitemAnswerCount = finder.findRequiredViewAsType(source, R.id.qsitem_answer_count, "field 'mQsitemAnswerCount'", TextView.class);
            target.mQsitemFollowCount = finder.findRequiredViewAsType(source, R.id.qsitem_follow_count, "field 'mQsitemFollowCount'", TextView.class);
            target.mQsitemRootLayout = finder.findRequiredViewAsType(source, R.id.qsitem_root_layout, "field 'mQsitemRootLayout'", LinearLayout.class);
        }

        @Override
        public void unbind() {
            // A null target means this unbinder has already run, so a second call throws instead
            // of doing nothing.
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            } else {
                T target = this.target;
                target.mQsitemTitle = null;
                target.mQsitemAnswerCount = null;
                target.mQsitemFollowCount = null;
                target.mQsitemRootLayout = null;
                this.target = null;
            }
        }
    }
}

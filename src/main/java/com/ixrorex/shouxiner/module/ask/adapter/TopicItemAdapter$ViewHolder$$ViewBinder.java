/*
 * Fills the layout and text fields of a topic row holder from its item view, and clears them again
 * later. The InnerUnbinder constructor performs both required lookups when bind is called. unbind
 * nulls the fields and drops the holder, so a second call throws because target is then null.
 */
package com.ixrorex.shouxiner.module.ask.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ixrorex.shouxiner.R;

public class TopicItemAdapter$ViewHolder$$ViewBinder<T extends TopicItemAdapter.ViewHolder> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new TopicItemAdapter$ViewHolder$$ViewBinder.InnerUnbinder<>(target, finder, source);
    }

    protected static class InnerUnbinder<T extends TopicItemAdapter.ViewHolder> implements Unbinder {

        protected T target;

        protected InnerUnbinder(T target, Finder finder, Object source) {
            this.target = target;
            // Both lookups fail if the id is absent from source or if the view has another type.
            target.mHotwordsLayout = finder.findRequiredViewAsType(source, R.id.hotwords_item_layout, "field 'mHotwordsLayout'", LinearLayout.class);
            target.mHotwordsText = finder.findRequiredViewAsType(source, R.id.hotwords_text, "field 'mHotwordsText'", TextView.class);
        }

        @Override
        public void unbind() {
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            } else {
                T target = this.target;
                target.mHotwordsLayout = null;
                target.mHotwordsText = null;
                this.target = null;
            }
        }
    }
}

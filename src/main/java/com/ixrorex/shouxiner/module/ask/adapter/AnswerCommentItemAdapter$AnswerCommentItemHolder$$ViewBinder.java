/*
 * Binds the eight view fields of an AnswerCommentItemHolder to views found under a given source by
 * resource id, and clears them again. bind hands the work to an InnerUnbinder, whose constructor
 * does every lookup through the Finder and keeps the target. unbind nulls each bound field and
 * then the stored target, so the holder's views are only set between binding and unbinding.
 */
package com.ixrorex.shouxiner.module.ask.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.view.IcomoonTextView;
import com.ixrorex.shouxiner.view.UserHeadView;

public class AnswerCommentItemAdapter$AnswerCommentItemHolder$$ViewBinder<T extends AnswerCommentItemAdapter.AnswerCommentItemHolder> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new InnerUnbinder<>(target, finder, source);
    }

    protected static class InnerUnbinder<T extends AnswerCommentItemAdapter.AnswerCommentItemHolder> implements Unbinder {
        protected T target;

        /**
         * Each lookup passes the field name as its description, so a view that is missing from the
         * layout, or has the wrong type, fails here at construction rather than later when the
         * holder first touches the field.
         */
        protected InnerUnbinder(T target, Finder finder, Object source) {
            this.target = target;

            target.mUserHead = finder.findRequiredViewAsType(source, R.id.aci_user_info, "field 'mUserHead'", UserHeadView.class);
            target.mAciContent = finder.findRequiredViewAsType(source, R.id.aci_content, "field 'mAciContent'", TextView.class);
            target.mAciContentReplyTo = finder.findRequiredViewAsType(source, R.id.aci_content_replyto, "field 'mAciContentReplyTo'", TextView.class);
            target.mAciTime = finder.findRequiredViewAsType(source, R.id.aci_time, "field 'mAciTime'", TextView.class);
            target.mAciSupportIcon = finder.findRequiredViewAsType(source, R.id.aci_support_icon, "field 'mAciSupportIcon'", IcomoonTextView.class);
            target.mAciSupportCount = finder.findRequiredViewAsType(source, R.id.aci_support_count, "field 'mAciSupportCount'", TextView.class);
            target.mAciSupportBtn = finder.findRequiredViewAsType(source, R.id.aci_support_btn, "field 'mAciSupportBtn'", LinearLayout.class);
            // The reply button is looked up without a type, so it is bound as a plain View,
            // matching the holder's View field.
            target.mAciReplytoBtn = finder.findRequiredView(source, R.id.aci_replyto_btn, "field 'mAciReplytoBtn'");
        }

        @Override
        public void unbind() {
            T target = this.target;
            // The target is nulled at the end of unbind, so this guard makes a second call throw
            // instead of silently doing nothing.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.mUserHead = null;
            target.mAciContent = null;
            target.mAciContentReplyTo = null;
            target.mAciTime = null;
            target.mAciSupportIcon = null;
            target.mAciSupportCount = null;
            target.mAciSupportBtn = null;
            target.mAciReplytoBtn = null;

            this.target = null;
        }
    }
}

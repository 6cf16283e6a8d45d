/*
 * Butter Knife view binder for VoiceRecordingView. bind creates an InnerUnbinder whose constructor
 * looks up four required child views in source by id and assigns them to the target's
 * package-visible fields. unbind clears those fields and drops the target, so calling it twice
 * throws IllegalStateException. Each description string names the field that the error reports
 * when its view cannot be bound.
 */
package com.ixrorex.shouxiner.view;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ixrorex.shouxiner.R;

public class VoiceRecordingView$$ViewBinder<T extends VoiceRecordingView> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new InnerUnbinder<>(target, finder, source);
    }

    protected static class InnerUnbinder<T extends VoiceRecordingView> implements Unbinder {

        protected T target;

        protected InnerUnbinder(T target, Finder finder, Object source) {
            this.target = target;

            // findRequiredViewAsType fails when the id is not found or the view is not of the
            // given class.
            target.mIdRecorderDialogIcon = finder.findRequiredViewAsType(source, R.id.id_recorder_dialog_icon, "field 'mIdRecorderDialogIcon'", ImageView.class);
            target.mIdRecorderDialogVoice = finder.findRequiredViewAsType(source, R.id.id_recorder_dialog_voice, "field 'mIdRecorderDialogVoice'", ImageView.class);
            target.mIdRecorderDialogLabel = finder.findRequiredViewAsType(source, R.id.id_recorder_dialog_label, "field 'mIdRecorderDialogLabel'", TextView.class);
            target.mVoiceLayout = finder.findRequiredViewAsType(source, R.id.voice_layout, "field 'mVoiceLayout'", LinearLayout.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.mIdRecorderDialogIcon = null;
            target.mIdRecorderDialogVoice = null;
            target.mIdRecorderDialogLabel = null;
            target.mVoiceLayout = null;

            this.target = null;
        }
    }
}

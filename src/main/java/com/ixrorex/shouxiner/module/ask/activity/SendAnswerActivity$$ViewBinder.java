/*
 * Connects a SendAnswerActivity to its layout. bind hands the target and a view source to
 * InnerUnbinder, whose constructor finds each required view through the Finder, stores it in the
 * matching target field, and wires eight of them to the target's click handlers. The eight
 * clickable views are also kept in private fields so unbind can later detach their listeners.
 * unbind reverses the work: it clears every target field, removes each stored listener and drops
 * the target, so it may run only once per bind.
 */
package com.ixrorex.shouxiner.module.ask.activity;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.view.IcomoonTextView;
import com.ixrorex.shouxiner.view.RichEditorView;
import com.ixrorex.shouxiner.view.TitleView;
import com.ixrorex.shouxiner.view.VoiceRecordButtonView;
import com.ixrorex.shouxiner.view.VoiceRecordingView;

public class SendAnswerActivity$$ViewBinder<T extends SendAnswerActivity> implements ViewBinder<T> {
  /**
   * All bindings are made eagerly in the constructor; the returned Unbinder is the only handle for
   * undoing them.
   */
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  /**
   * Holds the target and the clickable views between binding and unbinding; a null target marks
   * the bindings as cleared.
   */
  protected static class InnerUnbinder<T extends SendAnswerActivity> implements Unbinder {
    protected T target;

    /**
     * Kept only so unbind can remove this view's click listener; the seven fields below serve the
     * same purpose for the other clickable views.
     */
    private View view2131297558;

    private View view2131297559;

    private View view2131297560;

    private View view2131297562;

    private View view2131297561;

    private View view2131297552;

    private View view2131297554;

    private View view2131297556;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // Each findRequired call fails if the view is absent from the source, and the quoted
      // description names the field and handler in that failure, so a layout that drops one of
      // these views fails at bind time.
      target.mMTitleBar = finder.findRequiredViewAsType(source, R.id.newanswer_TitleBar, "field 'mMTitleBar'", TitleView.class);
      view = finder.findRequiredView(source, R.id.newanswer_toolbar_insert_audio, "field 'mNewanswerToolbarInsertAudio' and method 'onMNewanswerToolbarInsertAudioClicked'");
      // castView converts the found view to the declared field type, here IcomoonTextView.
      target.mNewanswerToolbarInsertAudio = finder.castView(view, R.id.newanswer_toolbar_insert_audio, "field 'mNewanswerToolbarInsertAudio'");
      view2131297558 = view;
      // DebouncingOnClickListener ignores a click that arrives before the previous debounced click
      // is re-enabled on the main thread, across all debounced views, so a fast double tap runs
      // the handler once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onMNewanswerToolbarInsertAudioClicked();
        }
      });
      view = finder.findRequiredView(source, R.id.newanswer_toolbar_insert_image, "field 'mNewanswerToolbarInsertImage' and method 'onMNewanswerToolbarInsertImageClicked'");
      target.mNewanswerToolbarInsertImage = finder.castView(view, R.id.newanswer_toolbar_insert_image, "field 'mNewanswerToolbarInsertImage'");
      view2131297559 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onMNewanswerToolbarInsertImageClicked();
        }
      });
      view = finder.findRequiredView(source, R.id.newanswer_toolbar_insert_video, "field 'mNewanswerToolbarInsertVideo' and method 'onMNewanswerToolbarInsertVideoClicked'");
      target.mNewanswerToolbarInsertVideo = finder.castView(view, R.id.newanswer_toolbar_insert_video, "field 'mNewanswerToolbarInsertVideo'");
      view2131297560 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onMNewanswerToolbarInsertVideoClicked();
        }
      });
      view = finder.findRequiredView(source, R.id.newanswer_toolbar_settings, "field 'mNewanswerToolbarSettings' and method 'onMNewanswerToolbarSettingsClicked'");
      target.mNewanswerToolbarSettings = finder.castView(view, R.id.newanswer_toolbar_settings, "field 'mNewanswerToolbarSettings'");
      view2131297562 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onMNewanswerToolbarSettingsClicked();
        }
      });
      view = finder.findRequiredView(source, R.id.newanswer_toolbar_save, "field 'mNewanswerToolbarSave' and method 'onMNewanswerToolbarSaveClicked'");
      target.mNewanswerToolbarSave = finder.castView(view, R.id.newanswer_toolbar_save, "field 'mNewanswerToolbarSave'");
      view2131297561 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onMNewanswerToolbarSaveClicked();
        }
      });
      // Views without a handler are looked up with a type check and get no private field, because
      // unbind only has to null them on the target.
      target.mNewanswerToolbar = finder.findRequiredViewAsType(source, R.id.newanswer_toolbar, "field 'mNewanswerToolbar'", HorizontalScrollView.class);
      target.mAnseditEdit = finder.findRequiredViewAsType(source, R.id.ansedit_edit, "field 'mAnseditEdit'", RichEditorView.class);
      view = finder.findRequiredView(source, R.id.newanswer_record_btn, "field 'mNewanswerRecordBtn' and method 'onMNewanswerRecordBtnClicked'");
      target.mNewanswerRecordBtn = finder.castView(view, R.id.newanswer_record_btn, "field 'mNewanswerRecordBtn'");
      view2131297552 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onMNewanswerRecordBtnClicked();
        }
      });
      target.mNewanswerRecordLayout = finder.findRequiredViewAsType(source, R.id.newanswer_record_layout, "field 'mNewanswerRecordLayout'", RelativeLayout.class);
      target.mNewanswerVoiceRecord = finder.findRequiredViewAsType(source, R.id.newanswer_voice_record, "field 'mNewanswerVoiceRecord'", VoiceRecordingView.class);
      view = finder.findRequiredView(source, R.id.newanswer_setting_anonymous, "field 'mNewanswerSettingAnonymous' and method 'onMNewanswerSettingAnonymousClicked'");
      target.mNewanswerSettingAnonymous = finder.castView(view, R.id.newanswer_setting_anonymous, "field 'mNewanswerSettingAnonymous'");
      view2131297554 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onMNewanswerSettingAnonymousClicked();
        }
      });
      target.mNewanswerSettingAnonymousLayout = finder.findRequiredViewAsType(source, R.id.newanswer_setting_anonymous_layout, "field 'mNewanswerSettingAnonymousLayout'", LinearLayout.class);
      // onViewClicked hides the settings panel when the panel itself is tapped.
      view = finder.findRequiredView(source, R.id.newanswer_setting_layout, "field 'mNewanswerSettingLayout' and method 'onViewClicked'");
      target.mNewanswerSettingLayout = finder.castView(view, R.id.newanswer_setting_layout, "field 'mNewanswerSettingLayout'");
      view2131297556 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onViewClicked();
        }
      });
      target.mAnseditBody = finder.findRequiredViewAsType(source, R.id.ansedit_body, "field 'mAnseditBody'", RelativeLayout.class);
    }

    /**
     * The anonymous listeners capture target, so removing them as well as nulling the fields lets
     * the activity be released.
     */
    @Override
    public void unbind() {
      T target = this.target;
      // A second call throws because the first one set target to null at its end.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mMTitleBar = null;
      target.mNewanswerToolbarInsertAudio = null;
      target.mNewanswerToolbarInsertImage = null;
      target.mNewanswerToolbarInsertVideo = null;
      target.mNewanswerToolbarSettings = null;
      target.mNewanswerToolbarSave = null;
      target.mNewanswerToolbar = null;
      target.mAnseditEdit = null;
      target.mNewanswerRecordBtn = null;
      target.mNewanswerRecordLayout = null;
      target.mNewanswerVoiceRecord = null;
      target.mNewanswerSettingAnonymous = null;
      target.mNewanswerSettingAnonymousLayout = null;
      target.mNewanswerSettingLayout = null;
      target.mAnseditBody = null;

      // After the target field was nulled above, this stored reference is the only way left to
      // reach the view and remove its listener.
      view2131297558.setOnClickListener(null);
      view2131297558 = null;
      view2131297559.setOnClickListener(null);
      view2131297559 = null;
      view2131297560.setOnClickListener(null);
      view2131297560 = null;
      view2131297562.setOnClickListener(null);
      view2131297562 = null;
      view2131297561.setOnClickListener(null);
      view2131297561 = null;
      view2131297552.setOnClickListener(null);
      view2131297552 = null;
      view2131297554.setOnClickListener(null);
      view2131297554 = null;
      view2131297556.setOnClickListener(null);
      view2131297556 = null;

      // Clearing target last is what makes the check at the top reject a repeat call.
      this.target = null;
    }
  }
}

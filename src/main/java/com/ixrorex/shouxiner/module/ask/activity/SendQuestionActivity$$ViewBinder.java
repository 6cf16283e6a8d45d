/*
 * Binds the send-question screen's view fields and click handlers from a view source and later
 * releases them. `bind` hands all work to the `InnerUnbinder` constructor, which looks up each
 * view, casts it to its field's type, and stores it on the activity. For clickable views it also
 * attaches a debounced listener that calls the activity's matching handler method. Each clicked
 * view is kept in a private field so `unbind` can detach its listener. `unbind` then clears every
 * field, and after one `unbind` the unbinder holds no target, so a second call fails.
 */
package com.ixrorex.shouxiner.module.ask.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.ixrorex.shouxiner.view.WarpListView;

/**
 * `ViewBinder` for `SendQuestionActivity` and its subclasses; it keeps no state of its own, and
 * each `bind` call returns a fresh unbinder tied to that call's target.
 */
public class SendQuestionActivity$$ViewBinder<T extends SendQuestionActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // All lookups and listener wiring happen inside this constructor, so the activity's fields are
    // filled by the time `bind` returns.
    return new InnerUnbinder<>(target, finder, source);
  }

  /**
   * Holds the bound target and the twelve clicked views so the bindings made in the constructor
   * can be undone in one `unbind` call.
   */
  protected static class InnerUnbinder<T extends SendQuestionActivity> implements Unbinder {
    /**
     * Non-null from construction until `unbind`; `unbind` checks this for null to detect a second
     * call.
     */
    protected T target;

    /**
     * Each of these twelve `view…` fields keeps one view that got a click listener, so `unbind`
     * can call `setOnClickListener(null)` on exactly those views.
     */
    private View view2131297763;

    private View view2131297764;

    private View view2131297762;

    private View view2131297744;

    private View view2131297767;

    private View view2131297768;

    private View view2131297766;

    private View view2131297770;

    private View view2131297769;

    private View view2131297761;

    private View view2131297751;

    private View view2131297748;

    /**
     * Runs every lookup in sequence; a required view that is missing from the source makes its
     * lookup fail, so the constructor stops partway through.
     */
    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      // Reused scratch variable for views that need both a field assignment and a click listener.
      View view;
      target.mRootLayout = finder.findRequiredViewAsType(source, R.id.qacreate_layout, "field 'mRootLayout'", RelativeLayout.class);
      target.mMTitleBar = finder.findRequiredViewAsType(source, R.id.qacreate_titlebar, "field 'mMTitleBar'", TitleView.class);
      target.mMainView = finder.findRequiredViewAsType(source, R.id.qacreate_scroll, "field 'mMainView'", RelativeLayout.class);
      // The description string names both the field and the handler method, so a failed lookup
      // reports which binding needed the view.
      view = finder.findRequiredView(source, R.id.qacreate_titleview_leftbtn, "field 'mAskindexTitleviewMyask' and method 'onMQacreateTitleviewLeftbtnClicked'");
      // `castView` converts the already-found view to the field's declared type, reporting the
      // same field name if the cast fails.
      target.mAskindexTitleviewMyask = (IcomoonTextView) finder.castView(view, R.id.qacreate_titleview_leftbtn, "field 'mAskindexTitleviewMyask'");
      // Kept so `unbind` can remove this listener later.
      view2131297763 = view;
      // The debounced listener drops rapid repeat clicks and forwards the rest to the activity's
      // handler; `p0` is ignored because each handler takes no arguments.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onMQacreateTitleviewLeftbtnClicked();
        }
      });
      target.mAskQacreateFindlist = finder.findRequiredViewAsType(source, R.id.ask_qacreate_findlist, "field 'mAskQacreateFindlist'", ListView.class);
      // Declared as plain `View` in the activity, so this lookup needs no type argument or cast.
      target.mAskQacreateFindlistMask = finder.findRequiredView(source, R.id.qacreate_findlist_mask, "field 'mAskQacreateFindlistMask'");
      target.mQacreateStep1 = finder.findRequiredViewAsType(source, R.id.qacreate_step_1, "field 'mQacreateStep1'", RelativeLayout.class);
      view = finder.findRequiredView(source, R.id.qacreate_titleview_leftbtn_2, "field 'mQacreateTitleviewLeftbtn2' and method 'onMQacreateTitleviewLeftbtn2Clicked'");
      target.mQacreateTitleviewLeftbtn2 = (IcomoonTextView) finder.castView(view, R.id.qacreate_titleview_leftbtn_2, "field 'mQacreateTitleviewLeftbtn2'");
      view2131297764 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onMQacreateTitleviewLeftbtn2Clicked();
        }
      });
      view = finder.findRequiredView(source, R.id.qacreate_titleview_create_2, "field 'mAskindexTitleviewCreate2' and method 'onMQacreateTitleviewCreate2Clicked'");
      target.mAskindexTitleviewCreate2 = (IcomoonTextView) finder.castView(view, R.id.qacreate_titleview_create_2, "field 'mAskindexTitleviewCreate2'");
      view2131297762 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onMQacreateTitleviewCreate2Clicked();
        }
      });
      target.mQacreateTitlebar2 = finder.findRequiredViewAsType(source, R.id.qacreate_titlebar_2, "field 'mQacreateTitlebar2'", TitleView.class);
      target.mQacreateTitle2 = finder.findRequiredViewAsType(source, R.id.qacreate_title_2, "field 'mQacreateTitle2'", EditText.class);
      target.mAskQacreateFindlist2 = finder.findRequiredViewAsType(source, R.id.ask_qacreate_findlist_2, "field 'mAskQacreateFindlist2'", ListView.class);
      target.mAskQacreateTitleLayout2 = finder.findRequiredViewAsType(source, R.id.ask_qacreate_title_layout_2, "field 'mAskQacreateTitleLayout2'", LinearLayout.class);
      // Also a plain `View` field, bound with the untyped lookup.
      target.mQacreateScroll2 = finder.findRequiredView(source, R.id.qacreate_scroll_2, "field 'mQacreateScroll2'");
      target.mQacreateStep2 = finder.findRequiredViewAsType(source, R.id.qacreate_step_2, "field 'mQacreateStep2'", RelativeLayout.class);
      target.mQacreateToolbar = finder.findRequiredViewAsType(source, R.id.qacreate_toolbar, "field 'mQacreateToolbar'", HorizontalScrollView.class);
      target.mQacreateTopicSuggest = finder.findRequiredViewAsType(source, R.id.qacreate_topic_suggest, "field 'mQacreateTopicSuggest'", WarpListView.class);
      target.mQacreateVoiceRecord = finder.findRequiredViewAsType(source, R.id.qacreate_voice_record, "field 'mQacreateVoiceRecord'", VoiceRecordingView.class);
      view = finder.findRequiredView(source, R.id.qacreate_record_btn, "field 'mQacreateRecordBtn' and method 'onQacreateRecordBtnClicked'");
      target.mQacreateRecordBtn = (VoiceRecordButtonView) finder.castView(view, R.id.qacreate_record_btn, "field 'mQacreateRecordBtn'");
      view2131297744 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onQacreateRecordBtnClicked();
        }
      });
      target.mQacreateRecordLayout = finder.findRequiredView(source, R.id.qacreate_record_layout, "field 'mQacreateRecordLayout'");
      target.mTitle = finder.findRequiredViewAsType(source, R.id.qacreate_title, "field 'mTitle'", EditText.class);
      target.mText = finder.findRequiredViewAsType(source, R.id.qacreate_text, "field 'mText'", RichEditorView.class);
      view = finder.findRequiredView(source, R.id.qacreate_toolbar_insert_image, "field 'mBtnInsertImage' and method 'onMQacreateToolbarInsertImageClicked'");
      target.mBtnInsertImage = (IcomoonTextView) finder.castView(view, R.id.qacreate_toolbar_insert_image, "field 'mBtnInsertImage'");
      view2131297767 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onMQacreateToolbarInsertImageClicked();
        }
      });
      view = finder.findRequiredView(source, R.id.qacreate_toolbar_insert_video, "field 'mBtnInsertVideo' and method 'onMQacreateToolbarInsertVideoClicked'");
      target.mBtnInsertVideo = (IcomoonTextView) finder.castView(view, R.id.qacreate_toolbar_insert_video, "field 'mBtnInsertVideo'");
      view2131297768 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onMQacreateToolbarInsertVideoClicked();
        }
      });
      view = finder.findRequiredView(source, R.id.qacreate_toolbar_insert_audio, "field 'mBtnInsertAudio' and method 'onMQacreateToolbarInsertAudioClicked'");
      target.mBtnInsertAudio = (IcomoonTextView) finder.castView(view, R.id.qacreate_toolbar_insert_audio, "field 'mBtnInsertAudio'");
      view2131297766 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onMQacreateToolbarInsertAudioClicked();
        }
      });
      view = finder.findRequiredView(source, R.id.qacreate_toolbar_settings, "field 'mBtnSetting' and method 'onMQacreateToolbarSettingsClicked'");
      target.mBtnSetting = (IcomoonTextView) finder.castView(view, R.id.qacreate_toolbar_settings, "field 'mBtnSetting'");
      view2131297770 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onMQacreateToolbarSettingsClicked();
        }
      });
      view = finder.findRequiredView(source, R.id.qacreate_toolbar_save, "field 'mBtnSave' and method 'onMQacreateToolbarSaveClicked'");
      target.mBtnSave = (IcomoonTextView) finder.castView(view, R.id.qacreate_toolbar_save, "field 'mBtnSave'");
      view2131297769 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onMQacreateToolbarSaveClicked();
        }
      });
      view = finder.findRequiredView(source, R.id.qacreate_titleview_create, "field 'mBtnCreate' and method 'onMQacreateTitleviewCreateClicked'");
      target.mBtnCreate = (IcomoonTextView) finder.castView(view, R.id.qacreate_titleview_create, "field 'mBtnCreate'");
      view2131297761 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onMQacreateTitleviewCreateClicked();
        }
      });
      // Bound here so the activity can show or hide the settings panel; it gets no click listener
      // from this binder.
      target.mViewSettingLayout = finder.findRequiredView(source, R.id.qacreate_setting_layout, "field 'mViewSettingLayout'");
      view = finder.findRequiredView(source, R.id.qacreate_setting_private_layout, "field 'mViewSettingPrivate' and method 'onSettingPrivateLayoutClicked'");
      // The field type is `View`, so the found view is assigned directly without `castView`.
      target.mViewSettingPrivate = view;
      view2131297751 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onSettingPrivateLayoutClicked();
        }
      });
      view = finder.findRequiredView(source, R.id.qacreate_setting_anonymous, "field 'mViewSettingAnonymous' and method 'onSettingAnonymousBtnLayoutClicked'");
      // Cast to `ToggleButton` so the activity's handler can read `isChecked()` after the click.
      target.mViewSettingAnonymous = (ToggleButton) finder.castView(view, R.id.qacreate_setting_anonymous, "field 'mViewSettingAnonymous'");
      view2131297748 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onSettingAnonymousBtnLayoutClicked();
        }
      });
    }

    /**
     * Clears all bound fields and detaches all twelve listeners, then drops the target; afterward
     * the activity's view fields are null and must not be used.
     */
    @Override
    public void unbind() {
      T target = this.target;
      // A second `unbind` lands here because `this.target` was set to null on the first call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      // Nulling the fields stops the activity from holding references to these views after
      // unbinding.
      target.mRootLayout = null;
      target.mMTitleBar = null;
      target.mMainView = null;
      target.mAskindexTitleviewMyask = null;
      target.mAskQacreateFindlist = null;
      target.mAskQacreateFindlistMask = null;
      target.mQacreateStep1 = null;
      target.mQacreateTitleviewLeftbtn2 = null;
      target.mAskindexTitleviewCreate2 = null;
      target.mQacreateTitlebar2 = null;
      target.mQacreateTitle2 = null;
      target.mAskQacreateFindlist2 = null;
      target.mAskQacreateTitleLayout2 = null;
      target.mQacreateScroll2 = null;
      target.mQacreateStep2 = null;
      target.mQacreateToolbar = null;
      target.mQacreateTopicSuggest = null;
      target.mQacreateVoiceRecord = null;
      target.mQacreateRecordBtn = null;
      target.mQacreateRecordLayout = null;
      target.mTitle = null;
      target.mText = null;
      target.mBtnInsertImage = null;
      target.mBtnInsertVideo = null;
      target.mBtnInsertAudio = null;
      target.mBtnSetting = null;
      target.mBtnSave = null;
      target.mBtnCreate = null;
      target.mViewSettingLayout = null;
      target.mViewSettingPrivate = null;
      target.mViewSettingAnonymous = null;

      // Each stored view has its listener removed before its field is cleared, so no anonymous
      // listener keeps a reference to the target.
      view2131297763.setOnClickListener(null);
      view2131297763 = null;
      view2131297764.setOnClickListener(null);
      view2131297764 = null;
      view2131297762.setOnClickListener(null);
      view2131297762 = null;
      view2131297744.setOnClickListener(null);
      view2131297744 = null;
      view2131297767.setOnClickListener(null);
      view2131297767 = null;
      view2131297768.setOnClickListener(null);
      view2131297768 = null;
      view2131297766.setOnClickListener(null);
      view2131297766 = null;
      view2131297770.setOnClickListener(null);
      view2131297770 = null;
      view2131297769.setOnClickListener(null);
      view2131297769 = null;
      view2131297761.setOnClickListener(null);
      view2131297761 = null;
      view2131297751.setOnClickListener(null);
      view2131297751 = null;
      view2131297748.setOnClickListener(null);
      view2131297748 = null;

      // Cleared last so the guard above rejects any later call.
      this.target = null;
    }
  }
}

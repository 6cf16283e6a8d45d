/*
 * Connects the activity's view fields to views in the inflated layout, and later disconnects them.
 * bind only creates an InnerUnbinder. Its constructor looks up each resource id in source through
 * the Finder and assigns the result to the matching field on the target. unbind sets those same
 * fields to null and drops its target reference. The calls must therefore run in that order, and
 * unbind works only once per bind.
 */
package com.ixrorex.shouxiner.module.ask.activity;

import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.handmark.pulltorefresh.library.PullToRefreshHeaderView;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.module.ask.view.DetailViewPager;
import com.ixrorex.shouxiner.view.FilterBar;
import com.ixrorex.shouxiner.view.IcomoonTextView;
import com.ixrorex.shouxiner.view.PagerSlidingTabStrip;
import com.ixrorex.shouxiner.view.TitleView;
import com.ixrorex.shouxiner.view.UserHeadView;
import com.ixrorex.shouxiner.view.WarpListView;
import com.ixrorex.shouxiner.webview.ShouxinerWebView;

/**
 * Generated class from Butter Knife. Do not modify!
 */
public class AskQuestionDetailsActivity$$ViewBinder<T extends AskQuestionDetailsActivity> implements ViewBinder<T> {
  /**
   * Returns the unbinder that owns the target reference. The caller keeps it and calls unbind when
   * the views should be released.
   */
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  /**
   * The target field doubles as the bound flag: non-null means the fields are set, and null means
   * unbind has already run.
   */
  protected static class InnerUnbinder<T extends AskQuestionDetailsActivity> implements Unbinder {
    protected T target;

    /**
     * Each assignment runs during construction, so every field is filled before bind returns. A
     * failed lookup stops binding at that field.
     */
    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Required lookups throw when the id is absent from source or has another class. The quoted
      // field name only labels the error message.
      target.mViewPager = finder.findRequiredViewAsType(source, R.id.qadetail_answer_viewpager, "field 'mViewPager'", DetailViewPager.class);
      target.mSliderTabs = finder.findRequiredViewAsType(source, R.id.qadetail_answer_tabs, "field 'mSliderTabs'", PagerSlidingTabStrip.class);
      target.mHeaderViewer = finder.findRequiredViewAsType(source, R.id.qadetail_header_viewer, "field 'mHeaderViewer'", PullToRefreshHeaderView.class);
      target.mMainBody = finder.findRequiredViewAsType(source, R.id.qadetail_main_body, "field 'mMainBody'", RelativeLayout.class);
      target.mTitleView = finder.findRequiredViewAsType(source, R.id.qa_detail_titleview, "field 'mTitleView'", TitleView.class);
      // Without a class argument the view comes back as a plain View, matching the View-typed
      // fields such as mTitleForward, mTitleViewSearch, mShowAllView and mHeaderView.
      target.mTitleForward = finder.findRequiredView(source, R.id.qadetail_titleview_forward, "field 'mTitleForward'");
      target.mTitleViewTitle = finder.findRequiredViewAsType(source, R.id.qa_detail_titleview_title, "field 'mTitleViewTitle'", TextView.class);
      target.mTitleViewSearch = finder.findRequiredView(source, R.id.qadetail_titleview_search, "field 'mTitleViewSearch'");
      target.mContent = finder.findRequiredViewAsType(source, R.id.qainfo_content, "field 'mContent'", TextView.class);
      target.mCreateAnswerBtn = finder.findRequiredViewAsType(source, R.id.qa_detail_bottom_answerbtn, "field 'mCreateAnswerBtn'", TextView.class);
      target.mTv_Title = finder.findRequiredViewAsType(source, R.id.qainfo_title, "field 'mTv_Title'", TextView.class);
      target.mUserHead = finder.findRequiredViewAsType(source, R.id.qainfo_userhead, "field 'mUserHead'", UserHeadView.class);
      target.mQadetailFilterBar = finder.findRequiredViewAsType(source, R.id.qadetail_filterbar, "field 'mQadetailFilterBar'", FilterBar.class);
      target.mContentWebview = finder.findRequiredViewAsType(source, R.id.qainfo_webview, "field 'mContentWebview'", ShouxinerWebView.class);
      target.mTv_AnswerCount = finder.findRequiredViewAsType(source, R.id.qainfo_answer_count, "field 'mTv_AnswerCount'", TextView.class);
      target.mShowAllText = finder.findRequiredViewAsType(source, R.id.qainfo_showall_text, "field 'mShowAllText'", TextView.class);
      target.mShowAllIcon = finder.findRequiredViewAsType(source, R.id.qainfo_showall_icon, "field 'mShowAllIcon'", IcomoonTextView.class);
      target.mShowAllView = finder.findRequiredView(source, R.id.qainfo_content_show_all, "field 'mShowAllView'");
      target.mBtn_Follow = finder.findRequiredViewAsType(source, R.id.qainfo_follow_btn, "field 'mBtn_Follow'", TextView.class);
      target.mFollowCount = finder.findRequiredViewAsType(source, R.id.qainfo_follow_count, "field 'mFollowCount'", TextView.class);
      target.mForwardCount = finder.findRequiredViewAsType(source, R.id.qainfo_forward_count, "field 'mForwardCount'", TextView.class);
      target.mHeaderView = finder.findRequiredView(source, R.id.qadetail_question_info, "field 'mHeaderView'");
      target.mBottomLayout = finder.findRequiredViewAsType(source, R.id.qa_detail_bottomLayout, "field 'mBottomLayout'", LinearLayout.class);
      target.mCommentButton = finder.findRequiredViewAsType(source, R.id.qa_detail_buttom_button, "field 'mCommentButton'", LinearLayout.class);
      target.mTopics = finder.findRequiredViewAsType(source, R.id.qainfo_topics_container, "field 'mTopics'", WarpListView.class);
      target.mTopicsScroll = finder.findRequiredViewAsType(source, R.id.qainfo_topics_scroll, "field 'mTopicsScroll'", HorizontalScrollView.class);
    }

    /**
     * Clears every field bound in the constructor, so the activity stops holding views once its
     * layout is gone.
     */
    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind reaches here with target already null and throws instead of silently doing
      // nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mViewPager = null;
      target.mSliderTabs = null;
      target.mHeaderViewer = null;
      target.mMainBody = null;
      target.mTitleView = null;
      target.mTitleForward = null;
      target.mTitleViewTitle = null;
      target.mTitleViewSearch = null;
      target.mContent = null;
      target.mCreateAnswerBtn = null;
      target.mTv_Title = null;
      target.mUserHead = null;
      target.mQadetailFilterBar = null;
      target.mContentWebview = null;
      target.mTv_AnswerCount = null;
      target.mShowAllText = null;
      target.mShowAllIcon = null;
      target.mShowAllView = null;
      target.mBtn_Follow = null;
      target.mFollowCount = null;
      target.mForwardCount = null;
      target.mHeaderView = null;
      target.mBottomLayout = null;
      target.mCommentButton = null;
      target.mTopics = null;
      target.mTopicsScroll = null;

      // Dropping the reference both releases the activity and marks this unbinder as used.
      this.target = null;
    }
  }
}

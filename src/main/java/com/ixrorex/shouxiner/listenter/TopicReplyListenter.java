/*
 * Opens the comment-and-like popup for a topic row. On each click a new CirclePopupWindowView is
 * built and shown anchored at the clicked view. It is given the topic found by the view's Integer
 * tag in mTopics, along with the adapter and the row's Viewholder.
 */
package com.ixrorex.shouxiner.listenter;

import android.app.Activity;
import android.view.View;

import com.ixrorex.shouxiner.adapter.CircleListAdapter;
import com.ixrorex.shouxiner.view.CirclePopupWindowView;

/**
 * 点击回复按钮监听器
 * 
 */
public class TopicReplyListenter implements View.OnClickListener {
    private Activity                        mActivity;
    private CircleListAdapter         mCircleListAdapter;
    private CircleListAdapter.Viewholder mViewholder;

    public TopicReplyListenter(Activity context, CircleListAdapter circleListAdapter,
                               CircleListAdapter.Viewholder viewholder) {
        this.mActivity = context;
        this.mCircleListAdapter = circleListAdapter;
        this.mViewholder = viewholder;
    }

    @Override
    public void onClick(View mView) {
        // A fresh popup is built on every click, and nothing is kept between clicks.
        CirclePopupWindowView mPopupWindow = new CirclePopupWindowView(mActivity);
        mPopupWindow.showCommentAndPraisePopMenu(mView,
                mCircleListAdapter.mTopics.get((Integer) mView.getTag()), mCircleListAdapter,
                mViewholder);
    }
}

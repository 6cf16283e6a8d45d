/*
 * Handles the comment action from a topic's popup. It closes the popup and finds the topic by the
 * position stored in the clicked view's tag. It then opens the comment input dialog addressed to
 * the topic's author. The entered text goes to a CircleSendCommentListenter given null where the
 * reply listener passes the comment being answered.
 */
package com.ixrorex.shouxiner.listenter;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.ixrorex.shouxiner.adapter.CircleListAdapter;
import com.ixrorex.shouxiner.model.Topic;
import com.ixrorex.shouxiner.view.CommentInputDialog;

//话题评论listenter
public class TopicCommentListenter implements View.OnClickListener {

    private Activity     mActivity;
    private CircleListAdapter         mCircleListAdapter;
    private PopupWindow  mPpupWindow;
    private CircleListAdapter.Viewholder   mViewholder;

    public TopicCommentListenter(Activity activity, CircleListAdapter circleListAdapter, PopupWindow popupWindow, CircleListAdapter.Viewholder viewholder) {
        super();
        mActivity          = activity;
        mCircleListAdapter = circleListAdapter;
        mPpupWindow        = popupWindow;
        mViewholder        = viewholder;
    }

    @Override
    public void onClick(View v) {
        mPpupWindow.dismiss();
        // The view's tag must hold an Integer index into mTopics.
        final Topic topic = mCircleListAdapter.mTopics.get(((Integer)v.getTag()));
        new CommentInputDialog().showLoading(false,mActivity, topic.author,new CircleSendCommentListenter(mActivity,topic,mCircleListAdapter,null,mViewholder));
    }
}

/*
 * Opens the comment input dialog to reply to an existing comment on a topic, addressed to that
 * comment's user. Unlike TopicCommentListenter, the topic comes from the constructor rather than a
 * view tag. The answered comment is passed to CircleSendCommentListenter together with the adapter
 * and row holder, and showLoading gets true where the topic-level comment passes false.
 */
package com.ixrorex.shouxiner.listenter;

import android.app.Activity;
import android.view.View;

import com.ixrorex.shouxiner.adapter.CircleListAdapter;
import com.ixrorex.shouxiner.model.Comment;
import com.ixrorex.shouxiner.model.Topic;
import com.ixrorex.shouxiner.view.CommentInputDialog;

//话题评论回复的listenter
public class TopicCommentReplyItemListenter implements View.OnClickListener {

    private Activity     mActivity;
    private CircleListAdapter         mCircleListAdapter;
    private Topic        mTopic;
    private Comment mComment;
    private CircleListAdapter.Viewholder   mViewholder;

    public TopicCommentReplyItemListenter(Activity activity, CircleListAdapter circleListAdapter, Topic topic, Comment Comment, CircleListAdapter.Viewholder viewholder) {
        super();
        mActivity          = activity;
        mCircleListAdapter = circleListAdapter;
        mTopic             = topic;
        mComment           = Comment;
        mViewholder        = viewholder;
    }

    @Override
    public void onClick(View v) {
        //显示评论窗口
        new CommentInputDialog().showLoading(true,mActivity, mComment.getUser(),new CircleSendCommentListenter(mActivity, mTopic, mCircleListAdapter, mComment, mViewholder));
    }

}

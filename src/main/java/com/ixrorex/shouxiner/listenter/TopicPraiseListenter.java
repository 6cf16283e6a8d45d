/*
 * Handles a like tap in the circle list. It first adds a Praise by the current user to the topic
 * and updates the row's like and comment views. It then sends the like to the server and undoes
 * the local change if that fails. The clicked view's tag indexes the adapter's mTopics, and the
 * row is redrawn through the Viewholder passed in. The popup is dismissed as soon as the request
 * is started, without waiting for the reply.
 */
package com.ixrorex.shouxiner.listenter;

import android.view.View;
import android.widget.PopupWindow;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.adapter.CircleListAdapter;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.LoginUser;
import com.ixrorex.shouxiner.model.Praise;
import com.ixrorex.shouxiner.model.Topic;

import java.util.ArrayList;

/**
 * 说"喜欢"的listener
 * 
 * 
 */
public class TopicPraiseListenter implements View.OnClickListener {
    private CircleListAdapter    mCircleListAdapter;
    private PopupWindow     mPpupWindow;
    /**
     * Set on each click; the server callback reads this field when the reply arrives, not a copy
     * taken at click time.
     */
    Topic topic;
    private CircleListAdapter.Viewholder      mViewholder;

    public TopicPraiseListenter(final CircleListAdapter circleListAdapter, PopupWindow popupWindow, CircleListAdapter.Viewholder viewhoder) {
        this.mCircleListAdapter = circleListAdapter;
        this.mPpupWindow = popupWindow;
        this.mViewholder = viewhoder;
    }

    @Override
    public void onClick(View v) {
        final LoginUser user = AppService.getInstance().getCurrentUser();

        int position = (Integer) v.getTag();
        topic = mCircleListAdapter.mTopics.get(position);
        if (topic == null)
            return;

        final Praise praise = new Praise();
        praise.topicId = topic.tid;
        praise.user = user;
        praise.userId = user.uid;
        // Both lists are created if missing, so the size checks below and the later rollback never
        // meet null.
        if (topic.praises == null) {
            topic.praises = new ArrayList<Praise>();
        }
        if (topic.comments == null) {
            topic.comments = new ArrayList<>();
        }
        // 设置喜欢
        topic.praises.add(praise);
                
        topic.isMyLike = true;

        // 界面相应的处理
        mViewholder.mCircle_bottomlayout.setVisibility(View.VISIBLE);
        mViewholder.mCircle_heart.setVisibility(View.VISIBLE);
        mViewholder.mCircle_praiseName.setVisibility(View.VISIBLE);
        if (topic.comments == null || topic.comments.size() == 0) {
            mViewholder.mCircle_commentLayout.setVisibility(View.GONE);
        } else {
            mViewholder.mCircle_commentLayout.setVisibility(View.VISIBLE);
        }
        // The likers' names are joined with commas, so likes by A and B give "A,B". setText runs
        // inside the loop, so the last pass leaves the full string in the view.
        StringBuffer buffer = new StringBuffer();
        for(int i = 0; i < topic.praises.size(); i++) {
            Praise mPraise = topic.praises.get(i);
            buffer.append(mPraise.user.userName);
            if (i != topic.praises.size() - 1) {
                buffer.append(",");
            }
            mViewholder.mCircle_praiseName.setText(buffer.toString());
        }
        // The divider line is shown only when the topic has both comments and likes.
        if (topic.comments.size() > 0 && topic.praises.size() > 0) {
            mViewholder.line.setVisibility(View.VISIBLE);
        } else {
            mViewholder.line.setVisibility(View.GONE);
        }
        // 喜欢,添加到服务器
        AppService.getInstance().praiseTopicAsync(topic.tid, new IAsyncCallback<ApiResult>() {
            @Override
            public void onComplete(ApiResult result) {
                // A null result or code 0 counts as success and keeps the like. Any other code, or
                // onError, goes to the rollback.
                if (result == null || result.resultCode == 0) {
                    return;
                }
                PraiseError(praise);
            }

            @Override
            public void onError(ErrorInfo errInfo) {
                PraiseError(praise);
            }

            private void PraiseError(Praise praise) {//将异常的时候该赞变成默认状态
                // The rollback removes this same Praise object and rebuilds the names. If no likes
                // remain, the loop does not run, so the old text stays but is hidden just below.
                topic.praises.remove(praise);
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < topic.praises.size(); i++) {
                    Praise mPraise = topic.praises.get(i);
                    buffer.append(mPraise.user.userName);
                    if (i != topic.praises.size() - 1) {
                        buffer.append(",");
                    }
                    mViewholder.mCircle_praiseName.setText(buffer.toString());
                }
                topic.isMyLike = false;
                if (topic.praises == null || topic.praises.size() == 0) {
                    mViewholder.mCircle_heart.setVisibility(View.GONE);
                    mViewholder.mCircle_praiseName.setVisibility(View.GONE);
                    if (topic.comments == null || topic.comments.size() == 0) {
                        // The whole bottom area is hidden only when there are neither likes nor
                        // comments left.
                        mViewholder.mCircle_bottomlayout.setVisibility(View.GONE);
                    }
                }

                if (topic.comments.size() > 0 && topic.praises.size() > 0) {
                    mViewholder.line.setVisibility(View.VISIBLE);
                } else {
                    mViewholder.line.setVisibility(View.GONE);
                }
            }
        });
        mPpupWindow.dismiss();
    }

}

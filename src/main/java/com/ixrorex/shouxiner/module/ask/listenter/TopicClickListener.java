/*
 * Click handler that opens AskTopicActivity for a single topic, passing -1 and the topic id.
 */
package com.ixrorex.shouxiner.module.ask.listenter;

import android.app.Activity;
import android.view.View;

import com.ixrorex.shouxiner.module.ask.activity.AskTopicActivity;
import com.ixrorex.shouxiner.module.ask.model.AskCategory;

public class TopicClickListener implements View.OnClickListener {

    protected Activity mActivity;
    protected AskCategory mTopic;

    public TopicClickListener(Activity activity, AskCategory topic) {
        mActivity = activity;
        mTopic = topic;
    }

    @Override
    public void onClick(View v) {
        // mTopic must be non-null by now, since its id is read on every click.
        AskTopicActivity.start(mActivity, -1, mTopic.id);
    }
}

/*
 * Offers three recommendation targets in a dialog: groups, homepage, or both. It sends the chosen
 * one to the server and marks the topic and the clicked text view as already pushed before the
 * reply arrives. On failure, each callback clears the flags its case set and restores the label,
 * then re-enables the view. showErrorToast does the same for both flags and also shows the
 * server's message. The view's tag gives the topic's index into the adapter's mTopics.
 */
package com.ixrorex.shouxiner.listenter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.Resource;
import com.ixrorex.common.view.SelectDialog;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.CircleListAdapter;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.Topic;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐某条圈子到圈子或者院内
 * 
 */

public class TopicRecommendListenter implements View.OnClickListener {
    private Activity                   mActivity;
    private CircleListAdapter    mCircleListAdapter;
    /**
     * This is the text view whose label and enabled state show the recommendation state. Every
     * failure callback from this listener writes to it.
     */
    TextView clickView;
    
    public TopicRecommendListenter(Activity context, CircleListAdapter circleListAdapter, TextView clickView) {
        this.mActivity = context;
        this.mCircleListAdapter = circleListAdapter;
        this.clickView = clickView;
    }

    @Override
    public void onClick(final View v) {
        List<String> items = new ArrayList<String>();
        items.add(Resource.getResourceString(R.string.select_recommendto_activity_upgroup));//"推荐到圈子"
        items.add(Resource.getResourceString(R.string.select_recommendto_activity_homepage));//"推荐到院内"
        items.add(Resource.getResourceString(R.string.select_recommendto_all));//"推荐朋友圈和院内"
        // Dialog positions 0, 1 and 2 follow the order in which the three items were added above.
        new SelectDialog(mActivity, R.style.transparentFrameWindowStyle, new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowid) {
                int topicposition = (Integer) v.getTag();
                final Topic topic = mCircleListAdapter.mTopics.get(topicposition);
                long tid = topic.tid;
                
                switch(position){
                case 0://推荐到圈子
                    // Case 0 passes the pair (false, true) and sets only recommendToGroups. Case 1
                    // swaps both the pair and the flag, and case 2 passes (true, true) and sets
                    // both.
                    AppService.getInstance().recommendTopicAsync(tid, false, true, new IAsyncCallback<ApiResult>() {
                        @Override
                        public void onComplete(ApiResult result) {
                            // A non-zero code rolls back, with a toast when a message is given; a
                            // null result keeps the state set below.
                            if(result != null && result.resultCode != 0){
                                if(!TextUtils.isEmpty(result.resultMsg)){
                                    showErrorToast(result, topic);
                                    return;
                                }
                                // A non-zero code with an empty message falls through to
                                // onError(null). That clears only this case's flag and shows no
                                // toast.
                                onError(null);
                            }
                        }
                        @Override
                        public void onError(ErrorInfo errInfo) {
                            topic.recommendToGroups = false;
                            clickView.setText(Resource.getResourceString(R.string.circle_push));
                            clickView.setEnabled(true);
                        }
                    });
                    // The flag is set right after the request is issued. A failure reply clears it
                    // again.
                    topic.recommendToGroups = true;
                    break;
                case 1://推荐到院内
                    AppService.getInstance().recommendTopicAsync(tid, true, false, new IAsyncCallback<ApiResult>() {
                        @Override
                        public void onComplete(ApiResult result) {
                            if(result != null && result.resultCode != 0){
                                if(!TextUtils.isEmpty(result.resultMsg)){
                                    showErrorToast(result, topic);
                                    return;
                                }
                                onError(null);
                            }
                        }
                        @Override
                        public void onError(ErrorInfo errInfo) {
                            topic.recommendToHomepage = false;
                            clickView.setText(Resource.getResourceString(R.string.circle_push));
                            clickView.setEnabled(true);
                        }
                    });
                    topic.recommendToHomepage = true;
                    break;
                case 2://推荐到圈子和院内
                    AppService.getInstance().recommendTopicAsync(tid, true, true, new IAsyncCallback<ApiResult>() {
                        @Override
                        public void onComplete(ApiResult result) {
                            if(result != null && result.resultCode != 0){
                                if(!TextUtils.isEmpty(result.resultMsg)){
                                    showErrorToast(result, topic);
                                    return;
                                }
                                onError(null);
                            }
                        }
                        @Override
                        public void onError(ErrorInfo errInfo) {
                            topic.recommendToGroups = false;
                            topic.recommendToHomepage = false;
                            clickView.setText(Resource.getResourceString(R.string.circle_push));
                            clickView.setEnabled(true);
                        }
                    });
                    topic.recommendToGroups = true;
                    topic.recommendToHomepage = true;
                    break;
                }

                // This runs for every pick and disables the view, so the topic cannot be
                // recommended again unless a failure re-enables it.
                clickView.setText(Resource.getResourceString(R.string.circle_already_push));
                clickView.setEnabled(false);
            }

        }, items).show();
    }
    
    /**
     * Both flags are cleared whichever target failed. For example, after a case 0 failure,
     * recommendToHomepage also becomes false even if it was set by an earlier pick.
     */
    private void showErrorToast(ApiResult s, Topic topic){
        Toast.makeText(mActivity, "" + s.resultMsg, Toast.LENGTH_SHORT).show();
        topic.recommendToGroups = false;
        topic.recommendToHomepage = false;
        clickView.setText(Resource.getResourceString(R.string.circle_push));
        clickView.setEnabled(true);
    }

}

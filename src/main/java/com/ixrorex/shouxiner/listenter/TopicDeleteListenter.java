/*
 * Shows a one-item confirmation dialog when a topic's delete control is clicked and, once it is
 * confirmed, asks the server to delete that topic. The topic is dropped from the adapter's shared
 * mTopics list only after the server reports success. The clicked view's tag supplies the topic's
 * index into that list, and the tag is read when the dialog item is picked, not when the button is
 * pressed.
 */
package com.ixrorex.shouxiner.listenter;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.ixrorex.common.AsyncCallbackWrapper;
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
 * 删除某条圈子
 * 
 */

public class TopicDeleteListenter implements View.OnClickListener {
    private Activity mActivity;
    private CircleListAdapter mCircleListAdapter;
    
    public TopicDeleteListenter(Activity context,CircleListAdapter circleListAdapter) {
        this.mActivity = context;
        this.mCircleListAdapter = circleListAdapter;
    }

    @Override
    public void onClick(final View v) {

        // The dialog lists only the OK string, so position 0 is the sole confirming choice, and
        // closing the dialog without picking it sends nothing.
        List<String> items = new ArrayList<String>();
        items.add(Resource.getResourceString(R.string.alert_dialog_ok)/*"确定"*/);
        new SelectDialog(mActivity, R.style.transparentFrameWindowStyle, new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowid) {
                if (position == 0) {
                    // The tag must be an Integer index into mTopics, set when the row was bound;
                    // it is read at pick time, so it points at whatever row the view shows then.
                    int topicPosition = (Integer) v.getTag();
                    final Topic topic = mCircleListAdapter.mTopics.get(topicPosition);
                    // The row is removed only once the server reports the delete succeeded; it is
                    // removed by object, as the list may have changed while the request ran.
                    AppService.getInstance().deleteTopicAsync(topic.tid, new AsyncCallbackWrapper<ApiResult>() {
                        @Override
                        public void onComplete(ApiResult result) {
                            // A null result or any non-zero code leaves the list untouched, so the
                            // row stays on screen.
                            if (result == null || result.resultCode != 0)
                                return;
                            mCircleListAdapter.mTopics.remove(topic);
                            mCircleListAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }, items).show();
    }

}

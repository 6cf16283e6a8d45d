package com.ixrorex.shouxiner.helper;

import android.view.View;
import android.widget.TextView;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.Resource;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.NewMessageActivity;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.NewMessageCount;
import com.ixrorex.shouxiner.util.IntentUtil;

import java.util.HashMap;

/**
 * 消息的操作
 */
public class CircleNewMessageHelper implements View.OnClickListener {
    private TextView mNew_MsgCountView;
    private int mNewCount = 0;

    /**
     * The click listener is attached at once. If the view is visible before any count arrives, a
     * tap passes a page size of 0.
     */
    public CircleNewMessageHelper(TextView view) {
        this.mNew_MsgCountView = view;
        mNew_MsgCountView.setOnClickListener(this);
    }


    /**
     * 获取未读消息总数
     */
    public void showNewMessageCount() {
        AppService.getInstance().getNewMessageCountAsync(new AsyncCallbackWrapper<ApiDataResult<NewMessageCount>>() {
            @Override
            public void onComplete(ApiDataResult<NewMessageCount> result) {
                // Hidden when data is null or the count is zero or below. result itself must be
                // non-null.
                if (result.data != null && result.data.count > 0) {
                    mNewCount = result.data.count;
                    mNew_MsgCountView.setVisibility(View.VISIBLE);
                    mNew_MsgCountView.setText(String.format(Resource.getResourceString(R.string.circle_shouxin_message), "" + result.data.count));
                    mNew_MsgCountView.setOnClickListener(CircleNewMessageHelper.this);
                } else {
                    mNew_MsgCountView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The badge is hidden before navigating. The last positive count is passed as the pagesize
        // extra.
        mNew_MsgCountView.setVisibility(View.GONE);
        HashMap<String,Object> map = new HashMap<>();
        map.put("pagesize",mNewCount);
        IntentUtil.newIntent(view.getContext(),NewMessageActivity.class, map);
    }
}

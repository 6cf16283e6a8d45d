/*
 * Opens a forwarded item through the scheme parser when it is clicked. The constructor copies the
 * title, extended URL and type out of the Forward attachment. On each click the URL and a title go
 * into a context map, which is passed with the URL to SchemeParserManager.showScheme.
 */
package com.ixrorex.shouxiner.listenter;

import android.app.Activity;
import android.view.View;

import com.ixrorex.common.Resource;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.model.Attach;
import com.ixrorex.shouxiner.scheme.SchemeParserManager;

import java.util.HashMap;

/**
 * 转载
 */

public class TopicForwardsListenter implements View.OnClickListener {
    private Activity  mActivity;
    private String     mUrl;
    private String     mTitle;
    private String     mType;
    private Attach.Forward mForward;

    public TopicForwardsListenter(Activity context, Attach.Forward forward) {
        this.mActivity = context;
        this.mForward = forward;
        mTitle = mForward.title;
        // The extended URL (urlEx) is the one stored and sent, both as the scheme and in the
        // context map.
        mUrl = mForward.urlEx;
        mType = mForward.type;
    }

    @Override
    public void onClick(View v) {
        HashMap<String, Object> ctx = new HashMap<String, Object>();
        ctx.put("url", mUrl);
        // The stored forward title is overwritten on every click by the fixed share title string,
        // so the forward's own title never reaches the map.
        mTitle = Resource.getResourceString(R.string.share_title);// 这里显示的是自己分享的标题，而非原作者的标题
        ctx.put("title", mTitle);
        SchemeParserManager.showScheme(mActivity, mUrl, ctx);
    }

}

/*
 * Callback that receives the pull-to-refresh view when its last item shows.
 */
package com.ixrorex.shouxiner.module.ask.listenter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public interface OnLastItemVisibleListener {
    public void onLastItemVisible(PullToRefreshBase refreshView);
}

/*
 * Fetches several users' details in one request, stores each valid record through the app's
 * UserInfoManager, then calls the callback. The returned map is keyed by id, with a UserInfo as
 * each value.
 */
package com.lanratix.shouxinparent.userinfomanager;

import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.bean.Result;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.biz.api.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class UserInfoUpdateTask implements Runnable {
    private IUserInfoReadyCallback callback;
    private String[] uids;

    /**
     * Null or empty arguments leave the fields unset, but run reads uids[0] and calls callback, so
     * both must be supplied.
     */
    public UserInfoUpdateTask(IUserInfoReadyCallback callback, String[] uids) {
        if (callback != null) {
            this.callback = callback;
        }
        if (uids != null && uids.length > 0) {
            this.uids = uids;
        }
    }

    @Override
    public void run() {
        final Map<String, Object> data = new HashMap<String, Object>();
        // Joins the uids with commas, e.g. {"7","9","12"} becomes "7,9,12".
        final StringBuffer ids = new StringBuffer(uids[0]);
        for (int i = 1; i < uids.length; i++) {
            ids.append(",");
            ids.append(uids[i]);
        }
        data.put("uids", ids);
        final BatchUserInfo userInfo = HttpClient.postForm("http://www.updates.example/mapi/getUserInfoBatch", data,
                BatchUserInfo.class, DefaultHttpErrorHandler.INSTANCE);

        if (userInfo != null && userInfo.errno == 0 && userInfo.list.size() > 0) {
            for (final Map.Entry<Long, UserInfo> entry : userInfo.list.entrySet()) {
                final Long key = entry.getKey();
                final UserInfo info = entry.getValue();
                // Entries with a nonzero errno are skipped, so only successful records replace
                // stored ones.
                if (info.errno == 0) {
                    App.getInstance().getUserInfoManager().insertUserInfoByUid(info);
                }
            }
        }
        // Runs even when the request failed, so the callback must not assume every uid was
        // refreshed.
        callback.ready(uids);
    }

    private class BatchUserInfo extends Result {
        Map<Long, UserInfo> list;
    }
}

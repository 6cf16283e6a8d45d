package com.ixrorex.shouxiner.biz;

import android.text.TextUtils;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.model.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserManager {
    // 根据用户ID获取用户资料：先从数据库取，数据库中没有的再从服务器获取并存入数据库。
    // 回调的数组与 uids 一一对应，取不到的位置为 null。
    public static void safeGetUsersByUidsAsync(final IAsyncCallback<User[]> complete, final Long... uids) {
        final Long[] ids = uids != null ? uids : new Long[0];
        final Map<Long, User> dictUsers = new HashMap<Long, User>();
        final Runnable rOnComplete = new Runnable() {
            @Override
            public void run() {
                User[] result = new User[ids.length];
                for (int i = 0; i < ids.length; i++)
                    result[i] = ids[i] != null ? dictUsers.get(ids[i]) : null;
                complete.onComplete(result);
            }
        };

        final Set<Long> lstTmpUids = new LinkedHashSet<Long>();
        for (Long uid : ids) {
            if (uid != null && uid > 0) lstTmpUids.add(uid);
        }
        final UserDbService udb = UserDbService.getCurrentUserInstance();
        if (lstTmpUids.size() <= 0 || udb == null) {
            rOnComplete.run();
            return;
        }

        udb.getUsersByUidsAsync(new IAsyncCallback<List<User>>() {
            @Override
            public void onComplete(List<User> dbUsers) {
                if (dbUsers != null) {
                    for (User user : dbUsers) {
                        dictUsers.put(user.uid, user);
                        lstTmpUids.remove(user.uid);
                    }
                }
                if (lstTmpUids.size() <= 0) {
                    rOnComplete.run();
                    return;
                }
                // 数据库中没有的用户，从服务器获取后存入数据库
                AppService.getInstance().getUsersInfoAsync(TextUtils.join(",", lstTmpUids), new IAsyncCallback<ApiDataResult<List<User>>>() {
                    @Override
                    public void onComplete(ApiDataResult<List<User>> result) {
                        if (result.resultCode == 0 && result.data != null && result.data.size() > 0) {
                            List<User> newUsers = new ArrayList<User>();
                            for (User user : result.data) {
                                if (user == null) continue;
                                user.userOrigin = 1;
                                dictUsers.put(user.uid, user);
                                newUsers.add(user);
                            }
                            udb.replaceModelAsync(null, newUsers.toArray(new User[newUsers.size()]));
                        }
                        rOnComplete.run();
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        rOnComplete.run();
                    }
                });
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                rOnComplete.run();
            }
        }, lstTmpUids.toArray(new Long[lstTmpUids.size()]));
    }

    public static void safeGetUsersByUidsAsync(IAsyncCallback<User[]> complete, Collection<Long> uids) {
        safeGetUsersByUidsAsync(complete, uids != null ? uids.toArray(new Long[uids.size()]) : null);
    }

    public static void safeGetUserByUidAsync(long uid, final IAsyncCallback<User> complete) {
        safeGetUsersByUidsAsync(new AsyncCallbackWrapper<User[]>() {
            @Override
            public void onComplete(User[] users) {
                complete.onComplete(users.length > 0 ? users[0] : null);
            }
        }, uid);
    }
}

package com.ixrorex.shouxiner.biz;

import android.text.TextUtils;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.model.User;

import java.util.Collection;
import java.util.List;

public class UserManager {
    // 根据用户ID获取用户资料：先从数据库取，数据库中没有的再从服务器获取并存入数据库。
    // 回调的数组与 uids 一一对应，取不到的位置为 null。
    private static final DbFirstLookup<User> LOOKUP = new DbFirstLookup<User>(User.class) {
        @Override
        long idOf(User user) {
            return user.uid;
        }

        @Override
        void fromDb(UserDbService udb, IAsyncCallback<List<User>> cb, Long[] uids) {
            udb.getUsersByUidsAsync(cb, uids);
        }

        @Override
        void fromServer(List<Long> uids, IAsyncCallback<ApiDataResult<List<User>>> cb) {
            AppService.getInstance().getUsersInfoAsync(TextUtils.join(",", uids), cb);
        }

        @Override
        void fetched(User user) {
            user.userOrigin = 1;
        }
    };

    public static void safeGetUsersByUidsAsync(final IAsyncCallback<User[]> complete, final Long... uids) {
        LOOKUP.getAsync(complete, uids);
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

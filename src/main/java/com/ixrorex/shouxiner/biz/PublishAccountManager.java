package com.ixrorex.shouxiner.biz;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.imnew.model.PublishAccount;

import java.util.Collection;
import java.util.List;

public class PublishAccountManager {
    // 根据服务号ID获取服务号资料：先从数据库取，数据库中没有的再从服务器获取并存入数据库。
    // 回调的数组与 pids 一一对应，取不到的位置为 null。
    private static final DbFirstLookup<PublishAccount> LOOKUP = new DbFirstLookup<PublishAccount>(PublishAccount.class) {
        @Override
        long idOf(PublishAccount account) {
            return account.pid;
        }

        @Override
        void fromDb(UserDbService udb, IAsyncCallback<List<PublishAccount>> cb, Long[] pids) {
            udb.getPublishAccountsByPidsAsync(cb, pids);
        }

        @Override
        void fromServer(List<Long> pids, IAsyncCallback<ApiDataResult<List<PublishAccount>>> cb) {
            AppService.getInstance().getPubAccountInfoByIDAsync(pids, cb);
        }
    };

    public static void safeGetPublishAccountByPidsAsync(final IAsyncCallback<PublishAccount[]> complete, final Long... pids) {
        LOOKUP.getAsync(complete, pids);
    }

    public static void safeGetPublishAccountByPidsAsync(IAsyncCallback<PublishAccount[]> complete, Collection<Long> pids) {
        safeGetPublishAccountByPidsAsync(complete, pids != null ? pids.toArray(new Long[pids.size()]) : null);
    }

    public static void safeGetPublishAccountByPidAsync(long pid, final IAsyncCallback<PublishAccount> complete) {
        safeGetPublishAccountByPidsAsync(new AsyncCallbackWrapper<PublishAccount[]>() {
            @Override
            public void onComplete(PublishAccount[] accounts) {
                complete.onComplete(accounts.length > 0 ? accounts[0] : null);
            }
        }, pid);
    }
}

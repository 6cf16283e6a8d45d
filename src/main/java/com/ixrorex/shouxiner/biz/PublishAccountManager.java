package com.ixrorex.shouxiner.biz;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.imnew.model.PublishAccount;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PublishAccountManager {
    // 根据服务号ID获取服务号资料：先从数据库取，数据库中没有的再从服务器获取并存入数据库。
    // 回调的数组与 pids 一一对应，取不到的位置为 null。
    public static void safeGetPublishAccountByPidsAsync(final IAsyncCallback<PublishAccount[]> complete, final Long... pids) {
        final Long[] ids = pids != null ? pids : new Long[0];
        final Map<Long, PublishAccount> dictAccounts = new HashMap<Long, PublishAccount>();
        final Runnable rOnComplete = new Runnable() {
            @Override
            public void run() {
                PublishAccount[] result = new PublishAccount[ids.length];
                for (int i = 0; i < ids.length; i++)
                    result[i] = ids[i] != null ? dictAccounts.get(ids[i]) : null;
                complete.onComplete(result);
            }
        };

        final Set<Long> lstTmpPids = new LinkedHashSet<Long>();
        for (Long pid : ids) {
            if (pid != null && pid > 0) lstTmpPids.add(pid);
        }
        final UserDbService udb = UserDbService.getCurrentUserInstance();
        if (lstTmpPids.size() <= 0 || udb == null) {
            rOnComplete.run();
            return;
        }

        udb.getPublishAccountsByPidsAsync(new IAsyncCallback<List<PublishAccount>>() {
            @Override
            public void onComplete(List<PublishAccount> dbAccounts) {
                if (dbAccounts != null) {
                    for (PublishAccount account : dbAccounts) {
                        dictAccounts.put(account.pid, account);
                        lstTmpPids.remove(account.pid);
                    }
                }
                if (lstTmpPids.size() <= 0) {
                    rOnComplete.run();
                    return;
                }
                // 数据库中没有的服务号，从服务器获取后存入数据库
                AppService.getInstance().getPubAccountInfoByIDAsync(new ArrayList<Long>(lstTmpPids), new IAsyncCallback<ApiDataResult<List<PublishAccount>>>() {
                    @Override
                    public void onComplete(ApiDataResult<List<PublishAccount>> result) {
                        if (result.resultCode == 0 && result.data != null && result.data.size() > 0) {
                            List<PublishAccount> newAccounts = new ArrayList<PublishAccount>();
                            for (PublishAccount account : result.data) {
                                if (account == null) continue;
                                dictAccounts.put(account.pid, account);
                                newAccounts.add(account);
                            }
                            udb.replaceModelAsync(null, newAccounts.toArray(new PublishAccount[newAccounts.size()]));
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
        }, lstTmpPids.toArray(new Long[lstTmpPids.size()]));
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

/*
 * Holds login state and starts logins: the stored account and token are read and written through
 * preferences, and requestLogin runs a LoginTask in the background. The retry fields are shared
 * with LoginTask, LoginStatusObserver and RetryRunnable, which schedule, run and reset retries.
 */
package com.qiyukf.unicorn.login;

import android.content.Context;

import com.qiyukf.nim.uikit.b;
import com.qiyukf.nimlib.sdk.NIMClient;
import com.qiyukf.nimlib.sdk.auth.LoginInfo;
import com.qiyukf.nimlib.sdk.msg.MsgService;
import com.qiyukf.unicorn.UnicornImpl;
import com.qiyukf.unicorn.cache.RecentContactCache;
import com.qiyukf.unicorn.storage.UnicornPreferences;

import java.util.concurrent.atomic.AtomicBoolean;

public final class LoginManager {

    /** 已绑定的第三方用户 id */
    public String foreignName = UnicornPreferences.getString("YSF_FOREIGN_NAME");
    /** 是否有用户信息请求正在进行 */
    public AtomicBoolean requesting = new AtomicBoolean(false);

    /**
     * Grows by one per RetryRunnable run and sets the retry delay to retryCount × 10 s; it is
     * reset to 0 on a successful login.
     */
    int retryCount = 0;
    Runnable retryTask = new RetryRunnable(this);

    public static LoginInfo loadLoginInfo() {
        LoginInfo info = new LoginInfo(UnicornPreferences.getString("YSF_ID_YX"), UnicornPreferences.getToken());
        // b.b is set to the stored account even when the info is invalid and null is returned.
        b.b = info.getAccount();
        return info.valid() ? info : null;
    }

    public static void saveLoginInfo(LoginInfo info) {
        if (info == null) {
            UnicornPreferences.putString("YSF_ID_YX", null);
            UnicornPreferences.setToken(null);
        } else {
            UnicornPreferences.putString("YSF_ID_YX", info.getAccount());
            UnicornPreferences.setToken(info.getToken());
        }
    }

    public static void loadRecentContacts() {
        RecentContactCache cache = UnicornImpl.getInstance().recentContactCache;
        // The blocking query runs under the cache lock, but the change notice is sent after the
        // lock is released.
        synchronized (cache.lock) {
            cache.contacts = NIMClient.getService(MsgService.class).queryRecentContactsBlock();
        }
        cache.notifyChanged();
    }

    public final void requestLogin(Context context, String userId) {
        new LoginTask(this, context, "Unicorn_HTTP", userId).execute(new Void[0]);
    }

}

/*
 * Reacts to IM login status changes. A successful login cancels any pending retry, resets its
 * counter and reloads the data store. A status that won't auto-login clears the stored credentials
 * and schedules RetryRunnable.
 */
package com.qiyukf.unicorn.login;

import com.qiyukf.nimlib.sdk.Observer;
import com.qiyukf.nimlib.sdk.StatusCode;
import com.qiyukf.unicorn.UnicornImpl;
import com.qiyukf.unicorn.cache.DataStore;
import com.qiyukf.unicorn.storage.UnicornPreferences;

public final class LoginStatusObserver implements Observer<StatusCode> {

    final LoginManager manager;

    public LoginStatusObserver(LoginManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onEvent(StatusCode code) {
        if (code == StatusCode.LOGINED) {
            manager.retryCount = 0;
            com.qiyukf.nimlib.b.a.a_2.a(UnicornImpl.getInstance().context).removeCallbacks(manager.retryTask);

            DataStore store = UnicornImpl.getInstance().dataStore;
            store.entries.clear();
            store.refresh();
        } else if (code.wontAutoLogin()) {
            UnicornPreferences.putString("YSF_ID_DV", null);
            LoginManager.saveLoginInfo(null);
            // The delay is retryCount × 10 s, so the first retry after a reset runs at once (0 ms)
            // and the next one after 10 s.
            com.qiyukf.nimlib.b.a.a_2.a(UnicornImpl.getInstance().context)
                    .postDelayed(manager.retryTask, manager.retryCount * 10 * 1000);
        }
    }

}

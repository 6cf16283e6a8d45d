/*
 * Re-runs a login request for the current user and bumps the manager's retry count, which adds 10
 * s to the next delay.
 */
package com.qiyukf.unicorn.login;

import com.qiyukf.unicorn.UnicornImpl;

final class RetryRunnable implements Runnable {

    final LoginManager manager;

    RetryRunnable(LoginManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.requestLogin(UnicornImpl.getInstance().context, UnicornImpl.getInstance().userId);
        manager.retryCount += 1;
    }

}

package com.qiyukf.unicorn.login;

import android.os.Handler;

import com.qiyukf.nimlib.sdk.RequestCallback;
import com.qiyukf.nimlib.sdk.auth.LoginInfo;
import com.qiyukf.unicorn.UnicornImpl;
import com.qiyukf.unicorn.storage.UnicornPreferences;

/**
 * 云信登录结果：成功后载入最近会话；失败时与 LoginTask 换取登录信息失败一样清理并重试
 */
final class LoginCallback implements RequestCallback<LoginInfo> {

    final LoginTask task;

    LoginCallback(LoginTask task) {
        this.task = task;
    }

    @Override
    public final void onSuccess(LoginInfo info) {
        LoginManager.loadRecentContacts();
    }

    @Override
    public final void onFailed(int code) {
        retry();
    }

    @Override
    public final void onException(Throwable exception) {
        retry();
    }

    private void retry() {
        UnicornPreferences.putString("YSF_ID_DV", null);
        LoginManager.saveLoginInfo(null);
        Handler handler = com.qiyukf.nimlib.b.a.a_2.a(UnicornImpl.getInstance().context);
        // LoginStatusObserver may have scheduled the same retry already; keep only one.
        handler.removeCallbacks(task.manager.retryTask);
        handler.postDelayed(task.manager.retryTask, task.manager.retryCount * 10 * 1000);
    }

}

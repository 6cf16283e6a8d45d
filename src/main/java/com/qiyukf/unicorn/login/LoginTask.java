/*
 * Fetches login info for a user off the main thread. On success it saves that info and logs in to
 * the IM service. On failure it clears the stored credentials and schedules a retry through the
 * manager's retryTask.
 */
package com.qiyukf.unicorn.login;

import android.content.Context;

import com.qiyukf.nim.uikit.b;
import com.qiyukf.nimlib.sdk.NIMClient;
import com.qiyukf.nimlib.sdk.auth.AuthService;
import com.qiyukf.unicorn.UnicornImpl;
import com.qiyukf.unicorn.storage.UnicornPreferences;
import com.qiyukf.unicorn.task.UnicornAsyncTask;

final class LoginTask extends UnicornAsyncTask {

    final LoginManager manager;
    final String userId;

    LoginTask(LoginManager manager, Context context, String path, String userId) {
        super(context, path);
        this.manager = manager;
        this.userId = userId;
    }

    @Override
    protected final Object doInBackground() {
        String uuid = UnicornPreferences.getDeviceId();
        // Uses the stored device id; a null LoginResult, or one without login info, is handled as
        // a failure in onPostExecute.
        return LoginApi.fetchLoginInfo(userId, uuid);
    }

    @Override
    protected final void onPostExecute(Object param) {
        LoginResult result = (LoginResult) param;
        if (result != null && result.loginInfo != null) {
            // 保存服务器返回的登录信息
            LoginManager.saveLoginInfo(result.loginInfo);
            UnicornPreferences.putString("YSF_EXCHANGES", result.exchanges);
            // Keeps b.b in step with the account just saved, as loadLoginInfo does.
            b.b = result.loginInfo.getAccount();
            NIMClient.getService(AuthService.class).login(result.loginInfo).setCallback(new LoginCallback(this));
        } else {
            // Same clean-up and delay rule as the failure branch in LoginStatusObserver.
            UnicornPreferences.putString("YSF_ID_DV", null);
            LoginManager.saveLoginInfo(null);
            com.qiyukf.nimlib.b.a.a_2.a(UnicornImpl.getInstance().context)
                    .postDelayed(manager.retryTask, manager.retryCount * 10 * 1000);
        }
    }

}

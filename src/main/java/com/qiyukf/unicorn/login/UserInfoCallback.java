/*
 * Handles the reply to a user info request. On code 200 it binds the user id and saves its CRM
 * data. On the first binding it also moves messages from the account last mapped to that user id
 * into the current account.
 */
package com.qiyukf.unicorn.login;

import android.text.TextUtils;

import com.qiyukf.nim.uikit.b;
import com.qiyukf.nimlib.sdk.NIMClient;
import com.qiyukf.nimlib.sdk.RequestCallbackWrapper;
import com.qiyukf.nimlib.sdk.msg.MsgService;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.qiyukf.unicorn.storage.UnicornPreferences;

public final class UserInfoCallback extends RequestCallbackWrapper {

    final LoginManager manager;
    final YSFUserInfo userInfo;

    public UserInfoCallback(LoginManager manager, YSFUserInfo userInfo) {
        this.manager = manager;
        this.userInfo = userInfo;
    }

    @Override
    public final void onResult(int code, Object result, Throwable exception) {
        if (code == 200) {
            // Only when no user is bound yet; for example, an empty "YSF_ID_MP/<userId>" entry
            // means the mapping is stored and nothing is migrated.
            if (TextUtils.isEmpty(manager.foreignName)) {
                String migrateFrom = UnicornPreferences.getString("YSF_ID_MP/" + userInfo.userId);
                String migrateTo = b.b;
                UnicornPreferences.putString("YSF_ID_MP/" + userInfo.userId, migrateTo);
                if (!TextUtils.isEmpty(migrateFrom)) {
                    NIMClient.getService(MsgService.class).migrateMessages(migrateFrom, b.b, true);
                }
            }

            manager.foreignName = userInfo.userId;
            UnicornPreferences.putString("YSF_FOREIGN_NAME", manager.foreignName);
            UnicornPreferences.putString("YSF_CRM_DATA", userInfo.data);
        }
        // Reset for every code, so a failed reply also allows a new request.
        manager.requesting.set(false);
    }

}

package com.ixrorex.shouxiner.helper;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.ObjectExtensions;
import com.ixrorex.shouxiner.UserConfig;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.model.User;

import java.util.List;

/**
 * 联系人相关操作
 */
public class ContactsHelper {

    /**
     * 同步联系人数据
     */
    public static void syncContacts(final IAsyncCallback<Void> wrapper) {
        // Two independent request chains start here and may finish in either order. wrapper
        // reports only the contacts chain, and service-user failures are ignored.
        final AppService appSev = AppService.getInstance();
        final UserConfig userCfg = UserConfig.getCurrentUserInstance();
        final UserDbService udb = UserDbService.getCurrentUserInstance();

        appSev.getContactsVersionAsync(new AsyncCallbackWrapper<ApiDataResult<Long>>() {
            @Override
            public void onComplete(ApiDataResult<Long> result) {
                // The version is fetched first but stored only after the contact rows are written.
                // A failed list fetch therefore leaves the saved version unchanged.
                if (result.data == null) {
                    if (wrapper != null)
                        wrapper.onComplete(null);
                    return;
                }
                final long newContactVer = result.data;
                appSev.getContactV2ListAsync(new AsyncCallbackWrapper<ApiDataResult<List<User>>>() {
                    @Override
                    public void onComplete(ApiDataResult<List<User>> result) {
                        if (result.resultCode == 0) {
                            User user = new User();
                            ObjectExtensions.copyTo(AppService.getInstance().getCurrentUser(), user);
                            List<User> users = result.data;
                            // All server contacts get userOrigin 0. A new User filled from the
                            // current user is appended so it is written in the same batch.
                            for (User u : users) {
                                u.userOrigin = 0;
                            }
                            users.add(user);
                            udb.replaceModelAsync(new AsyncCallbackWrapper<Void>() {
                                @Override
                                public void onComplete(Void v) {
                                    if (wrapper != null)
                                        wrapper.onComplete(null);
                                    userCfg.setContactVersion(newContactVer);
                                    userCfg.save();
                                }
                            }, users.toArray(new User[users.size()]));
                        } else {
                            // A non-zero resultCode still calls wrapper with null, the same as
                            // success.
                            if (wrapper != null) {
                                wrapper.onComplete(null);
                            }
                        }
                    }

                });
            }
        });

        appSev.getServiceUserListAsync(new AsyncCallbackWrapper<ApiDataResult<List<User>>>() {
            @Override
            public void onComplete(ApiDataResult<List<User>> result) {
                if (result.resultCode == 0) {
                    List<User> users = result.data;
                    for (User user : users) {
                        // Service accounts are marked with userType 1 before storage.
                        user.userType = User.USER_TYPE_SERVICE;
                    }
                    udb.replaceModelAsync(null, users.toArray(new User[users.size()]));
                }
            }
        });
    }
}

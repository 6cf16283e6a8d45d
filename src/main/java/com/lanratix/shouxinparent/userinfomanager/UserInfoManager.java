/*
 * Reads and replaces cached user records by uid through a DAO obtained from DaoFactory by key.
 */
package com.lanratix.shouxinparent.userinfomanager;

import com.lanratix.shouxinparent.biz.api.UserInfo;
import com.lanratix.shouxinparent.dao.UserInfoDao;
import com.lanratix.shouxinparent.dao.impl.DaoFactory;

import java.util.List;

public class UserInfoManager {
    private UserInfoDao mUserInfoDao;

    public UserInfoManager() {
        mUserInfoDao = (UserInfoDao) DaoFactory.createDaoImpl("alravan_user_info_dao_impl");
    }

    /**
     * Returns the first matching row, or null when the query yields null or nothing.
     */
    public UserInfo getUserInfoByUid(String uid) {
        final List<UserInfo> infos = mUserInfoDao.queryByUid(uid);

        if (infos != null && infos.size() > 0) {
            return infos.get(0);
        } else {
            return null;
        }
    }

    /**
     * Delete-then-insert inside one transaction leaves a single row for the uid. Success is marked
     * only after both steps, and endTransaction runs in finally even if a step throws.
     */
    public void insertUserInfoByUid(UserInfo user) {
        try {
            mUserInfoDao.beginTransaction();
            mUserInfoDao.deleteByUid(user.uid);
            mUserInfoDao.insert(user);
            mUserInfoDao.setTransactionSuccessful();
        } finally {
            mUserInfoDao.endTransaction();
        }
    }
}

package com.lanratix.shouxinparent.dao;

import com.lanratix.shouxinparent.biz.api.UserInfo;
import com.lanratix.shouxinparent.database.DatabaseOptionInfo;

import java.util.List;

/**
 * A user has a string uid and a numeric id. Each delete and query form keys on one of them, so
 * pass the matching kind. insert returns a long array for the users given.
 */
public interface UserInfoDao extends DAO<UserInfo, DatabaseOptionInfo, DatabaseOptionInfo> {

    /**
     * 根据uid 删除用户信息
     * 
     * @param uid
     */
    void deleteByUid(String uid);

    /**
     * 根据id 删除用户信息
     * 
     * @param id
     */
    void deleteById(Long id);

    /**
     * 根据uid 查找信息
     * 
     * @param uids
     * @return
     */
    List<UserInfo> queryByUid(String... uids);

    /**
     * 根据id 查找信息
     * 
     * @param ids
     * @return
     */
    List<UserInfo> queryById(long... ids);

    /**
     * 更新用户信息
     * 
     * @param users
     */
    void updateUserInfo(UserInfo... users);

    /** 插入好友信息 */
    long[] insert(UserInfo... users);

    /**
     * 开始事物误操作，批量插入数据时，建议使用
     */
    void beginTransaction();

    /**
     * 结束事物误操作，批量插入数据时，建议使用
     */
    void endTransaction();

    /**
     * 批量插入数据时，建议使用，与beginTransaction()搭配使用
     */
    void setTransactionSuccessful();
}

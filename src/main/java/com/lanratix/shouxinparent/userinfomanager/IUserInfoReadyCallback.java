/*
 * ready receives the same uid array the update task was built with, whether the refresh succeeded
 * or not.
 */
package com.lanratix.shouxinparent.userinfomanager;

//用户信息准备完毕后的回调函数，如果采用异步更新用户信息，则更新完毕后回调该函数
public interface IUserInfoReadyCallback {
    public void ready(String[] uids);
}

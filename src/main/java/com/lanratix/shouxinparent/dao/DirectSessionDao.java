package com.lanratix.shouxinparent.dao;

import com.lanratix.shouxinparent.database.DatabaseOptionInfo;
import com.lanratix.shouxinparent.httpmsg.data.ChatSession;

import java.util.List;

/**
 * Sessions are keyed three ways: by general uname, single-chat uname, or group-chat uname. Each
 * lookup and delete uses only its own key, so use the same kind for both.
 */
public interface DirectSessionDao extends DAO<ChatSession, DatabaseOptionInfo, DatabaseOptionInfo> {

    /**
     * 通过会话的用户名获取表项
     * 
     * @param uname
     * @return
     */
    ChatSession queryByUname(String uname);

    /**
     * 通过会话的单聊uname获取表项
     * 
     * @param uname
     * @return
     */
    ChatSession queryBySingleUname(String uname);

    /**
     * 通过会话的群聊uname获取表项
     * 
     * @param uname
     * @return
     */
    ChatSession queryByGroupUname(String uname);

    /**
     * 通过聊天的用户名删除表项
     * 
     * @param uname
     * @return
     */
    void deleteByUname(String uname);

    /**
     * 通过用户名删除单聊表项
     * 
     * @param uname
     * @return
     */
    void deleteBySingleUname(String uname);

    /**
     * 通过群聊uname删除表项
     * 
     * @param uname
     * @return
     */
    void deleteByGroupUname(String uname);

    /**
     * 获取直聊list详情
     * @return
     */
    List<ChatSession> getListByOrder();

}

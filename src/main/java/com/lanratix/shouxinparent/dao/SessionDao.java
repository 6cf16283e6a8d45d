package com.lanratix.shouxinparent.dao;

import com.lanratix.shouxinparent.database.DatabaseOptionInfo;
import com.lanratix.shouxinparent.httpmsg.data.ChatSession;

import java.util.List;

/**
 * Same lookups and deletes as DirectSessionDao, plus hiding. hideMsgByJid only sets a status and
 * keeps the rows. So getListByOrder and getListByOrder_NoHideData can return different lists for
 * the same data.
 */
public interface SessionDao extends DAO<ChatSession, DatabaseOptionInfo, DatabaseOptionInfo> {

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

    /**
     * 获取直聊list详情
     * @return
     */
    List<ChatSession> getListByOrder_NoHideData();

    /**
     * 隐藏聊天，不是删除！
     * @param jmName
     * @param status
     */
    void hideMsgByJid(String jmName, int status);

}

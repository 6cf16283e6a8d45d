package com.lanratix.shouxinparent.dao;

import com.lanratix.shouxinparent.database.DatabaseOptionInfo;
import com.lanratix.shouxinparent.httpmsg.data.AlravanMsg;

import java.util.List;

/**
 * The two changeMessageReadStatus overloads differ by first argument. A uname string updates a
 * whole conversation; a long id updates one message. Keep the argument types right, since the
 * first argument picks the overload. queryByUname and queryById take several keys in one call.
 * Wrap batch inserts in begin, setTransactionSuccessful, then end.
 */
public interface MessageDao extends DAO<AlravanMsg, DatabaseOptionInfo, DatabaseOptionInfo> {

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

    /**
     * 根据用户名 查找信息 !直聊
     * 
     * @param uname
     * @return
     */
    List<AlravanMsg> queryByUname(String... uname);

    /**
     * 根据id 查找信息
     * 
     * @param ID
     * @return
     */
    List<AlravanMsg> queryById(long... ID);

    /**
     * 根据时间 查找信息 !直聊
     * 
     * @param uname
     * @param time
     * @param limit
     * @return
     */
    List<AlravanMsg> queryByTime(String uname, long time, int limit);

    /**
     * 根据时间 查找信息 !直聊
     * 
     * @param uname
     * @param time
     * @param limit
     * @return
     */
    List<AlravanMsg> queryDirectByTime(String uname, long time, int limit);

    /**
     * 根据用户名 删除信息 !直聊
     * 
     * @param uname
     */
    void deleteByUname(String uname);

    /**
     * 根据用户名 删除信息 !直聊
     * 
     * @param uname
     */
    void deleteDirectByUname(String uname);

    /**
     * 根据用户名 更新信息状态 !直聊
     * 
     * @param uname
     */
    void changeMessageReadStatus(String uname, int status);

    /**
     * 根据用户名 查找未读数量
     * 
     * @param uname
     * @return
     */
    int getUnreadByUname(String uname);

    /**
     * 根据用户名 查找未读数量
     * 
     * @param uname
     * @return
     */
    int getDirectUnreadByUname(String uname);

    /**
     * 更新消息状态
     * 
     * @param statusCode 消息状态 AlravanMsg.XXXX
     * @param id 消息id
     */
    void changeMessageReadStatus(long id, int statusCode);

    /**
     * 更新消息状态 根据ID！
     * 
     * @param statusCode 消息状态 AlravanMsg.XXXX
     * @param id 消息id
     */
    void updateStatusById(long id, int statusCode);
   

    /**
     * 更新附件链接
     * 
     * @param id
     * @param attachUrl
     */
    void updateAttachementUrl(long id, String attachUrl);
    
    /**
     * 获取总未读
     * */
    long getUnreadMessageCount();
    
    /**
     * 获取直聊未读
     * */
    long getUnreadDirectMessageCount();
    
    /**
     * Takes a jmTime timestamp rather than a uname, so the check is not limited to one
     * conversation.
     */
    boolean hasMoreMessage(long jmTime);
}

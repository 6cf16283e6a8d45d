package com.lanratix.shouxinparent.dao;

import com.lanratix.shouxinparent.database.DatabaseOptionInfo;
import com.lanratix.shouxinparent.groupmanager.Group;

/**
 * 群组数据库 访问对象
 *
 */
public interface GroupDao extends DAO<Group, DatabaseOptionInfo, DatabaseOptionInfo>{
    /**
     * 通过群 jid 查找群
     * @param groupjid
     * @return
     */
    public Group getGroupByJId(String groupjid);
    /**
     * 通过群 jid删除群
     *
     * @param groupjid
     * @return
     */
    public int delete(String groupjid);
    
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

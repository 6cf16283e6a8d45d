/*
 * Data access contract for Attach records. It adds a lookup by group and topic, plus transaction
 * hooks, to the generic insert, update, query and delete calls that the implementation overrides.
 */
package com.lanratix.shouxinparent.dao;

import com.lanratix.shouxinparent.circlemanager.Attach;
import com.lanratix.shouxinparent.database.DatabaseOptionInfo;

import java.util.List;

public interface AttachDao extends DAO<Attach, DatabaseOptionInfo, DatabaseOptionInfo> {

    /**
     * Matches rows on both ids together. In AttachDaoImpl each id is passed to the where clause as
     * text.
     */
    List<Attach> getAttach(Long groupid, Long topicid);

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

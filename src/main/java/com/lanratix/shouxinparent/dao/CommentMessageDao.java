/*
 * Data access contract for comment notifications. Callers can list or count unread entries per
 * group, count unread entries across all groups, and change one entry's status by id. The
 * transaction hooks wrap batch inserts.
 */
package com.lanratix.shouxinparent.dao;

import com.lanratix.shouxinparent.circlemanager.CommentMessage;
import com.lanratix.shouxinparent.database.DatabaseOptionInfo;

import java.util.List;

public interface CommentMessageDao extends DAO<CommentMessage, DatabaseOptionInfo, DatabaseOptionInfo> {

    /**
     * In CommentMessageDaoImpl, unread means status 0 within the given group.
     */
    List<CommentMessage> getUnreadedCommentsByGroupID(Long groupid);

    /**
     * 根据群组的id 来获取未读的条目数
     * 
     * @param groupid
     * @return
     */
    int getUnreadCommentCountByGroupID(long groupid);

    /**
     * Changes the status of a single row by its comment id; in CommentMessageDaoImpl, setting a
     * value other than 0 removes the row from the unread counts.
     */
    void updateCommentStatusById(long commentid, int newStatus);
    
    /**
     * This overload takes no group. In CommentMessageDaoImpl it counts status-0 rows across every
     * group.
     */
    int getUnreadCommentCountByGroupID();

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

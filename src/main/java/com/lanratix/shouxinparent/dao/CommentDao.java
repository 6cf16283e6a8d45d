package com.lanratix.shouxinparent.dao;

import com.lanratix.shouxinparent.circlemanager.Comment;
import com.lanratix.shouxinparent.database.DatabaseOptionInfo;

import java.util.List;

/**
 * queryCommentByTime pages backwards: a positive timestamp returns only older comments.
 */
public interface CommentDao extends DAO<Comment, DatabaseOptionInfo, DatabaseOptionInfo> {
    /**
     * 获取群组topic多行评论
     * 
     * @param groupid
     * @param topicid
     * @param type
     * @return
     */
    List<Comment> getComments(Long groupid, Long topicid, int type);

    /**
     * 该条评论是否有更多悬着评论
     * @param groupid
     * @param timestamp
     * @param type
     * @return
     */
    boolean hasMoreComment(Long groupid, long timestamp, int type);

    
    /**
     * @param groupid
     * @param topicid
     * @param timestamp
     * @param type
     * @param limit
     * @return
     */
    List<Comment> queryCommentByTime(Long groupid, Long topicid, long timestamp, int type, int limit);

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
     * 判定用户是否已经点赞
     * @param comment
     * @return
     */
    boolean hasAlreadyPraised(Comment comment);
    
    /**
     * 判定用户是否已经评论
     * @param comment
     * @return
     */
    boolean hasAlreadyCommented(Comment comment);
    
    /**
     * Counts a group's comments newer than timestamp; a timestamp of zero or less counts all of
     * them.
     */
    int getNewCommentsByGroupID(long groupid,long timestamp);
    
    /**
     * Same filter as getNewCommentsByGroupID, but returns the rows instead of their number.
     */
    List<Comment> getCommentsAfterTime (long groupid,long timestamp);
}

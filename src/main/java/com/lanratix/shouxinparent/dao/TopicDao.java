/*
 * Data access contract for topics within groups. Besides the generic DAO calls it offers deletion
 * by group or by single topic, paged and time-based reads, existence checks, and reads and writes
 * of the TopicExt side records. Batch writes are meant to sit between beginTransaction and
 * endTransaction.
 */
package com.lanratix.shouxinparent.dao;

import com.lanratix.shouxinparent.circlemanager.Topic;
import com.lanratix.shouxinparent.circlemanager.TopicExt;
import com.lanratix.shouxinparent.database.DatabaseOptionInfo;

import java.util.List;

/**
 * 与圈子相关的数据抽象
 *
 */
public interface TopicDao extends DAO<Topic, DatabaseOptionInfo, DatabaseOptionInfo>{
    /**
     * Removes every topic of one group, unlike deleteTopic, which needs both ids.
     */
    void deleteTopics(Long groupid);
    void deleteTopic(Long topicid, Long groupid);
    /**
     * Tells a pager whether the group has topics beyond those already loaded.
     */
    boolean hasMoreTopics(long groupid);
    Topic getTopicById(Long topicid, Long groupid);
    /**
     * Varargs, so one call can gather topics for several groups.
     */
    List<Topic> getTopicsByGroupId(Long... groupids);
    /**
     * Time-based page: createTime is the cursor and limit caps the count.
     */
    List<Topic> queryTopicByTime(Long groupid, long createTime, int limit);
    /**
     * Offset-based page, the alternative to the time cursor in queryTopicByTime.
     */
    List<Topic> queryLastestTopic(Long groupid,int limit,int offset);
    
    /**
     * Same as the three-argument queryTopicByTime, with an extra type filter.
     */
    List<Topic> queryTopicByTime(Long groupid, long createTime, int limit,int type);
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
     * TopicExt records are looked up by topic id alone, with no group id.
     */
    TopicExt getTopicExtById(Long topicid);
    
    void updateTopicExt(TopicExt... exts);
    
    void insertTopicExt(TopicExt... exts);
    
    /**
     * Identifies a topic by its group and creation time rather than by topic id.
     */
    boolean checkIfTopicExist(long groupid,long createdTime);
}

package com.lanratix.shouxinparent.dao;

import com.lanratix.shouxinparent.database.DatabaseOptionInfo;
import com.lanratix.shouxinparent.groupmanager.GroupMember;

import java.util.List;

/**
 * 群成员数据库 Dao
 */
public interface GroupMemberDao extends DAO<GroupMember, DatabaseOptionInfo, DatabaseOptionInfo>{
    /**
     * 添加群成员，不会和已经在成员间冲突
     *
     * @param member
     * @return
     */
    public long addGroupMember(GroupMember member);
    
    /**
     * 通过 groupJID 删除群成员
     *
     * @param groupJId ：群组的 JID
     * @return
     */
    public int deleteGroupMembersByGroupJID(String groupJId);


    /**
     * 通过 groupJID 和 userJID 删除群成员
     * 
     * @param groupJID
     * @param memberJID
     */
    public void deleteGroupMember(String groupJID, String memberJID);
    
    /**
     * 根据群 Id ，返回群成员
     *
     * @param groupId
     * @return
     */
    public List<GroupMember> getGroupMembersByGroupID(String groupId);

    /**
     * 判断某群中是否已经存在某成员
     *
     * @param groupJID groupJID
     * @param memberJID memberJID
     * @return true 存在，false 不存在
     */
    public boolean existGroupMember(String groupJID, String memberJID);
    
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

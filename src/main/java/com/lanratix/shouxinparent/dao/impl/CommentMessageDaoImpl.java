/*
 * Storage for comment notifications over one CommentMessageDB. The CRUD and transaction calls
 * forward to mDb. The unread helpers filter on status 0, either within a group or across all
 * groups. They count by loading the matching rows and taking the list size, treating a null list
 * as 0.
 */
package com.lanratix.shouxinparent.dao.impl;

import com.lanratix.shouxinparent.circlemanager.CommentMessage;
import com.lanratix.shouxinparent.dao.CommentMessageDao;
import com.lanratix.shouxinparent.database.CommentMessageDB;
import com.lanratix.shouxinparent.database.DatabaseOptionInfo;

import java.util.ArrayList;
import java.util.List;

public class CommentMessageDaoImpl implements CommentMessageDao {

    private static final String TAG = "CommentMessageDaoImpl";

    /**
     * One CommentMessageDB per DAO instance, shared by all methods, including the transaction
     * calls.
     */
    private CommentMessageDB mDb;

    public CommentMessageDaoImpl() {
        mDb = new CommentMessageDB();
    }

    @Override
    public long[] insert(CommentMessage... t) {
        return mDb.insertComment(t);
    }

    @Override
    public List<CommentMessage> query(DatabaseOptionInfo... info) {
        // Only info[0] is used; an empty varargs call throws ArrayIndexOutOfBoundsException.
        return mDb.queryComment(info[0]);
    }

    @Override
    public void delete(DatabaseOptionInfo... info) {
        mDb.delete(info[0]);
    }

    @Override
    public void beginTransaction() {
        mDb.beginTransaction();
    }

    @Override
    public void endTransaction() {
        mDb.endTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        mDb.setTransactionSuccessful();
    }

    @Override
    public void update(CommentMessage... params) {
        // The generic update goes through the database's status update for each entity, so fields
        // other than status are presumably not written.
        mDb.updateCommentStatusById(params);
    }

    // status 0 marks an unread comment
    @Override
    public List<CommentMessage> getUnreadedCommentsByGroupID(Long groupid) {  
        ArrayList<String> args = new ArrayList<String>();
        DatabaseOptionInfo info = mDb.getEmptyInfo();
        String clause = "groupid = ? AND status = ? ";
        args.add(String.valueOf(groupid));
        args.add(String.valueOf(0));
        info.whereClause = clause;
        info.selectionArgs = args.toArray(new String[args.size()]); 
        // May be null if queryComment returns null; unlike the count methods, nothing here
        // replaces null.
        List<CommentMessage> cms = query(info);
        return cms;
       
    }

    @Override
    public int getUnreadCommentCountByGroupID(long groupid) {
        ArrayList<String> args = new ArrayList<String>();
        DatabaseOptionInfo info = mDb.getEmptyInfo();
        String clause = "groupid = ? AND status = ? ";
        args.add(String.valueOf(groupid));
        args.add(String.valueOf(0));
        info.whereClause = clause;
        info.selectionArgs = args.toArray(new String[args.size()]); 
        List<CommentMessage> cms = query(info);
        // Example: a group with 3 rows at status 0 and 2 rows at another status gives 3.
        return (cms != null ? cms.size() : 0);
    }

    @Override
    public void updateCommentStatusById(long commentid, int newStatus) {
        // Once a status other than 0 is stored, the row drops out of both unread counts.
        mDb.updateCommentStatusById(commentid, newStatus);
        
    }

    @Override
    public int getUnreadCommentCountByGroupID() {
        ArrayList<String> args = new ArrayList<String>();
        DatabaseOptionInfo info = mDb.getEmptyInfo();
        // No group filter, so this counts unread rows from every group.
        String clause = "status = ? ";
        args.add(String.valueOf(0));
        info.whereClause = clause;
        info.selectionArgs = args.toArray(new String[args.size()]); 
        List<CommentMessage> cms = query(info);
        return (cms != null ? cms.size() : 0);
        
    }

}

/*
 * Comment storage over one CommentDB. Plain CRUD, the praise and comment checks and hasMoreComment
 * forward to mDb. The query methods here assemble where clauses, placeholder arguments, order and
 * limit into a DatabaseOptionInfo and run them through this class's own query, which uses only the
 * first info. The timestamp filters are added only when the timestamp is positive, so 0 means "no
 * time bound".
 */
package com.lanratix.shouxinparent.dao.impl;

import com.lanratix.shouxinparent.circlemanager.Comment;
import com.lanratix.shouxinparent.dao.CommentDao;
import com.lanratix.shouxinparent.database.CommentDB;
import com.lanratix.shouxinparent.database.DatabaseOptionInfo;

import java.util.ArrayList;
import java.util.List;

public class CommentDaoImpl implements CommentDao {

    private static final String TAG = "CommentDaoImpl";

    private CommentDB mDb;

    public CommentDaoImpl() {
        mDb = new CommentDB();
    }

    @Override
    public long[] insert(Comment... t) {
        return mDb.insertComment(t);
    }

    @Override
    public void update(Comment... t) {
        mDb.updateCommentById(t);
    }

    @Override
    public List<Comment> query(DatabaseOptionInfo... info) {
        // Only info[0] is used. The builders below always pass exactly one info.
        return mDb.queryComment(info[0]);
    }

    @Override
    public void delete(DatabaseOptionInfo... info) {
        mDb.delete(info[0]);
    }

    @Override
    public List<Comment> getComments(Long groupid, Long topicid, int type) {

        DatabaseOptionInfo info = mDb.getEmptyInfo();
        // All three filters must match. The args array below supplies them in the same order as
        // the placeholders.
        info.whereClause = "groupid = ? AND topicid =? AND type =? ";
        info.selectionArgs = new String[]{String.valueOf(groupid), String.valueOf(topicid), String.valueOf(type)};
        return mDb.queryComment(info);
    }

    @Override
    public boolean hasMoreComment(Long groupid, long timestamp, int type) {
        return mDb.hasMoreComment(groupid, timestamp, type);
    }

    @Override
    public List<Comment> queryCommentByTime(Long groupid, Long topicid, long timestamp, int type, int limit) {
        // The arguments are collected in a list because their count depends on whether the time
        // filter applies.
        ArrayList<String> args = new ArrayList<String>();
        DatabaseOptionInfo info = mDb.getEmptyInfo();
        String clause = "groupid = ? AND topicid = ? AND type = ?";
        // The time clause and its argument are both keyed on timestamp > 0, so placeholders and
        // arguments stay equal in number.
        String time = (timestamp > 0) ? " AND timestamp < ? " : "";
        args.add(String.valueOf(groupid));
        args.add(String.valueOf(topicid));
        args.add(String.valueOf(type));
        if (timestamp > 0) {
            args.add(String.valueOf(timestamp));
        }
        // Example: groupid 5, topicid 9, type 1, timestamp 1500, limit 20 gives "groupid = ? AND
        // topicid = ? AND type = ? AND timestamp < ? " with args [5, 9, 1, 1500]. That returns up
        // to 20 comments older than 1500, newest first. With timestamp 0 it returns the newest 20.
        info.whereClause = clause + time;
        info.limit = String.valueOf(limit);
        info.selectionArgs = args.toArray(new String[args.size()]);
        // Descending order, together with the "<" cursor, lets the caller pass the oldest
        // timestamp it has seen to get the next older page.
        info.orderBy = "timestamp DESC ";
        return query(info);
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
    public boolean hasAlreadyPraised(Comment comment) {
        return mDb.hasAlreadyPraised(comment);
    }

    @Override
    public boolean hasAlreadyCommented(Comment comment) {
        return mDb.hasAlreadyCommented(comment);
    }

    @Override
    public int getNewCommentsByGroupID(long groupid, long timestamp) {
        ArrayList<String> args = new ArrayList<String>();
        DatabaseOptionInfo info = mDb.getEmptyInfo();
        String clause = "groupid = ? ";
        // Here the bound is ">", selecting comments newer than timestamp. A timestamp of 0 or less
        // counts every comment in the group.
        String time = (timestamp > 0) ? " AND timestamp > ? " : "";
        args.add(String.valueOf(groupid));
        if (timestamp > 0) {
            args.add(String.valueOf(timestamp));
        }
        info.whereClause = clause + time;
        info.selectionArgs = args.toArray(new String[args.size()]);
        // The count is taken by loading all matching rows and measuring the list. A null result
        // counts as 0.
        List<Comment> cms = query(info);
        return (cms != null ? cms.size() : 0);
    }

    @Override
    public List<Comment> getCommentsAfterTime(long groupid, long timestamp) {
        ArrayList<String> args = new ArrayList<String>();
        DatabaseOptionInfo info = mDb.getEmptyInfo();
        String clause = "groupid = ? ";
        // Same filter as getNewCommentsByGroupID, but it returns the rows themselves. The list
        // comes back as query gives it and may be null.
        String time = (timestamp > 0) ? " AND timestamp > ? " : "";
        args.add(String.valueOf(groupid));
        if (timestamp > 0) {
            args.add(String.valueOf(timestamp));
        }
        info.whereClause = clause + time;
        info.selectionArgs = args.toArray(new String[args.size()]);
        List<Comment> cms = query(info);
        return cms;
    }
}

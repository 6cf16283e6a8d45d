/*
 * Adapter from the CircleDao contract to one CircleDB. Each method forwards directly, and the
 * transaction calls act on the same CircleDB that the inserts use, which is what lets batch
 * inserts share a transaction.
 */
package com.lanratix.shouxinparent.dao.impl;

import com.lanratix.shouxinparent.circlemanager.Circle;
import com.lanratix.shouxinparent.dao.CircleDao;
import com.lanratix.shouxinparent.database.CircleDB;
import com.lanratix.shouxinparent.database.DatabaseOptionInfo;

import java.util.List;

public class CircleDaoImpl implements CircleDao {

    private static final String TAG = "messageDB";

    /**
     * Created once in the constructor and shared by every method of this instance.
     */
    private CircleDB mDb;

    public CircleDaoImpl() {
        mDb = new CircleDB();
    }

    @Override
    public long[] insert(Circle... t) {
        return mDb.insertCircle(t);
    }

    @Override
    public void update(Circle... t) {
        mDb.updateCircleById(t);
    }

    @Override
    public List<Circle> query(DatabaseOptionInfo... info) {
        // Only info[0] is used. An empty varargs call throws ArrayIndexOutOfBoundsException.
        return mDb.queryCircle(info[0]);
    }

    @Override
    public void delete(DatabaseOptionInfo... info) {
        // Applies only the first DatabaseOptionInfo.
        mDb.delete(info[0]);
    }

    @Override
    public List<Circle> getAllCircles() {
        return mDb.getAllCircles();
    }

    @Override
    public void deleteAllCircles() {
        // Removes all circles, with no filter.
        mDb.deleteAllCircle();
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

}

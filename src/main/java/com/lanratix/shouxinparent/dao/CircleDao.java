/*
 * Data access contract for Circle records. It adds a fetch-all call and a delete-all call, plus
 * transaction hooks, to the generic insert, update, query and delete calls.
 */
package com.lanratix.shouxinparent.dao;

import com.lanratix.shouxinparent.circlemanager.Circle;
import com.lanratix.shouxinparent.database.DatabaseOptionInfo;

import java.util.List;

public interface CircleDao extends DAO<Circle, DatabaseOptionInfo, DatabaseOptionInfo> {
    /**
     * CircleDaoImpl hands this straight to CircleDB.getAllCircles, so ordering and filtering are
     * whatever that method applies.
     */
    List<Circle> getAllCircles();

    /**
     * Clears the whole circle table rather than rows matched by a DatabaseOptionInfo.
     */
    void deleteAllCircles();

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

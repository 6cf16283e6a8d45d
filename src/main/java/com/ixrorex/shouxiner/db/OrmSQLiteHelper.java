/*
 * SQLiteOpenHelper that delegates schema creation and upgrades to a supplied IDbInitialize, and
 * converts cursor columns into Java values chosen by a target type.
 */
package com.ixrorex.shouxiner.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixrorex.common.Convert;

import java.util.Date;

public class OrmSQLiteHelper extends SQLiteOpenHelper {

    /**
     * Must be non-null: both lifecycle callbacks call it with no check.
     */
    private IDbInitialize mDbInit;
    public OrmSQLiteHelper(Context context, IDbInitialize dbInit, String name, SQLiteDatabase.CursorFactory factory,
                           int version) {
        super(context, name, factory, version);

        mDbInit = dbInit;
    }

    public void onCreate(SQLiteDatabase db) {
        mDbInit.onCreate(db);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        mDbInit.onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Picks the cursor getter from the declared type, treating primitives and their wrappers
     * alike. Booleans are read as ints where any non-zero is true, e.g. 2 gives true; Date is read
     * as a long and passed to Convert.unixTimestampToDate. Any other type, such as byte[], throws
     * a RuntimeException naming it.
     */
    public Object getColumnValue(Cursor rst, int index, Class<?> type) {
        if (type == String.class) { return rst.getString(index); }
        else if (type == boolean.class || type == Boolean.class) { return rst.getInt(index) != 0; }
        else if (type == short.class || type == Short.class) { return rst.getShort(index); }
        else if (type == int.class || type == Integer.class)  { return rst.getInt(index); }
        else if (type == long.class || type == Long.class) { return rst.getLong(index); }
        else if (type == float.class || type == Float.class) { return rst.getFloat(index); }
        else if (type == double.class || type == Double.class) { return rst.getDouble(index); }
        else if (type == Date.class) { return Convert.unixTimestampToDate(rst.getLong(index)); }
        else { throw new RuntimeException("不支持的类型："+type.getName()); }
    }
}

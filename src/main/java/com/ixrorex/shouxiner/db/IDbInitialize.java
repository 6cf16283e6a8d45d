/*
 * Create and upgrade callbacks that OrmSQLiteHelper forwards its lifecycle events to.
 */
package com.ixrorex.shouxiner.db;

import android.database.sqlite.SQLiteDatabase;

public interface IDbInitialize {
    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}

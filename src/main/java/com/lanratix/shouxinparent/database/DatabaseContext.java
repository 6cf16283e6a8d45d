/*
 * Keeps one process-wide pair of database handles: the account database opened through
 * DatabaseHelper and a separate geo database opened through GeoDatabaseHelper. Both open lazily on
 * first request. resetDatabase clears only the account flag, so the next getDatabase opens a new
 * DatabaseHelper whose file name comes from the current account's jid. DAO objects created earlier
 * keep the handle they captured.
 */
package com.lanratix.shouxinparent.database;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.lanratix.shouxinparent.App;

import java.util.concurrent.atomic.AtomicBoolean;

public class DatabaseContext  {
	
	private static final String TAG = "DatabaseContext";
	private static DatabaseContext databaseContext;
	private AtomicBoolean mInitFinished = new AtomicBoolean(false);
    private AtomicBoolean mGeoInitFinished = new AtomicBoolean(false);
    private SQLiteDatabase mDatabase;
    private SQLiteDatabase mGeoDatabase;

	private DatabaseContext() {
	}
	
	public synchronized void resetDatabase(){
		mInitFinished.set(false);
	}
	
	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public synchronized static DatabaseContext getInstance(){
		if(databaseContext == null){
			databaseContext = new DatabaseContext();
		}
		return databaseContext;
	}
	
	// Reopens the database for the current account, unless it is already open and no account is set.
	public synchronized void initDatabase() {
		if (mInitFinished.get() && TextUtils.isEmpty(App.getInstance().getAccountInfo().jid)) {
			if (TextUtils.isEmpty(App.getInstance().getAccountInfo().jid))
				Log.d(TAG, "jid is null");
			return ;
		}
		DatabaseHelper dbhelper = new DatabaseHelper(App.getInstance());
		mDatabase = dbhelper.getWritableDatabase();
		Log.d(TAG, "mDatabase name:" + mDatabase.getPath() );
		mInitFinished.set(true);
	}
	
	/**
	 * Reopens only after resetDatabase or before the first open; otherwise it returns the cached
	 * handle.
	 */
	public synchronized SQLiteDatabase getDatabase(){
		if (!mInitFinished.get()) {
			initDatabase();
		}
		return mDatabase;
	}
	
	/**
	 * Opened at most once and never reset, so an account change does not reopen it.
	 */
	public SQLiteDatabase getGeoDatabase(){
		if (!mGeoInitFinished.get()) {
			initGeoDatabase();
		}
		return mGeoDatabase;
	}
	
	private void initGeoDatabase(){
		if(!mGeoInitFinished.get()){
			GeoDatabaseHelper dbhelper = new GeoDatabaseHelper(App.getInstance());
			mGeoDatabase = dbhelper.getWritableDatabase();
			mGeoInitFinished.set(true);
		}
	}
}

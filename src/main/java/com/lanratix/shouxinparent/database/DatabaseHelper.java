/*
 * Opens the per-account SQLite file and builds or migrates its tables from SQL scripts kept as raw
 * resources. onCreate runs the schema script and onUpgrade runs the update script, each parsed by
 * the same line-joining loop inside one transaction.
 */
package com.lanratix.shouxinparent.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ixrorex.common.CoderHelper;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.util.JidHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "/data/data/com.lanratix.shouxinparent/shouxin_parent_";
    private static final int DATABASE_VERSION = 7;
	private Context ctx = null;

	public DatabaseHelper(Context context) {
		// The file name is the fixed path prefix, then GetPreJid of the account jid, then .db, so
		// different accounts resolve to different files.
		super(context, DATABASE_NAME + JidHelper.GetPreJid(App.getInstance().getAccountInfo().jid)+ ".db", null,  DATABASE_VERSION);
		ctx = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		BufferedReader bReader = null;
		try {
			InputStream is = ctx.getResources().openRawResource(R.raw.schema);
			bReader = new BufferedReader(new InputStreamReader(is));
			String line;
			String statment = "";
			db.beginTransaction();
			// Non-blank trimmed lines are joined with a space until the text ends in ";", and then
			// the statement runs; "CREATE TABLE t (" and "id INTEGER);" become " CREATE TABLE t (
			// id INTEGER);". A ";" followed by more text on the same line does not split.
			while ((line = bReader.readLine()) != null) {
				line = line.trim();
				if (line.length() != 0)
					statment += (" " + line);
				if (statment.endsWith(";")){
					statment = statment.replaceAll("\t", " ");
					db.execSQL(statment);
					statment = "";
				}
			}
			db.setTransactionSuccessful();			
		} catch (Exception e) {
			// Any failure is rethrown as SQLException. Because setTransactionSuccessful was
			// skipped, endTransaction rolls back every statement already run.
			throw new SQLException("create database failed...");
		} finally {
			CoderHelper.close(bReader);
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		Log.e("DatabaseHelper", "old version=" + oldVersion + " newVersion" + newVersion);
		// The whole update script runs for any older version, not just the previous one, so its
		// statements must work against every earlier schema.
		if(oldVersion < newVersion){
			BufferedReader bReader = null;
			try {
				InputStream is = ctx.getResources().openRawResource(R.raw.update_database);
				
				bReader = new BufferedReader(new InputStreamReader(is));
				String line;
				String statment = "";
				db.beginTransaction();
				while ((line = bReader.readLine()) != null) {
					line = line.trim();
					if (line.length() != 0)
						statment += (" " + line);
					if (statment.endsWith(";")){
						statment = statment.replaceAll("\t", " ");
						db.execSQL(statment);
						statment = "";
					}
				}
				db.setTransactionSuccessful();			
			} catch (Exception e) {
				throw new SQLException("update database " + db.getVersion() + " to " +  Integer.toString(newVersion) +" "+ " failed... ");
			} finally {
				CoderHelper.close(bReader);
				db.endTransaction();
			}
			
		}
	}
}

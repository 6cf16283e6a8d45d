/*
 * Creates the city database at a fixed file path, the first time it is opened, by running the SQL
 * statements held in a raw schema resource.
 */
package com.lanratix.shouxinparent.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixrorex.common.CoderHelper;
import com.lanratix.shouxinparent.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GeoDatabaseHelper extends SQLiteOpenHelper{

	private final static String DATABASE_NAME = "/data/data/com.lanratix.shouxinparent/databases/city.db";
	private final static int DATABASE_VERSION = 1;

	private Context ctx;

	public GeoDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.ctx = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		BufferedReader in = null;
		try {
			InputStream inSql = ctx.getResources().openRawResource(
					R.raw.cityschema);
			in = new BufferedReader(
					new InputStreamReader(inSql));
			String line = "";
			String sql = "";
			db.beginTransaction();
			// Lines are trimmed and joined with spaces until the text ends in ";", and then that
			// text is run. For example, "CREATE TABLE a (" and "id INTEGER);" become " CREATE
			// TABLE a ( id INTEGER);". Any text after the last ";" is never run.
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.length() != 0)
					sql += " " + line;
				if (sql.endsWith(";")) {
					sql = sql.replaceAll("\t", " ");
					db.execSQL(sql);
					sql = "";
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// Any failure is rethrown as this SQLException without the original cause. The
			// transaction was not marked successful, so endTransaction rolls back the statements
			// already run.
			throw new SQLException("create database failed...");
		} finally {
			CoderHelper.close(in);
			db.endTransaction();
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}

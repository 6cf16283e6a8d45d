package com.lanratix.shouxinparent.contact;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ContactDBHelper extends SQLiteOpenHelper {

	public ContactDBHelper(Context context) {
		super(context, ContactDBConfig.DB_NAME, null,
				ContactDBConfig.DB_VERSION);
		Log.d("contactDB", "open contactdb");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// contact_t.id and contact_way_t.id are INTEGER primary keys, so SQLite fills them in when
		// inserts omit them.
		db.execSQL("CREATE TABLE contact_t (id INTEGER primary key, ab_person_id INTEGER, update_time INTEGER, first_name TEXT, last_name TEXT, full_name TEXT, sync_time INTEGER, sync_mark INTEGER, header_photo_res_id INTEGER);");
		db.execSQL("CREATE TABLE contact_way_t (id INTEGER primary key, contact_id INTEGER, reg_type INTEGER, type INTEGER, name text, value text, version INTEGER , is_sync INTEGER , ab_person_id INTEGER);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the 0→0 case drops and recreates the tables. Any other version pair leaves the
		// schema untouched, so raising DB_VERSION changes no table.
		if (oldVersion == 0 && newVersion == 0) {
			db.execSQL("DROP TABLE IF EXISTS contact_t");
			db.execSQL("DROP TABLE IF EXISTS contact_way_t");

			onCreate(db);
		}
	}
}

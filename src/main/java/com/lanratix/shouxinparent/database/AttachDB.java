/*
 * Maps Attach objects to and from rows of the attach_t table on top of DatabaseOptionHelper.
 * Callers get a DatabaseOptionInfo naming the table from getEmptyInfo, fill in its where clause,
 * and pass it to query, delete or update. Each insert or update batch runs inside one helper
 * transaction.
 */
package com.lanratix.shouxinparent.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.lanratix.shouxinparent.circlemanager.Attach;

import java.util.ArrayList;
import java.util.List;

public class AttachDB extends DatabaseOptionHelper {
	private static final String TAG = AttachDB.class.getSimpleName();

	public static final String TABLE_NAME = "attach_t";
	public static final String ID = "id";
	public static final String GROUPID="groupid";
	public static final String TOPICID="topicid";
	public static final String TYPE="type";
	public static final String URL="url";
	public static final String TS="ts";

	public long[] insertAttach(Attach... Attachs) {
		Log.d(TAG, "begin insert Attach to database");
		// Null or empty input returns null rather than an empty array, so callers must check
		// before reading ids.
		if (Attachs == null || Attachs.length == 0) {
			return null;
		}
		DatabaseOptionInfo info = this.getEmptyInfo();
		long[] ids = new long[Attachs.length];
		try {
			this.beginTransaction();
			for (int i = 0; i < Attachs.length; i++) {
				Attach Attach = Attachs[i];
				ContentValues values = this.convertContentValue(Attach);

				long id = this.insert(info, values);
				// ids[i] holds the value insert returned for Attachs[i], so results stay in the
				// same order as the arguments.
				ids[i] = id;
			}
			// Reached only if every insert returned without throwing; endTransaction runs in
			// finally either way.
			this.setTransactionSuccessful();
		} finally {
			this.endTransaction();
		}
		return ids;
	}

	public List<Attach> queryAttach(DatabaseOptionInfo info) {
		ArrayList<Attach> Attachs = new ArrayList<Attach>();

		Cursor c = this.query(info);
		try {
			// An empty result still closes the cursor through finally before the empty list is
			// returned.
			if (c.getCount() <= 0) {
				return Attachs;
			}
			c.moveToFirst();
			while (!c.isAfterLast()) {
				Attach Attach = this.fromCursor(c);
				Attachs.add(Attach);
				c.moveToNext();
			}
		} finally {
			c.close();
		}
		return Attachs;
	}

	public void deleteAttach(DatabaseOptionInfo info) {
		delete(info);
	}

	/**
	 * The id column is never put, so inserts and updates never write it, although fromCursor does
	 * read it back.
	 */
	private ContentValues convertContentValue(Attach attach) {
		ContentValues cv = new ContentValues();
		cv.put(GROUPID, attach.getGroupid());
		cv.put(TOPICID, attach.getTopicid());
		cv.put(TS, attach.getTs());
		cv.put(TYPE, attach.getType());
		cv.put(URL, attach.getUrl());

		return cv;
	}

	private Attach fromCursor(Cursor c) {
		if (c == null || c.getCount() == 0) {
			return null;
		}
		Attach Attach = new Attach();
		Attach.setGroupid(getLong(c, GROUPID));
		Attach.setId(getLong(c, ID));
		Attach.setTopicid(getLong(c, TOPICID));
		Attach.setTs(getLong(c, TS));
		Attach.setType(getInt(c, TYPE));
		Attach.setUrl(getString(c, URL));
		
		return Attach;
	}
	@Override
	public DatabaseOptionInfo getEmptyInfo() {
		DatabaseOptionInfo info = new DatabaseOptionInfo();
		info.tableName=TABLE_NAME;
		return info;
	}
	public void updateAttachById(Attach... attachs) {
		if(attachs==null||attachs.length==0){
			return;
		}
		try {
			this.beginTransaction();
			for (Attach attach : attachs) {
				DatabaseOptionInfo info = this.getEmptyInfo();
				// Matches on all three keys; for groupid 5, topicid 7 and id 9 the arguments
				// become "5", "7", "9" in that order, which must follow the order of the
				// placeholders.
				info.whereClause = GROUPID + " = ?  AND "+TOPICID+" =? AND "+ID+" =? ";
				info.selectionArgs = new String[] { String.valueOf(attach.groupid),String.valueOf(attach.topicid),String.valueOf(attach.getId()) };
				ContentValues values = this.convertContentValue(attach);
				this.update(info, values);
			}
			this.setTransactionSuccessful();
		} finally {
			this.endTransaction();
		}
	}
}

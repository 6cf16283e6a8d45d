/*
 * Stores and reads message objects in the group_message_t table. Whole-object writes go through
 * convertContentValue and reads go through fromCursor, using the inherited insert, update and
 * query helpers; batch inserts and batch updates each run in one transaction. Single-column
 * changes by id go through execSqlUpdateById, which builds an UPDATE statement with bound
 * arguments. The two count methods build raw SELECT statements against the same table.
 */
package com.lanratix.shouxinparent.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;
import android.util.Pair;

import com.lanratix.shouxinparent.httpmsg.data.AlravanMsg;
import com.lanratix.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupMessageDB extends DatabaseOptionHelper{

	public static final String TABLE_NAME = "group_message_t";
	// identify
	public static final String ID = "id";
	public static final String JID = "jid";
	public static final String UNAME = "uname";
	public static final String BELONG = "belong";
	public static final String MSG_TYPE = "msgType";
	public static final String MSG_SERVER_ID = "msgServerID";
	// info
	public static final String ORIGINAL_TIME = "originalTime";
	public static final String CREATE_TIME = "createTime";
	public static final String STATUS = "status";
	public static final String IS_READED = "isReaded";
	public static final String FLAG = "flag";
	public static final String MSG_TEXT = "msgText";
	public static final String CONTENTTYPE = "contentType";
	public static final String JSON_TEXT = "jsonText";
	public static final String LOCAL_FILE_PATH = "localFilePath";
	public static final String SYS_TAG = "sysTag";

	private static final String TAG = GroupMessageDB.class.getSimpleName();

	/***************************************** do insert data operate ******************************************************************************/

	public long[] insertMsg(AlravanMsg... msgs) {
		Log.d(TAG, "begin insermsg to database");
		// Returns null for null or empty input. Otherwise ids[i] is the row id that the insert
		// helper returned for msgs[i], and the batch is committed only if no insert throws.
		long[] ids = null;
		if (msgs == null || msgs.length == 0)
			return ids;

		DatabaseOptionInfo info = getEmptyInfo();
		ids = new long[msgs.length];
		try {
			beginTransaction();
			for (int i = 0; i < msgs.length; i++) {
				ContentValues values = convertContentValue(msgs[i]);
				long row = insert(info, values);
				ids[i] = row;
			}
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
		return ids;
	}

	/***************************************** do query data operate ******************************************************************************/
	public List<AlravanMsg> queryMessage(DatabaseOptionInfo info) {
		ArrayList<AlravanMsg> msgs = new ArrayList<AlravanMsg>();
		Cursor c = query(info);
		try {
			if (c.getCount() <= 0)
				return msgs;
			c.moveToFirst();
			while (!c.isAfterLast()) {
				AlravanMsg fm = fromCursor(c);
				// Adding at index 0 reverses the cursor order, so rows read as A, B, C are
				// returned as C, B, A. An empty result gives an empty list, never null.
				msgs.add(0, fm);
				c.moveToNext();
			}
		} finally {
			c.close();
		}
		return msgs;
	}

	/***************************************** do delete data operate ******************************************************************************/
	public void deleteMessage(DatabaseOptionInfo info) {
		delete(info);
	}

	/***************************************** do update data operate ******************************************************************************/
	public void updateMessageById(AlravanMsg... msgs) {
		if (msgs == null || msgs.length == 0)
			return;
		try {
			beginTransaction();

			for (AlravanMsg msg : msgs) {
				DatabaseOptionInfo info = getEmptyInfo();
				info.whereClause = ID + " = ? ";
				// Rows are matched on the object's message id. convertContentValue never writes
				// the id, so the id column itself stays unchanged.
				info.selectionArgs = new String[] { String.valueOf(msg.getMsgID()) };
				ContentValues values = convertContentValue(msg);
				update(info, values);
			}
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
	}

	/***************************************** support tool method and class ******************************************************************************/
	private ContentValues convertContentValue(AlravanMsg msg) {
		// Every field except the id is written, so an update overwrites all of these columns with
		// whatever the object currently holds.
		ContentValues cv = new ContentValues();

		cv.put(MSG_TYPE, msg.getMsgType());
		cv.put(MSG_SERVER_ID, msg.getMsgServerID());
		cv.put(JID, msg.getJid());
		cv.put(BELONG, msg.getBelong());
		cv.put(UNAME, msg.getUname());

		cv.put(FLAG, msg.getFlag());
		cv.put(STATUS, msg.getStatus());
		cv.put(IS_READED, msg.getIsReaded());
		cv.put(MSG_TEXT, msg.getMsgText());
		cv.put(JSON_TEXT, msg.getJsonText());
		cv.put(LOCAL_FILE_PATH, msg.getLocalFilePath());
		cv.put(CONTENTTYPE, msg.getContentType());
		cv.put(CREATE_TIME, msg.getCreateTime());
		cv.put(ORIGINAL_TIME, msg.getOriginalTime());
		cv.put(SYS_TAG, msg.getSysTag());

		return cv;
	}

	@Override
	public DatabaseOptionInfo getEmptyInfo() {
		DatabaseOptionInfo info = new DatabaseOptionInfo();
		info.tableName = TABLE_NAME;
		return info;
	}

	private AlravanMsg fromCursor(Cursor c) {
		AlravanMsg msg = null;
		// Returns null only for a null or empty cursor. Otherwise it reads the row the caller has
		// already positioned the cursor on.
		if (c == null || c.getCount() == 0)
			return msg;
		msg = new AlravanMsg();

		msg.setMsgID(getLong(c, ID));
		msg.setBelong(getString(c, BELONG));
		msg.setContentType(getInt(c, CONTENTTYPE));
		msg.setCreateTime(getLong(c, CREATE_TIME));
		msg.setFlag(getInt(c, FLAG));
		msg.setIsReaded(getInt(c, IS_READED));
		msg.setJid(getString(c, JID));
		msg.setJsonText(getString(c, JSON_TEXT));
		msg.setLocalFilePath(getString(c, LOCAL_FILE_PATH));
		msg.setMsgServerID(getLong(c, MSG_SERVER_ID));
		msg.setMsgText(getString(c, MSG_TEXT));
		msg.setMsgType(getInt(c, MSG_TYPE));
		msg.setOriginalTime(getLong(c, ORIGINAL_TIME));
		msg.setStatus(getInt(c, STATUS));
		msg.setSysTag(getString(c, SYS_TAG));
		msg.setUname(getString(c, UNAME));

		return msg;
	}

	public void updateStatusById(long id, int newStatus) {
		Map<String, String> values = new HashMap<String, String>();
		// The status is stored as its decimal text, for example 3 becomes "3", and is bound as the
		// argument for the status column.
		values.put(STATUS, String.valueOf(newStatus));

		execSqlUpdateById(id, values);
	}

	public void updateAttachmentUrl(long id, String url) {
		Map<String, String> values = new HashMap<String, String>();
		values.put(LOCAL_FILE_PATH, url);

		execSqlUpdateById(id, values);
	}

	public void updateMessageReadStatus(long id, int readStaus) {
		Map<String, String> values = new HashMap<String, String>();
		values.put(IS_READED, String.valueOf(readStaus));

		execSqlUpdateById(id, values);
	}

	public void updateMessageReadStatus(String uname, int readStaus) {

		try {
			beginTransaction();
			DatabaseOptionInfo info = getEmptyInfo();
			info.whereClause = UNAME + " = ? ";
			// String.valueOf turns a null uname into the text "null", so a null argument matches
			// only rows whose uname is that literal text.
			info.selectionArgs = new String[] { String.valueOf(uname) };

			ContentValues values = new ContentValues();
			values.put(IS_READED, readStaus);
			// Every row with this uname gets the new read flag. The number of changed rows is only
			// logged, and the transaction is committed either way.
			int count = update(info, values);
			if (count > 0) {
				// 表示更新成功
				Log.e("fffffffffffffffffffffffffffffff", "ddddddddddddddddddddddddd");
			} else {
				// 更新失败
				Log.e("xxxxxxxxxxxxxxxxxxxxxxxxxxx", "ssssssssssssssssssssssssssssss");
			}
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
	}

	// whether any message was created before the given time
	public boolean hasMoreMessage(long timestamp) {
		Map<String, Pair<String, String>> values = new HashMap<String, Pair<String, String>>();
		// With a timestamp of 1000, this counts rows whose createTime is below 1000 and returns
		// true if there is at least one.
		Pair<String, String> p = new Pair<String, String>(" < ",
				String.valueOf(timestamp));
		values.put(CREATE_TIME, p);

		return execSqlCount(values) > 0;
	}

	public long getUnreadMessageCount() {
		// Counts unread rows by selecting all of them and taking the cursor's row count, rather
		// than using COUNT in SQL.
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT * FROM ").append(TABLE_NAME)
				.append(" WHERE ").append(IS_READED).append(" = ")
				.append(String.valueOf(AlravanMsg.UNREADED));

		String sqlStr = sql.toString();
		Log.d(TAG, "get count exec sql : " + sqlStr);
		Cursor c = mDatabase.rawQuery(sqlStr, null);
		int count;
		try {
			count = c.getCount();
		} finally {
			c.close();
		}
		Log.d(TAG, "get unread msg count: " + count);
		return count;
	}

	private int execSqlCount(Map<String, Pair<String, String>> values) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT COUNT(").append(ID).append(") FROM ");
		sql.append(TABLE_NAME);

		// The WHERE keyword is added only when there is at least one condition. With an empty map,
		// the statement counts every row.
		if (values.size() > 0) {
			sql.append(" WHERE ");
		}

		int i = 0;
		String[] bindArgs = new String[values.size()];
		for (String col : values.keySet()) {
			Pair<String, String> p = values.get(col);
			String sign = p.first;
			String arg = p.second;
			// Each condition is a column, an operator and a placeholder, joined by " and ", for
			// example "createTime  <  ? ". The value goes into bindArgs at the same index, so
			// placeholders and arguments line up.
			sql.append(col + " " + sign + " ? ");
			sql.append((i < values.size() - 1 ? " and " : ""));

			bindArgs[i++] = arg;
		}

		String sqlStr = sql.toString();
		LogUtil.d(TAG, "get count exec sql : " + sqlStr);

		Cursor c = mDatabase.rawQuery(sqlStr, bindArgs);

		int count = 0;
		try {
			if (c != null) {
				// A COUNT query yields one row, so the loop leaves count at that row's value. If
				// there is no row, count stays 0.
				while (c.moveToNext()) {
					count = c.getInt(0);
				}
			}
		} finally {
			c.close();
		}

		return count;
	}

	private void execSqlUpdateById(long id, Map<String, String> values) {
		// A null or empty map returns without touching the database.
		if (values == null || values.size() == 0)
			return;

		StringBuilder sql = new StringBuilder();
		sql.append(" UPDATE ");
		sql.append(TABLE_NAME);
		sql.append(" SET ");

		// There is one slot for each column value, plus a last slot for the id, which binds to the
		// placeholder in the WHERE clause. Each caller in this class passes a single column, which
		// gives for example " UPDATE group_message_t SET status = ? WHERE id = ? ".
		Object[] bindArgs = new Object[values.size() + 1];
		int i = 0;
		for (String key : values.keySet()) {
			sql.append(key + " = ?");
			sql.append((i > 0 ? "," : ""));
			bindArgs[i++] = values.get(key);
		}
		sql.append(" WHERE ");
		sql.append(ID + " = ? ");
		bindArgs[bindArgs.length - 1] = id;

		String sqlStr = sql.toString();
		LogUtil.d(TAG, "update exec sql : " + sqlStr);
		// Runs outside any transaction begun here and returns nothing, so the caller cannot tell
		// how many rows changed.
		mDatabase.execSQL(sqlStr, bindArgs);
	}

}

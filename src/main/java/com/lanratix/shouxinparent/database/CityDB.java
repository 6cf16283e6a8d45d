/*
 * Stores CityInfo records in city_t through GeoDatabaseOptionHelper, a different base helper from
 * the other tables here. Two insert overloads take an array or a List and run the same batch
 * insert in one transaction. Queries rebuild a CityInfo from each cursor row.
 */
package com.lanratix.shouxinparent.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.lanratix.shouxinparent.data.CityInfo;

import java.util.ArrayList;
import java.util.List;

public class CityDB extends GeoDatabaseOptionHelper {
	private static final String TAG = "CityDB";
	
	public static final String TABLE_NAME = "city_t";
	
	public static final String PROVINCE_CODE = "pcode";
	public static final String NAME = "name";
	public static final String CODE = "code";
	
	
	public long[] insertCities(CityInfo... infos) {
		Log.d(TAG, "begin insert city info to database");
		if (infos == null || infos.length == 0) {
			return null;
		}
		DatabaseOptionInfo info = this.getEmptyInfo();
		long[] ids = new long[infos.length];
		try {
			this.beginTransaction();
			for (int i = 0; i < infos.length; i++) {
				CityInfo avatar = infos[i];
				ContentValues values = this.convertContentValue(avatar);
				
				long id = this.insert(info, values);
				ids[i] = id;
			}
			this.setTransactionSuccessful();
		} finally {
			this.endTransaction();
		}
		return ids;
	}

	/**
	 * Same as the array overload; a null or empty list returns null, and index advances once per
	 * element so ids follow the list's iteration order.
	 */
	public long[] insertCities(List<CityInfo> list) {
		Log.d(TAG, "begin insert city info to database");
		if (list == null || list.size() == 0) {
			return null;
		}
		DatabaseOptionInfo info = this.getEmptyInfo();
		long[] ids = new long[list.size()];
		int index = 0;
		try {
			this.beginTransaction();
			for (CityInfo avatar : list) {
				ContentValues values = this.convertContentValue(avatar);
				
				long id = this.insert(info, values);
				ids[index++] = id;
			}
			this.setTransactionSuccessful();
		} finally {
			this.endTransaction();
		}
		return ids;
	}
	
	public List<CityInfo> queryCities(DatabaseOptionInfo info) {
		List<CityInfo> infos = new ArrayList<CityInfo>();

		Cursor c = this.query(info);
		try {
			if (c.getCount() <= 0) {
				return infos;
			}
			c.moveToFirst();
			while (!c.isAfterLast()) {
				CityInfo city = this.fromCursor(c);
				// Prepending reverses the cursor order, so the last row read comes first in the
				// returned list.
				infos.add(0, city);
				c.moveToNext();
			}
		} finally {
			c.close();
		}
		return infos;
	}
	
	public void deleteCity(DatabaseOptionInfo info) {
		delete(info);
	}
	
	/**
	 * Only the province code, name and code are written; this class declares no id column.
	 */
	private ContentValues convertContentValue(CityInfo info) {
		ContentValues cv = new ContentValues();
		cv.put(PROVINCE_CODE, info.getProvinceCode());
		cv.put(NAME, info.getName());
		cv.put(CODE, info.getCode());
		
		return cv;
	}
	
	private CityInfo fromCursor(Cursor c) {
		if (c == null || c.getCount() == 0) {
			return null;
		}
		CityInfo info = new CityInfo();
		// Both codes come back through getInt, while the name comes back as a string.
		info.setProvinceCode(getInt(c, PROVINCE_CODE));
		info.setName(getString(c, NAME));
		info.setCode(getInt(c, CODE));
		
		return info;
	}

	/**
	 * Each call returns a fresh info naming city_t, so a where clause a caller set on one info
	 * never carries into the next call.
	 */
	public DatabaseOptionInfo getEmptyInfo() {
		DatabaseOptionInfo info = new DatabaseOptionInfo();
		info.tableName = TABLE_NAME;
		return info;
	}	
}

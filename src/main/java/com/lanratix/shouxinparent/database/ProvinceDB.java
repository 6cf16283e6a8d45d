/*
 * Stores province name and code pairs in province_t using operations inherited from
 * GeoDatabaseOptionHelper. Each of the two insert overloads writes its batch in one transaction.
 * The varargs form lets an exception escape after the rollback, while the list form catches it,
 * prints it and returns null. Reads map each row back through fromCursor and return the rows in
 * reverse cursor order.
 */
package com.lanratix.shouxinparent.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.lanratix.shouxinparent.data.ProvinceInfo;

import java.util.ArrayList;
import java.util.List;

public class ProvinceDB extends GeoDatabaseOptionHelper{
    public static final String TABLE_NAME = "province_t";
    private static final String TAG = ProvinceDB.class.getSimpleName();

    public static final String NAME = "name";
    public static final String CODE = "code";
    
    
    
    public long[] insertInfos(ProvinceInfo... infos) {
        Log.d(TAG, "begin inser province info to database");
        
        long result[] = null;
        
        // A null or empty input returns null, not an empty array.
        if (infos == null || infos.length == 0) {
            return null;
        }
        
        DatabaseOptionInfo info = getEmptyInfo();
        result = new long[infos.length];
        try {
            // An exception here skips setTransactionSuccessful, so endTransaction rolls back the
            // whole batch before the exception propagates.
            beginTransaction();
            for (int i=0; i<infos.length; i++) {
            	ProvinceInfo pInfo = infos[i];
                ContentValues value = convertContentValue(pInfo);
                result[i] = insert(info, value);
            }
            setTransactionSuccessful();
            
        } finally {
            endTransaction();
        }
        
        return result;
    }

	public long[] insertInfos(List<ProvinceInfo> infos) {
        Log.d(TAG, "begin inser province info to database");
        
        long result[] = null;
        
        if (infos == null || infos.size() == 0) {
            return null;
        }
        
        DatabaseOptionInfo info = getEmptyInfo();
        result = new long[infos.size()];
        try {
            beginTransaction();
            int i = 0;
            for (ProvinceInfo pInfo : infos) {
                ContentValues value = convertContentValue(pInfo);
                result[i++] = insert(info, value);
            }
            setTransactionSuccessful();
            
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            endTransaction();
        }
        
        return result;
	}

	public List<ProvinceInfo> queryInfos(DatabaseOptionInfo info) {
		List<ProvinceInfo> list = new ArrayList<ProvinceInfo>();
		
		Cursor cursor = query(info);
        try {
            if (cursor.getCount() <= 0) {
                return list;
            }
            
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            	ProvinceInfo pInfo = fromCursor(cursor);
                // Adding at index 0 reverses the cursor order, as in the message table.
                list.add(0, pInfo);
            }
        } finally {
            cursor.close();
        }
        return list;
	}
	
	/**
	 * 根据查询条件，删除记录
	 * @param info 查询条件
	 */
	public void deleteProvince(DatabaseOptionInfo info) {
		delete(info);
	}

	/**
	 * Only the table name is set; callers add conditions before query or delete.
	 */
	public DatabaseOptionInfo getEmptyInfo() {
		DatabaseOptionInfo info = new DatabaseOptionInfo();
        info.tableName = TABLE_NAME;
        
        return info;
	}

	private ContentValues convertContentValue(ProvinceInfo info) {
        ContentValues value = new ContentValues();
        value.put(NAME, info.getName());
        value.put(CODE, info.getCode());
        
        return value;
	}

	private ProvinceInfo fromCursor(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            return null;
        }
        
        ProvinceInfo pInfo = new ProvinceInfo();
        pInfo.setName(getString(cursor, NAME));
        // The code is read as an int, so stored codes must fit that range.
        pInfo.setCode(getInt(cursor, CODE));
        
        return pInfo;
	}
	

}

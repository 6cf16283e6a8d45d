package com.lanratix.shouxinparent.contact;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes contact_t. Every Contact it builds also loads its phone entries through
 * ContactWayDB.
 */
public class ContactDB {
	
	private static final String TAG = "ContactDB";
	
	private SQLiteDatabase db;
	private ContactWayDB contactwayDb;
	
	public ContactDB(SQLiteDatabase db){
		this.db = db;
		contactwayDb = new ContactWayDB(db);

	}
	
	/**
	 * The argument is matched against ab_person_id, not the id column. When several rows match,
	 * only the first is returned.
	 */
	public Contact getContactById(Long id) {
		Contact contact = null;
		String where="ab_person_id = ?";
		String[] whereValue ={Long.toString(id)}; 
		Cursor cursor = db.query("contact_t", null, where, whereValue, null,null, null);
		
		try {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				contact = fromCursor(cursor);
			}
		} finally {
			cursor.close();
		}
		
		return contact;

	}

	/**
	 * 插入通讯录
	 */
	public long insert(Contact contact) {
		ContentValues cv = contact2cv(contact);
		long row=db.insert("contact_t", null, cv);
		return row;
	}

	/**
	 * The id column is not set, so on insert SQLite assigns it as the INTEGER primary key.
	 */
	private ContentValues contact2cv(Contact contact) {
		ContentValues cv = new ContentValues();
		cv.put("ab_person_id", contact.getAbPersonID());
		cv.put("update_time", contact.getUpdateTime());
		cv.put("first_name", contact.getFirstName());
		cv.put("last_name", contact.getLastName());
		cv.put("full_name", contact.getFullName());
		cv.put("sync_time", contact.getSyncTime());
		cv.put("sync_mark", contact.getSyncMark());
		cv.put("header_photo_res_id", contact.getHeaderPhotoResID());
		
		return cv;
	}

	public int delete(Long id) {
		String where ="id = ?";
		String[] whereValue = {Long.toString(id)};
		
		int i = db.delete("contact_t", where, whereValue);
		return i;
	}

	/**
	 * Keys on the local id column, so the contact's contactID must already be set from a database
	 * read.
	 */
	public int update(Contact contact) {
		String where ="id = ?";
		String[] whereValue = {Long.toString(contact.getContactID())};
		
		ContentValues cv = contact2cv(contact);
		
		int i = db.update("contact_t", cv, where, whereValue);
		return i;

	}
	
	/**
	 * Counts rows by ab_person_id.
	 */
	public boolean isExist(long countactId) {
		boolean flag;
		int count = 0;
		String sql = "select count(ab_person_id) from contact_t where ab_person_id = ? ";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(countactId) });
		try{
			if (c != null) {
				while (c.moveToNext()) {
					count = c.getInt(0);
				}
			}
		}finally{
			c.close();
		}
		flag = count > 0 ? true : false;
		return flag;
	}
	
	public List<Contact> getAllContacts() {
		List<Contact> contacts = new ArrayList<Contact>();
		Cursor cursor = db.query("contact_t", null, null, null, null,
				null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Contact c = fromCursor(cursor);
				contacts.add(c);
				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return contacts;
	}
	
	/**
	 * Returns null for an empty cursor. Phone entries are loaded by ab_person_id.
	 */
	private Contact fromCursor(Cursor cursor) {
		Contact contact;
		if (cursor != null && cursor.getCount() > 0) {
			contact = new Contact();
			contact.setContactID(cursor.getLong(cursor.getColumnIndex("id")));

			contact.setAbPersonID(cursor.getLong(cursor
					.getColumnIndex("ab_person_id")));
			contact.setUpdateTime(cursor.getLong(cursor
					.getColumnIndex("update_time")));
			contact.setFirstName(cursor.getString(cursor
					.getColumnIndex("first_name")));
			contact.setLastName(cursor.getString(cursor
					.getColumnIndex("last_name")));
			contact.setFullName(cursor.getString(cursor
					.getColumnIndex("full_name")));
			contact.setSyncTime(cursor.getLong(cursor
					.getColumnIndex("sync_time")));
			contact.setSyncMark(cursor.getInt(cursor
					.getColumnIndex("sync_mark")));
			contact.setHeaderPhotoResID(cursor.getLong(cursor
					.getColumnIndex("header_photo_res_id")));
			contact.setContactWayList(contactwayDb
					.getContactWayByContactId(cursor.getLong(cursor
							.getColumnIndex("ab_person_id"))));
		} else {
			contact = null;
		}
		return contact;
	}
	
}

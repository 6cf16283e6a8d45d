package com.lanratix.shouxinparent.contact;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Reads system contacts into two static in-memory indexes and writes them into the local contact
 * database.
 */
public class ContactBusinessService {

	/**
	 * getIdByPhoneNumber adds this to the local contact ID, so contactID 5 gives 2005. A result of
	 * 0 means no contact matched.
	 */
	public final static int MAGIC_NUM = 2000;

	private static final String normolFullName = App.getInstance().getString(
			R.string.server_contact_no_fullname);
	/**
	 * Static, so all instances share them. mContactIndex is keyed by system contact ID and
	 * mWayIndex by phone data row ID. Nothing in this class removes entries.
	 */
	private static final HashMap<Long, Contact> mContactIndex = new HashMap<Long, Contact>();
	private static final HashMap<Long, ContactWay> mWayIndex = new HashMap<Long, ContactWay>();

	private Context mContext;
	private SQLiteDatabase fanxerdb;
	private ContactWayDB wayDb;
	private ContactDB contactDb;
	private ReadWriteLock mLock;

	public ContactBusinessService() {
		mContext = App.getInstance().getApplicationContext();
		fanxerdb = App.getInstance().getContactDb();
		wayDb = new ContactWayDB(fanxerdb);
		contactDb = new ContactDB(fanxerdb);
		// Fair lock: waiting readers and writers get it in arrival order.
		mLock = new ReentrantReadWriteLock(true);
	}

	/**
	 * Keeps only contacts with at least one phone row. Names, photos and numbers are filled in
	 * afterwards on the indexed objects.
	 */
	public List<Contact> scanContactsByPhone() {
		List<Contact> contacts = new ArrayList<Contact>();
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		String[] projection = new String[] { ContactsContract.Contacts._ID,
				ContactsContract.Contacts.DISPLAY_NAME, };

		String selection = "";
		String[] selectionArgs = null;
		String sortOrder = ContactsContract.Contacts.DISPLAY_NAME
				+ " COLLATE LOCALIZED ASC";

		Cursor cursor = mContext.getContentResolver().query(uri, projection,
				selection, selectionArgs, sortOrder);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						Contact c = new Contact();
						long id = cursor.getLong(cursor
								.getColumnIndex(ContactsContract.Contacts._ID));
						// Runs one provider query for each contact in the cursor.
						boolean hasPhoneNum = hasPhoneNumber(id);
						if (hasPhoneNum) {
							c.setAbPersonID(id);
							putContactMapping(c);
							contacts.add(mContactIndex.get(id));
						}
						cursor.moveToNext();
					}
				}
			} finally{
				cursor.close();
			}
			// Must run after the indexing loop, because these passes only fill contacts already in
			// mContactIndex. A null cursor skips them and returns an empty list.
			assignPhoneNumber();
			assignAtatar();
			assignStructName();
		}
		return contacts;
	}

	public Map<Long, Contact> getContactsByLocalDB() {
		List<Contact> contacts = getLocalContacts();
		HashMap<Long, Contact> map = new HashMap<Long, Contact>();
		for (Contact c : contacts) {
			map.put(c.getAbPersonID(), c);
		}
		return map;
	}

	/**
	 * The live static map, not a copy.
	 */
	public Map<Long, Contact> getContactsByMemory() {
		return mContactIndex;
	}

	/**
	 * The first Contact stored for an ID stays, so a rescan fills the same objects again.
	 */
	private void putContactMapping(Contact c) {
		long id = c.getAbPersonID();
		if (!mContactIndex.containsKey(id)) {
			mContactIndex.put(id, c);
		}
	}

	/**
	 * An empty display name becomes the placeholder string resource. Sync and update times are
	 * both set to now.
	 */
	private void assignStructName() {
		Uri uri = ContactsContract.Data.CONTENT_URI;
		String[] projection = new String[] {
				ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID,
				// 显示名
				ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
				// 姓
				ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
				// 名
				ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, };

		String selecton = ContactsContract.Data.MIMETYPE + "='"
				+ ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'";

		Cursor cursor = mContext.getContentResolver().query(uri, projection,
				selecton, null, null);
		if (cursor == null || !cursor.moveToFirst()) {
			return;
		}

		try {
			while (!cursor.isAfterLast()) {
				Long id = cursor
						.getLong(cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID));
				Contact contact = mContactIndex.get(id);
				if (contact != null) {
					String name = cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
					if (TextUtils.isEmpty(name)) {
						contact.setFullName(normolFullName);
					} else {
						contact.setFullName(name);
					}
					contact.setFirstName(cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)));
					contact.setLastName(cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)));
					contact.setSyncTime(new Date().getTime());
					contact.setUpdateTime(new Date().getTime());
				}
				cursor.moveToNext();
			}
		} finally{
			cursor.close();
		}
	}

	private void assignAtatar() {
		Uri uri = ContactsContract.Data.CONTENT_URI;
		String[] projection = new String[] {
				ContactsContract.CommonDataKinds.Photo.CONTACT_ID,
				ContactsContract.CommonDataKinds.Photo.PHOTO_ID,
				ContactsContract.CommonDataKinds.Photo.CONTACT_STATUS_LABEL, };
		String selecton = ContactsContract.Data.MIMETYPE + "='"
				+ ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'";
		Cursor cursor = mContext.getContentResolver().query(uri, projection,
				selecton, null, null);
		if (cursor == null || !cursor.moveToFirst()) {
			return;
		}

		try {
			while (!cursor.isAfterLast()) {
				Long id = cursor
						.getLong(cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Photo.CONTACT_ID));
				Contact contact = mContactIndex.get(id);
				if (contact != null) {
					int photoid = cursor
							.getInt(cursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO_ID));
					contact.setHeaderPhotoResID(photoid);
				}
				cursor.moveToNext();
			}
		} finally{
			cursor.close();
		}
	}

	/**
	 * Reads every phone row on the device and skips rows whose contact is not indexed. Dashes and
	 * spaces are stripped, so "+1 555-0100" is stored as "+15550100".
	 */
	private void assignPhoneNumber() {
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String[] projection = new String[] {
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone._ID,
				// 手机号
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				// 手机号类型
				ContactsContract.CommonDataKinds.Phone.TYPE,
				// 标签
				ContactsContract.CommonDataKinds.Phone.LABEL,

				ContactsContract.CommonDataKinds.Phone.DATA_VERSION, };

		Cursor cursor = mContext.getContentResolver().query(uri, projection,
				null, null, null);
		if (cursor == null || !cursor.moveToFirst()) {
			return;
		}

		try {
			while (!cursor.isAfterLast()) {
				Long id = cursor
						.getLong(cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
				Contact c = mContactIndex.get(id);
				if (c != null) {
					ContactWay contactWay = new ContactWay();
					int type = cursor
							.getInt(cursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
					contactWay.setType(type);
					contactWay.setContactID(id);
					contactWay
							.setAbPersonID(cursor
									.getLong(cursor
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID)));

					String number = cursor
							.getString(
									cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
									.replace("-", "").replace(" ", "");
					contactWay.setValue(number);
					contactWay
							.setName(cursor
									.getString(cursor
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL)));
					contactWay.setValueVerson(cursor
							.getInt(cursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA_VERSION)));

					// A row already indexed with an equal stripped value is skipped. A changed
					// value replaces the older entry, both in the contact's list and in mWayIndex.
					boolean same = isSameWay(contactWay);
					if (!same) {
						tryRemoveSameWay(c, contactWay);
						c.getContactWayList().add(contactWay);
						mWayIndex.put(contactWay.getAbPersonID(), contactWay);
					}
				}
				cursor.moveToNext();
			}
		} finally{
			cursor.close();
		}
	}

	/**
	 * Matches by phone data row ID, not by number.
	 */
	private void tryRemoveSameWay(Contact c, ContactWay contactWay) {
		List<ContactWay> ways = c.getContactWayList();
		Iterator<ContactWay> iter = ways.iterator();
		while (iter.hasNext()) {
			ContactWay way = iter.next();
			if (way.getAbPersonID() == contactWay.getAbPersonID()) {
				iter.remove();
			}
		}
	}

	/**
	 * True only when the same data row ID is indexed with an equal value.
	 */
	public boolean isSameWay(ContactWay way) {
		boolean isSame = false;
		if (mWayIndex.containsKey(way.getAbPersonID())) {
			ContactWay oldWay = mWayIndex.get(way.getAbPersonID());
			isSame = oldWay.getValue().equals(way.getValue());
		}
		return isSame;
	}

	private boolean hasPhoneNumber(long contactId) {
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String[] projection = new String[] {
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.TYPE,
				ContactsContract.CommonDataKinds.Phone.LABEL, };
		// The ID is appended straight into the selection; the answer is whether any phone row
		// exists for it.
		String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID
				+ " = " + contactId;
		Cursor cursor = mContext.getContentResolver().query(uri, projection,
				selection, null, null);
		boolean hasPhone;
		try {
			int count = cursor.getCount();
			if (count > 0) {
				hasPhone = true;
			} else {
				hasPhone = false;
			}
		} finally {
			cursor.close();
		}
		return hasPhone;
	}

	/**
	 * The write lock is taken before the transaction starts, and both are released in finally. An
	 * exception is logged and swallowed; because setTransactionSuccessful is skipped, the
	 * transaction rolls back.
	 */
	public void insertOrUpadateContact(Contact contact) {
		if (null == contact) {
			return;
		}
		try {
			mLock.writeLock().lock();
			fanxerdb.beginTransaction();
			boolean isExtist = contactIsExists(contact.getAbPersonID());
			if (isExtist) {
				contactDb.update(contact);
				insertOrUpdateContactWay(contact.getContactWayList());
			} else {
				insertContact(contact);
			}
			fanxerdb.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("contactDB", "数据库异常", e);
		} finally {
			fanxerdb.endTransaction();
			mLock.writeLock().unlock();
		}
	}

	private void insertOrUpdateContactWay(List<ContactWay> ways) {
		if (ways != null) {
			for (ContactWay way : ways) {
				boolean isExtist = wayIsExists(way.getAbPersonID());
				if (isExtist) {
					wayDb.update(way);
				} else {
					wayDb.insert(way);
				}
			}
		}
	}

	private void insertContact(Contact contact) {
		contactDb.insert(contact);
		List<ContactWay> ways = contact.getContactWayList();
		for (ContactWay way : ways) {
			wayDb.insert(way);
		}
	}

	private boolean wayIsExists(long wayId) {
		return wayDb.isExist(wayId);
	}

	private boolean contactIsExists(long abPersonID) {
		return contactDb.isExist(abPersonID);
	}

	/**
	 * Returns "" when no stored entry has this number.
	 */
	public String getNameByPhoneNumber(String phone) {
		String name = "";
		Contact c = getContactByPhone(phone);
		if (c != null) {
			name = c.getFullName();
		}
		return name;
	}

	/**
	 * Reads from the database only when the memory index is empty. Either way it returns a new
	 * list.
	 */
	public List<Contact> getContactList() {
		List<Contact> contacts = new ArrayList<Contact>();
		if (mContactIndex.size() == 0) {
			contacts = getLocalContacts();
		} else {
			contacts.addAll(mContactIndex.values());
		}
		return contacts;
	}

	/**
	 * A null result from the database becomes an empty list. getContactWayByContactId takes the
	 * read lock again, which the reentrant lock allows.
	 */
	private List<Contact> getLocalContacts() {
		List<Contact> contacts = Collections.emptyList();
		try {
			mLock.readLock().lock();
			contacts = contactDb.getAllContacts();
			if (contacts != null) {
				fillContactWay(contacts.toArray(new Contact[contacts.size()]));
			} else {
				return Collections.emptyList();
			}
		} finally {
			mLock.readLock().unlock();
		}

		return contacts;
	}

	/**
	 * getContactWayByContactId must return an ArrayList, or this cast throws.
	 */
	private void fillContactWay(Contact... contacts) {
		if (contacts != null) {
			for (Contact c : contacts) {
				c.setContactWayList((ArrayList<ContactWay>) getContactWayByContactId(c
						.getAbPersonID()));
			}
		}
	}

	public List<ContactWay> getContactWayByContactId(long contactId) {
		List<ContactWay> ways = Collections.emptyList();
		try {
			mLock.readLock().lock();
			ways = wayDb.getContactWayByContactId(contactId);
		} finally {
			mLock.readLock().unlock();
		}
		return ways;
	}

	public long getIdByPhoneNumber(String phone) {
		Contact contact = getContactByPhone(phone);
		return contact != null ? (contact.getContactID() + MAGIC_NUM) : 0;
	}

	/**
	 * The entry's contact ID is looked up through getContactById, which matches the ab_person_id
	 * column.
	 */
	private Contact getContactByPhone(String phone) {
		Contact c;
		try {
			mLock.readLock().lock();
			ContactWay way = wayDb.getContactWayIdByPhoneNumber(phone);
			if (way == null) {
				return null;
			}
			c = contactDb.getContactById(way.getContactID());
		} finally {
			mLock.readLock().unlock();
		}
		return c;
	}

	/**
	 * Looks only in memory and never reads the database.
	 */
	public ContactWay getWayByABId(long abId) {
		return mWayIndex.get(abId);
	}
}

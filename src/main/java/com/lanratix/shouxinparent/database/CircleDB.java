/*
 * Maps Circle objects to and from rows of circle_t through DatabaseOptionHelper, with getEmptyInfo
 * supplying the table name that every query, insert, update and delete here starts from. Batch
 * inserts and updates each run inside one helper transaction, marked successful only after every
 * row is written. The two read methods return rows in opposite orders.
 */
package com.lanratix.shouxinparent.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.lanratix.shouxinparent.circlemanager.Circle;

import java.util.ArrayList;
import java.util.List;

public class CircleDB extends DatabaseOptionHelper{

	private static final String TAG =CircleDB.class.getSimpleName();

	public static final String TABLE_NAME = "circle_t";
	
	public static final String ID="id";
	public static final String ALIAS="alias";
	public static final String AVATAR="avatar";
	public static final String BANJI="banji";
	public static final String NIANJI="nianji";
	public static final String CNAME="cname";
	public static final String GROUPID="groupid";
	public static final String GROUPTYPE="grouptype";
	public static final String MEMBERTYPE="membertype";
	public static final String APPLYID="applyid";
	public static final String SCHOOL="school";
	public long[] insertCircle(Circle... circles) {
		Log.d(TAG, "begin insermsg to database");
		// Null or empty input returns null, not an empty array.
		if (circles == null || circles.length== 0) {
			return null;
		}
		DatabaseOptionInfo info = this.getEmptyInfo();
		long[] ids = new long[circles.length];
		try {
			this.beginTransaction();
			for (int i = 0; i < circles.length; i++) {
				Circle circle =circles[i];
				ContentValues values = this.convertContentValue(circle);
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
	 * Uses the info with no where clause, so it reads every row and keeps the cursor's order.
	 */
	public List<Circle> getAllCircles() {
		DatabaseOptionInfo info = this.getEmptyInfo();
		
		ArrayList<Circle> circles = new ArrayList<Circle>();

		Cursor c = this.query(info);
		try {
			if (c.getCount() <= 0) {
				return circles;
			}
			c.moveToFirst();
			while (!c.isAfterLast()) {
				Circle circle = this.fromCursor(c);
				circles.add(circle);
				c.moveToNext();
			}
		} finally {
			c.close();
		}
		return circles;
	}
	public void deleteAllCircle() {
		// Passes only the table name, with no where clause or arguments.
		DatabaseOptionInfo info = this.getEmptyInfo();
		delete(info);
	}
	
	/**
	 * Neither ID nor SCHOOL is written; membertype is cast to long so that the Long overload of
	 * put stores it.
	 */
	private ContentValues convertContentValue(Circle circle) {
		ContentValues cv = new ContentValues();
		cv.put(ALIAS,circle.getAlias());
		cv.put(AVATAR,circle.getAvatar());
		cv.put(BANJI,circle.getBanji());
		cv.put(NIANJI,circle.getNianji());
		cv.put(CNAME, circle.getCname());
		cv.put(GROUPID,circle.getGroupid());
		cv.put(GROUPTYPE,circle.getGrouptype());
		cv.put(MEMBERTYPE,(long) circle.getMembertype());
		cv.put(APPLYID,circle.getApplyId());
		return cv;
	}
	private Circle fromCursor(Cursor c) {
		if (c == null || c.getCount() == 0) {
			return null;
		}
		Circle circle = new Circle();
		
		// Unlike convertContentValue, this reads ID, so circles loaded here carry their row id.
		circle.setId(getLong(c,ID));
		circle.setAlias(getString(c, ALIAS));
		circle.setAvatar(getString(c,AVATAR));
		circle.setBanji(getString(c, BANJI));
		circle.setNianji(getString(c, NIANJI));
		circle.setCname(getString(c,CNAME));
		circle.setGroupid(getLong(c, GROUPID));
		circle.setGrouptype(getInt(c, GROUPTYPE));
		circle.setMembertype(getInt(c,MEMBERTYPE));
		circle.setApplyId(getString(c, APPLYID));
		return circle;
	}
	@Override
	public DatabaseOptionInfo getEmptyInfo() {
		DatabaseOptionInfo info = new DatabaseOptionInfo();
		info.tableName=TABLE_NAME;
		return info;
	}
	public void updateCircleById(Circle... circles) {
		if(circles == null || circles.length== 0){
			return ;
		}
		try {
			this.beginTransaction();
			for (Circle circle : circles) {
				DatabaseOptionInfo info = this.getEmptyInfo();
				// Matches on groupid alone: a Circle with groupid 12 sets the arguments to "12"
				// and overwrites every row holding that groupid, whatever its id.
				info.whereClause = GROUPID+" = ? ";
				info.selectionArgs = new String[] { String.valueOf(circle.getGroupid()) };
				ContentValues values = this.convertContentValue(circle);
				this.update(info, values);
			}
			this.setTransactionSuccessful();
		} finally {
			this.endTransaction();
		}
	
	}
	public List<Circle> queryCircle(DatabaseOptionInfo info) {
		ArrayList<Circle> circles = new ArrayList<Circle>();
		Cursor c = this.query(info);
		try {
			if (c.getCount() <= 0) {
				return circles;
			}
			c.moveToFirst();
			while (!c.isAfterLast()) {
				Circle circle = this.fromCursor(c);
				// Inserting at index 0 reverses the cursor order: rows A, B, C come back as C, B,
				// A, the opposite of getAllCircles.
				circles.add(0,circle);
				c.moveToNext();
			}
		} finally {
			c.close();
		}
		return circles;
	}
}

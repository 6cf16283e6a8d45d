package com.lanratix.shouxinparent.biz.view;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一个学生（学号和名字），在选学生的页面之间传递
 */
public class StudentInfo implements Parcelable {
	public long id;
	public String uname;

	public StudentInfo() {
	}

	private StudentInfo(Parcel in) {
		id = in.readLong();
		uname = in.readString();
	}

	public long getId() {
		return id;
	}

	public String getUname() {
		return uname;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(uname);
	}

	public static final Parcelable.Creator<StudentInfo> CREATOR = new Parcelable.Creator<StudentInfo>() {
		@Override
		public StudentInfo createFromParcel(Parcel in) {
			return new StudentInfo(in);
		}

		@Override
		public StudentInfo[] newArray(int size) {
			return new StudentInfo[size];
		}
	};
}

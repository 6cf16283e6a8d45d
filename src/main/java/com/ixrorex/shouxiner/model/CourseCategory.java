/*
 * Represents a course category by id and name, and can travel either as Serializable or through an
 * Android Parcel.
 */
package com.ixrorex.shouxiner.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorex.shouxiner.json.IJsonModel;

import java.io.Serializable;

public class CourseCategory implements IJsonModel, Serializable, Parcelable {
	public int id;
	public String name;

	public static final Parcelable.Creator<CourseCategory> CREATOR = new Parcelable.Creator<CourseCategory>() {
		@Override
		public CourseCategory createFromParcel(Parcel source) {
			CourseCategory category = new CourseCategory();
			category.id = source.readInt();
			category.name = source.readString();
			return category;
		}

		@Override
		public CourseCategory[] newArray(int size) {
			return new CourseCategory[size];
		}
	};

	/**
	 * Writes id and then name; createFromParcel must read in this same order, or the values shift
	 * into the wrong fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.name);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}

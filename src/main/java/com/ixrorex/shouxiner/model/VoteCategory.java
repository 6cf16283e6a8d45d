/*
 * Vote category with an integer id and a name that can be parcelled; writeToParcel and CREATOR
 * must use the same field order, the int id first and then the string name.
 */
package com.ixrorex.shouxiner.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorex.shouxiner.json.IJsonModel;

import java.io.Serializable;

public class VoteCategory implements IJsonModel, Serializable, Parcelable {
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);

	}

	public static final Parcelable.Creator<VoteCategory> CREATOR = new Creator<VoteCategory>() {
		@Override
		public VoteCategory createFromParcel(Parcel source) {
			// Reads back in exactly the order writeToParcel wrote.
			VoteCategory vote = new VoteCategory();
			vote.id = source.readInt();
			vote.name = source.readString();
			return vote;
		}

		@Override
		public VoteCategory[] newArray(int size) {
			return new VoteCategory[size];
		}
	};
	public int id;
	public String name;
}

/*
 * Holds a class lookup result with a school, a class alias and a group id, and can be passed
 * through an Android Parcel.
 */
package com.ixrorex.shouxiner.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;

public class FindClassResultNew implements IJsonModel, Parcelable {
    @JsonAlias("school")
    public String schoolName;
    @JsonAlias("alias")
    public String className;
    public long groupid;

    /**
     * Reads groupid, schoolName and className in the same order that writeToParcel writes them;
     * changing one side without the other scrambles the fields.
     */
    public static final Parcelable.Creator<FindClassResultNew> CREATOR = new Parcelable.Creator<FindClassResultNew>() {
        @Override
        public FindClassResultNew createFromParcel(Parcel source) {
            FindClassResultNew fcrn = new FindClassResultNew();
            fcrn.groupid = source.readLong();
            fcrn.schoolName = source.readString();
            fcrn.className = source.readString();
            return fcrn;
        }

        @Override
        public FindClassResultNew[] newArray(int size) {
            return new FindClassResultNew[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the long first, then the two strings; this order is the contract with CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.groupid);
        dest.writeString(this.schoolName);
        dest.writeString(this.className);
    }
}

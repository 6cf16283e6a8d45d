/*
 * Category id and name model that can be read from JSON, serialized, and passed through an Android
 * Parcel.
 */
package com.ixrorex.shouxiner.module.ask.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorex.shouxiner.json.IJsonModel;

import java.io.Serializable;

public class AskCategory implements IJsonModel, Serializable, Parcelable {

    public int id;
    public String name;

    /**
     * Reads id and then name, the same order that writeToParcel writes them, so changing one side
     * without the other corrupts the rebuilt object.
     */
    public static final Parcelable.Creator<AskCategory> CREATOR = new Creator<AskCategory>() {
        @Override
        public AskCategory createFromParcel(Parcel source) {
            AskCategory category = new AskCategory();
            category.id = source.readInt();
            category.name = source.readString();
            return category;
        }

        @Override
        public AskCategory[] newArray(int size) {
            return new AskCategory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }
}

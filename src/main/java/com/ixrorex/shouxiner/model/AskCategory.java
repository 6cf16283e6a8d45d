/*
 * Category model with an id and name that can travel as JSON, Java serialization or an Android
 * Parcel.
 */
package com.ixrorex.shouxiner.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorex.shouxiner.json.IJsonModel;

import java.io.Serializable;

public class AskCategory implements IJsonModel, Serializable, Parcelable {
	
	public int id;
	public String name;
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes id then name; createFromParcel must read in this same order or the fields get mixed
	 * up.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
	}
	
    /**
     * Rebuilds an instance by reading the int and then the string, matching writeToParcel.
     */
    public static final Parcelable.Creator<AskCategory> CREATOR = new Parcelable.Creator<AskCategory>() {  
        public AskCategory createFromParcel(Parcel source) {  
        	AskCategory mCategory = new AskCategory();

        	mCategory.id = source.readInt();
        	mCategory.name = source.readString();

            return mCategory;
        }  
  
        public AskCategory[] newArray(int size) {  
            return new AskCategory[size];  
        }  
    }; 
}

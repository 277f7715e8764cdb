/*
 * Carries a category's name and id between screens as a Parcelable, writing both strings in one
 * fixed order.
 */
package com.torverix.community.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A category tag (name and server id), passed between screens as an Intent extra.
 */
public class TypeItem implements Parcelable {

	public String name;
	public String id;

	public TypeItem(String name, String id) {
		this.name = name;
		this.id = id;
	}

	protected TypeItem(Parcel in) {
		// Reads in the order writeToParcel writes: name, then id.
		name = in.readString();
		id = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(id);
	}

	/**
	 * The system uses CREATOR to rebuild the item from an Intent extra.
	 */
	public static final Creator<TypeItem> CREATOR = new Creator<TypeItem>() {
		@Override
		public TypeItem createFromParcel(Parcel in) {
			return new TypeItem(in);
		}

		@Override
		public TypeItem[] newArray(int size) {
			return new TypeItem[size];
		}
	};
}

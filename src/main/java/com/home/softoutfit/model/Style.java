/*
 * Holds a style's id, name and an int isSelected, and carries all three across components through
 * a Parcel.
 */
package com.home.softoutfit.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Style implements Parcelable {
	public String style_id;
	public String style_name;
	public int isSelected;

	public Style() {
	}

	/**
	 * Reads id, name, then the int isSelected, the exact order writeToParcel uses; any change must
	 * be made on both sides.
	 */
	protected Style(Parcel in) {
		style_id = in.readString();
		style_name = in.readString();
		isSelected = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(style_id);
		dest.writeString(style_name);
		dest.writeInt(isSelected);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Style> CREATOR = new Creator<Style>() {
		@Override
		public Style createFromParcel(Parcel in) {
			return new Style(in);
		}

		@Override
		public Style[] newArray(int size) {
			return new Style[size];
		}
	};
	
}

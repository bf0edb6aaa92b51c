/*
 * Apartment id and name that can travel in a Bundle or Intent as a Parcelable.
 */
package com.home.softoutfit.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Apartment implements Parcelable {
	public String apartment_id;
	public String apartment_name;

	public Apartment() {
	}

	/**
	 * Reads in the same order writeToParcel writes; changing one order without the other swaps the
	 * fields.
	 */
	protected Apartment(Parcel in) {
		apartment_id = in.readString();
		apartment_name = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(apartment_id);
		dest.writeString(apartment_name);
	}

	@Override
	public int describeContents() {
		// 0: the parcel carries no file descriptors.
		return 0;
	}

	/**
	 * Parcelable needs this static CREATOR to rebuild instances and arrays.
	 */
	public static final Creator<Apartment> CREATOR = new Creator<Apartment>() {
		@Override
		public Apartment createFromParcel(Parcel in) {
			return new Apartment(in);
		}

		@Override
		public Apartment[] newArray(int size) {
			return new Apartment[size];
		}
	};
	
}

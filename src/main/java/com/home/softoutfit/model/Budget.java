/*
 * Holds a budget's id and name and carries them across components through a Parcel, using the
 * CREATOR below to rebuild it.
 */
package com.home.softoutfit.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Budget implements Parcelable {
	public String budget_id;
	public String budget_name;

	public Budget() {
	}

	/**
	 * Reads the two strings in the same order writeToParcel writes them; swapping either side
	 * would cross id and name.
	 */
	protected Budget(Parcel in) {
		budget_id = in.readString();
		budget_name = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(budget_id);
		dest.writeString(budget_name);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Budget> CREATOR = new Creator<Budget>() {
		@Override
		public Budget createFromParcel(Parcel in) {
			return new Budget(in);
		}

		@Override
		public Budget[] newArray(int size) {
			return new Budget[size];
		}
	};
	
}

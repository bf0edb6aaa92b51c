/*
 * Holds one list entry with a type, text, three positions and a Booking; toString returns text
 * alone.
 */
package com.home.softoutfit.model;

public class ItemBooking {
	public int type;
	public String text;
	public int sectionPosition;
	public int listPosition;
	public int itemPosition;
	public Booking booking;

	public ItemBooking(int type, String text) {
		this.type = type;
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
	
}

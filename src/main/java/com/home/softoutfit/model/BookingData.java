/*
 * Response that carries a list of Booking in data, beside BaseModel's status and info.
 */
package com.home.softoutfit.model;

import java.util.List;

public class BookingData extends BaseModel {
	public List<Booking> data;
	
}

/*
 * Response that carries one Booking in data, beside BaseModel's status and info.
 */
package com.home.softoutfit.model;

public class BookDetailData extends BaseModel {
	public Booking data;
	
}

/*
 * One booking: name, mobile, portrait, date, begin and end times, id and content, all strings.
 */
package com.home.softoutfit.model;

public class Booking {
	public String name;
	public String mobile;
	public String portrait;
	public String booking_date;
	public String begin_time;
	public String end_time;
	public String booking_id;
	public String content;
	
}

/*
 * Holds a user's city, room style, apartment, size and address texts.
 */
package com.home.softoutfit.model;

public class NormalUserInfo {
	public String city;
	public String roomStyleText;
	public String apartmentText;
	public String size;
	public String address;
	
}

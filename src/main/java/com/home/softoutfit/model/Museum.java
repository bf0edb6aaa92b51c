/*
 * Holds one museum row: id, image, phone, count, name, city and address, all strings.
 */
package com.home.softoutfit.model;

public class Museum {
	public String id;
	public String museum_image;
	public String museum_phone;
	public String museum_count;
	public String museum_name;
	public String museum_city;
	public String museum_address;
	
}

/*
 * Holds one order row: demand id, image, name, apartment type, area, address.
 */
package com.home.softoutfit.model;

public class TaoOrder {
	public String demand_id;
	public String apartment_image;
	public String name;
	public String apartment_type;
	public String area;
	public String address;
	
}

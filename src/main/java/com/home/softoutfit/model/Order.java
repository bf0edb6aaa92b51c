/*
 * Holds one order row: image, name, publisher and time, status text and ids.
 */
package com.home.softoutfit.model;

public class Order {
	public String apartment_image;
	public String name;
	public String publish_time;
	public String publish_name;
	public String status_text;
	public String demand_id;
	public String order_id;
	
}

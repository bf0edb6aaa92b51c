/*
 * Holds an order's detail: designer id and portrait, name and time, contact name and phone, area,
 * apartment, styleIds, address, budget type, image, content.
 */
package com.home.softoutfit.model;

public class OrderDetail {
	public String designer_id;
	public String designer_portrait;
	public String name;
	public String publish_time;
	public String true_name;
	public String phone;
	public String area;
	public String apartment_type;
	public String styleIds;
	public String address;
	public String budget_type;
	public String apartment_image;
	public String content;
	
}

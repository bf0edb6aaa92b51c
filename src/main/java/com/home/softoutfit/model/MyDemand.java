/*
 * Holds one demand row: demand and order ids, apartment image and type, name, address, area,
 * style, budget.
 */
package com.home.softoutfit.model;

public class MyDemand {
	public String demand_id;
	public String order_id;
	public String apartment_img;
	public String name;
	public String apartment;
	public String address;
	public String area;
	public String stylename;
	public String budget;
	
}

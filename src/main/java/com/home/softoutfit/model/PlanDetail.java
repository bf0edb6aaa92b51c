/*
 * Holds a parent plan with its sub_plan list and designer_info; BookingBalanceActivity reads it as
 * the Serializable extra plan_detail, so every field type must stay Serializable.
 */
package com.home.softoutfit.model;

import java.io.Serializable;
import java.util.List;

public class PlanDetail implements Serializable {
	public List<Plan> sub_plan;
	public Designer designer_info;
	public String is_favorite;
	public String create_date;
	public String parent_plan_name;
	public String apartment_name;
	public String color;
	public String total_price;
	public String booking_price;
	public String area;
	public String style_name;
	public String parent_content;
	public String parent_plan_id;
	public String parent_plan_image;
	
}

/*
 * Holds a plan with prices, counts, style and size as strings plus its Product list and two
 * boolean flags; it is Serializable because PlanDetail holds a list of Plan and travels as an
 * Intent extra.
 */
package com.home.softoutfit.model;

import java.io.Serializable;
import java.util.List;

public class Plan implements Serializable {
	public String plan_id;
	public String plan_image;
	public String plan_name;
	public String total_price;
	public String comment_num;
	public String comments_count;
	public String click_num;
	public String apartment;
	public String style_name;
	public String size;
	public String booking_price;
	public String space_name;
	public String is_praise;
	public String praise_count;
	public String content;
	public List<Product> products;
	public boolean isChecked;
	public boolean isSelected;
	
}

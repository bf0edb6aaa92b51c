/*
 * Holds a designer's profile: name, portrait, image list, Works, company, position and work year,
 * fan count as a string, the int is_attention, service details and mobile.
 */
package com.home.softoutfit.model;

import java.util.List;

public class DesignerInfo {
	public String designer_name;
	public String designer_portrait;
	public List<String> designer_images;
	public Works works;
	public String company;
	public String position;
	public String workYear;
	public String fans_count;
	public int is_attention;
	public String service_range;
	public String beGoodAt_style;
	public String designer_description;
	public String mobile;
	
}

/*
 * Holds a museum's name, address, sales range, phone, description, product style and image list.
 */
package com.home.softoutfit.model;

import java.util.List;

public class MuseumDetail {
	public String museum_name;
	public String museum_address;
	public String sales_range;
	public String phone;
	public String museum_description;
	public String product_style;
	public List<String> museum_images;
	
}

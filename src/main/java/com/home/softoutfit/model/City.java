/*
 * Holds a city's name and id plus an isSelected flag.
 */
package com.home.softoutfit.model;

public class City {
	public String city_name;
	public String city_id;
	public boolean isSelected;
	
}

/*
 * Extends BaseModel with a list of City objects in data.
 */
package com.home.softoutfit.model;

import java.util.List;

public class CityData extends BaseModel {
	public List<City> data;
	
}

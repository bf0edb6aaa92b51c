/*
 * Holds a designer's map point, latitude and longitude as strings, with display details.
 */
package com.home.softoutfit.model;

public class MapFindDesigner {
	public String id;
	public String latitude;
	public String longitude;
	public String portrait;
	public String name;
	public String designerType;
	public String sex;
	
}

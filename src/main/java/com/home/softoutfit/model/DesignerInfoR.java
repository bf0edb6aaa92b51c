/*
 * Holds designer profile text fields, including city, company, work year and style_id.
 */
package com.home.softoutfit.model;

public class DesignerInfoR {
	public String city;
	public String company;
	public String work_year;
	public String beGoodAtStyleText;
	public String address;
	public String myDescription;
	public String style_id;
	
}

/*
 * Fields shared by every response; BasicMapActivity shows info when data is null.
 */
package com.home.softoutfit.model;

public class BaseModel {
	public String status;
	public String info;
	
}

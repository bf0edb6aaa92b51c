/*
 * Holds a style id and name with a boolean selected flag.
 */
package com.home.softoutfit.model;

public class Styles {
	public String style_id;
	public String style_name;
	public boolean selected;
	
}

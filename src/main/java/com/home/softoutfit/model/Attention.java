/*
 * Item with portrait, name, description, id and two flags, all strings.
 */
package com.home.softoutfit.model;

public class Attention {
	public String portrait;
	public String name;
	public String description;
	public String Id;
	public String isSecurity;
	public String isVIP;
	
}

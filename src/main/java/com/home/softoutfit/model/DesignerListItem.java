/*
 * Holds one designer row: id, portrait, name, work year, description, an int certification flag
 * and distance.
 */
package com.home.softoutfit.model;

public class DesignerListItem {
	public String designer_id;
	public String designer_protrait;
	public String designer_name;
	public String work_year;
	public String description;
	public int is_safety_certification;
	public String distance;
	
}

/*
 * Pairs a parent_id with a child_id, both strings.
 */
package com.home.softoutfit.model;

public class PlanType {
	public String parent_id;
	public String child_id;
	
}

/*
 * Pairs a plan image with its plan id, both strings.
 */
package com.home.softoutfit.model;

public class DesignerPlanItem {
	public String plan_image;
	public String plan_id;
	
}

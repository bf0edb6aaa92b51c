/*
 * Extends BaseModel with one PlanDetail object in data.
 */
package com.home.softoutfit.model;

public class PlanDetailData extends BaseModel {
	public PlanDetail data;
	
}

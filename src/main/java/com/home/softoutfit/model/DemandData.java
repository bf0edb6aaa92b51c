/*
 * Extends BaseModel with a single Demand object in data.
 */
package com.home.softoutfit.model;

public class DemandData extends BaseModel {
	public Demand data;
	
}

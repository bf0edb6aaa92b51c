/*
 * Extends BaseModel with a list of Plan entries in data.
 */
package com.home.softoutfit.model;

import java.util.List;

public class PlanData extends BaseModel {
	public List<Plan> data;
	
}

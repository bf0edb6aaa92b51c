/*
 * Extends BaseModel with a list of Classify entries, which FindPlanActivity reads.
 */
package com.home.softoutfit.model;

import java.util.List;

public class ClassifyData extends BaseModel {
	public List<Classify> data;
	
}

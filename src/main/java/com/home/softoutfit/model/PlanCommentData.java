/*
 * Extends BaseModel with a list of PlanComment entries in data.
 */
package com.home.softoutfit.model;

import java.util.List;

public class PlanCommentData extends BaseModel {
	public List<PlanComment> data;
	
}

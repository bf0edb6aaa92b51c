/*
 * Extends BaseModel with a list of DesignerPlanItem in data.
 */
package com.home.softoutfit.model;

import java.util.List;

public class DesignerPlanItemData extends BaseModel {
	public List<DesignerPlanItem> data;
	
}

/*
 * Extends BaseModel with a list of DesignerCircleDetailsItem in data.
 */
package com.home.softoutfit.model;

import java.util.List;

public class DesignerCircleDetailsData extends BaseModel {
	public List<DesignerCircleDetailsItem> data;
	
}

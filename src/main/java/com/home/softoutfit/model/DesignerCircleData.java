/*
 * Extends BaseModel with a list of DesignerCircleItem in data.
 */
package com.home.softoutfit.model;

import java.util.List;

public class DesignerCircleData extends BaseModel {
	public List<DesignerCircleItem> data;
	
}

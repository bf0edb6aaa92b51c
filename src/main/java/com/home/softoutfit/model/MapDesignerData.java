/*
 * Extends BaseModel with a list of MapFindDesigner in data.
 */
package com.home.softoutfit.model;

import java.util.List;

public class MapDesignerData extends BaseModel {
	public List<MapFindDesigner> data;
	
}

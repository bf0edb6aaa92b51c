/*
 * Extends BaseModel with a list of DesignerListItem in data.
 */
package com.home.softoutfit.model;

import java.util.List;

public class DesignerListData extends BaseModel {
	public List<DesignerListItem> data;
	
}

/*
 * Extends BaseModel with one DesignerInfo object in data.
 */
package com.home.softoutfit.model;

public class DesignerInfoData extends BaseModel {
	public DesignerInfo data;
	
}

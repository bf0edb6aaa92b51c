/*
 * Extends BaseModel with one GoodDetail object in data.
 */
package com.home.softoutfit.model;

public class GoodDetailData extends BaseModel {
	public GoodDetail data;
	
}

/*
 * Extends BaseModel with one OrderDetail object in data.
 */
package com.home.softoutfit.model;

public class OrderDetailData extends BaseModel {
	public OrderDetail data;
	
}

/*
 * Extends BaseModel with one Plan object in data.
 */
package com.home.softoutfit.model;

public class ProductData extends BaseModel {
	public Plan data;
	
}

/*
 * Extends BaseModel with an untyped data field; ApartmentActivity reads only status and info.
 */
package com.home.softoutfit.model;

public class NonData extends BaseModel {
	public Object data;
	
}

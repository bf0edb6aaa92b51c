/*
 * Extends BaseModel with a list of Order entries in data.
 */
package com.home.softoutfit.model;

import java.util.List;

public class OrderData extends BaseModel {
	public List<Order> data;
	
}

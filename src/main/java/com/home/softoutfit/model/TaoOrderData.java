/*
 * Extends BaseModel with a list of TaoOrder entries in data.
 */
package com.home.softoutfit.model;

import java.util.List;

public class TaoOrderData extends BaseModel {
	public List<TaoOrder> data;
	
}

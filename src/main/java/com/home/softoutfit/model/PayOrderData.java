/*
 * Extends BaseModel with a list of PayOrder entries in data.
 */
package com.home.softoutfit.model;

import java.util.List;

public class PayOrderData extends BaseModel {
	public List<PayOrder> data;
	
}

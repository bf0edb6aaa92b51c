/*
 * Extends BaseModel with one PayOrder in data, read by BookingBalanceActivity.
 */
package com.home.softoutfit.model;

public class DepositOrderData extends BaseModel {
	public PayOrder data;
	
}

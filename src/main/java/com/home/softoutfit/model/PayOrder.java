/*
 * Holds a pay order; BookingBalanceActivity treats pay_time "0" as unpaid.
 */
package com.home.softoutfit.model;

public class PayOrder {
	public String id;
	public String plan_image;
	public String order_no;
	public String plan_name;
	public String createOrder_time;
	public String pay_time;
	public String price;
	
}

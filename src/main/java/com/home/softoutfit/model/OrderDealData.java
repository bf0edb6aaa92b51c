/*
 * Extends BaseModel with a nested Data: status, appraiseDesigner and a list of orderDealPics.
 */
package com.home.softoutfit.model;

import java.util.List;

public class OrderDealData extends BaseModel {
	public Data data;

	public static class Data {
		public String status;
		public String appraiseDesigner;
		public List<String> orderDealPics;
		
	}
	
}

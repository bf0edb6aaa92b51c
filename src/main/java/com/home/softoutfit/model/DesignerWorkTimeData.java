/*
 * Extends BaseModel with a nested Data holding the int matrix booking.
 */
package com.home.softoutfit.model;

public class DesignerWorkTimeData extends BaseModel {
	public Data data;

	public static class Data {
		public int[][] booking;
		
	}
	
}

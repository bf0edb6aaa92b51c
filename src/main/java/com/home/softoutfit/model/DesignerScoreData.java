/*
 * Extends BaseModel with a nested Data holding designerScore as a string.
 */
package com.home.softoutfit.model;

public class DesignerScoreData extends BaseModel {
	public Data data;

	public static class Data {
		public String designerScore;
		
	}
	
}

/*
 * Extends BaseModel with a list of MyDemand entries in data.
 */
package com.home.softoutfit.model;

import java.util.List;

public class MyDemandData extends BaseModel {
	public List<MyDemand> data;
	
}

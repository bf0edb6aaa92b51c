/*
 * Extends BaseModel with a list of Good entries in data.
 */
package com.home.softoutfit.model;

import java.util.List;

public class GoodData extends BaseModel {
	public List<Good> data;
	
}

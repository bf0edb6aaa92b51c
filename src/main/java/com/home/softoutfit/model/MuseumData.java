/*
 * Extends BaseModel with a list of Museum entries in data.
 */
package com.home.softoutfit.model;

import java.util.List;

public class MuseumData extends BaseModel {
	public List<Museum> data;
	
}

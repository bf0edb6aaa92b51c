/*
 * Extends BaseModel with one MuseumDetail object in data.
 */
package com.home.softoutfit.model;

public class MuseumDetailData extends BaseModel {
	public MuseumDetail data;
	
}

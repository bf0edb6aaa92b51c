/*
 * Pairs a file string with an int type; the constructor sets both.
 */
package com.home.softoutfit.model;

public class CameraItem {
	public String file;
	public int type;

	public CameraItem(String file, int type) {
		this.file = file;
		this.type = type;
	}
	
}

/*
 * Holds a goods id, image, name, comment count and an isChecked flag.
 */
package com.home.softoutfit.model;

public class Good {
	public String goods_id;
	public String goods_image;
	public String goods_name;
	public String comment_num;
	public boolean isChecked;
	
}

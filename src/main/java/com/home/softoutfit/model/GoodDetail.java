/*
 * Holds a goods item's image lists, name, price, properties and is_collect as a string.
 */
package com.home.softoutfit.model;

import java.util.List;

public class GoodDetail {
	public List<String> goods_image;
	public String goods_name;
	public String goods_price;
	public List<String> properties;
	public List<String> details_image;
	public String is_collect;
	
}

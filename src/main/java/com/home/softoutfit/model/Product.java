/*
 * Holds a product's id, image, name and price; Serializable as part of Plan.
 */
package com.home.softoutfit.model;

import java.io.Serializable;

public class Product implements Serializable {
	public String product_id;
	public String product_image;
	public String product_name;
	public String product_price;
	
}

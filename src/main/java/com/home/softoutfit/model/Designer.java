/*
 * Holds a designer's portrait and name; it is Serializable so PlanDetail can carry it.
 */
package com.home.softoutfit.model;

import java.io.Serializable;

public class Designer implements Serializable {
	public String designer_portrait;
	public String designer_name;
	
}

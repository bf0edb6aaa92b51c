/*
 * Groups lists of Apartment, Style and Budget choices in one object.
 */
package com.home.softoutfit.model;

import java.util.List;

public class Demand {
	public List<Apartment> apartment;
	public List<Style> style;
	public List<Budget> budget;
	
}

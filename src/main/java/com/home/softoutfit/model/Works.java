/*
 * Plain holder for a works count, kept as text, and a style list.
 */
package com.home.softoutfit.model;

import java.util.List;

public class Works {
	public String works_count;
	public List<Styles> styles;
}

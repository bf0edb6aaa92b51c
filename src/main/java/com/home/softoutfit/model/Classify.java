/*
 * Holds a classification name, its search_field and its SubClassify children; the full constructor
 * stores the given list itself, without copying.
 */
package com.home.softoutfit.model;

import java.util.List;

public class Classify {
	public String classify_name;
	public String search_field;
	public List<SubClassify> subs;

	public Classify() {
	}

	public Classify(String classify_name, String search_field, List<SubClassify> subs) {
		this.classify_name = classify_name;
		this.search_field = search_field;
		this.subs = subs;
	}
	
}

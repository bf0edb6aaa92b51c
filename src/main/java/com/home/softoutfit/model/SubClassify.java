/*
 * Holds a sub-classification id, name and isSelect flag; the two-argument constructor takes the
 * name first, then the id.
 */
package com.home.softoutfit.model;

public class SubClassify {
	public String sub_classify_id;
	public String sub_classify_name;
	public boolean isSelect;

	public SubClassify() {
	}

	public SubClassify(String sub_classify_name, String sub_classify_id) {
		this.sub_classify_name = sub_classify_name;
		this.sub_classify_id = sub_classify_id;
	}
	
}

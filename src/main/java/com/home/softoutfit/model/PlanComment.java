/*
 * Holds one plan comment: time, content and the author's id, name, portrait.
 */
package com.home.softoutfit.model;

public class PlanComment {
	public String publish_time;
	public String comment_content;
	public String author_id;
	public String author_name;
	public String author_protrait;
	
}

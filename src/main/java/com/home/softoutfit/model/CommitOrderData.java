/*
 * Holds booking fields: designer_id, date, is_morning, start and end time, content, all strings.
 */
package com.home.softoutfit.model;

public class CommitOrderData {
	public String designer_id;
	public String date;
	public String is_morning;
	public String start_time;
	public String end_time;
	public String content;
	
}

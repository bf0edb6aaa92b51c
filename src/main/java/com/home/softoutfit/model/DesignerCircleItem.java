/*
 * Holds one post: author portrait, name, company and sex, time, text, click and comment counts as
 * strings, pictures and comments.
 */
package com.home.softoutfit.model;

import java.util.List;

public class DesignerCircleItem {
	public String msg_id;
	public String portrait;
	public String username;
	public String company;
	public String sex;
	public String publish_time;
	public String content;
	public String click_num;
	public String comment_num;
	public List<String> pics;
	public List<DetailsComment> comment;
	
}

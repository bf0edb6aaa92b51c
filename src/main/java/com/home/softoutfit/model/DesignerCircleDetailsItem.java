/*
 * Holds one post's author, time, text, picture list and its list of DetailsComment.
 */
package com.home.softoutfit.model;

import java.util.List;

public class DesignerCircleDetailsItem {
	public String portrait;
	public String username;
	public String publish_time;
	public String content;
	public List<String> pics;
	public List<DetailsComment> comment;
	
}

/*
 * Holds one comment with its parent id, author names, portrait, time and text; detailsCommentList
 * starts as an empty ArrayList on construction, so nested replies can be added directly.
 */
package com.home.softoutfit.model;

import java.util.ArrayList;
import java.util.List;

public class DetailsComment {
	public String comment_id;
	public String parent_comment_id;
	public String user_name;
	public String answer_uname;
	public String portrait;
	public String publish_time;
	public String content;
	public List<DetailsComment> detailsCommentList = new ArrayList<>();

	public DetailsComment() {
	}
	
}

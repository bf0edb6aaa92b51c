/*
 * Ties a comment id and user name to the ListView field replyListView.
 */
package com.home.softoutfit.model;

import android.widget.ListView;

public class DesignerCircleCommentNeedData {
	public String comment_id;
	public String comment_userName;
	public ListView replyListView;
	
}

/*
 * Public-field user record; login overwrites its phone and hashed password, then saves it.
 */
package com.home.softoutfit.model;

public class User {
	public String user_id;
	public String password;
	public String gender;
	public String nick_name;
	public String truename;
	public String phone;
	public String portrait;
	public Role role;
	public NormalUserInfo normalUser_info;
	public DesignerInfoR designer_info;
	
}

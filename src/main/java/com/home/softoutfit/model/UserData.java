/*
 * Login reply: BaseModel fields plus the returned user in data.
 */
package com.home.softoutfit.model;

public class UserData extends BaseModel {
	public User data;
	
}

/*
 * Holds a single role_type string for a user.
 */
package com.home.softoutfit.model;

public class Role {
	public String role_type;
	
}

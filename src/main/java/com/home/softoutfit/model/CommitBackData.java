/*
 * Adds no fields to BaseModel, only a type of its own.
 */
package com.home.softoutfit.model;

public class CommitBackData extends BaseModel {
	
}

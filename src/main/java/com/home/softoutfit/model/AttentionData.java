/*
 * Response that carries a list of Attention in data, beside BaseModel's status and info.
 */
package com.home.softoutfit.model;

import java.util.List;

public class AttentionData extends BaseModel {
	public List<Attention> data;
	
}

/*
 * Response that carries only BaseModel's status and info.
 */
package com.home.softoutfit.model;

public class BannerData extends BaseModel {
	
}

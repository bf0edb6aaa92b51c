/*
 * Extends BaseModel with the WeChat PayReq in data, sent by BookingBalanceActivity.
 */
package com.home.softoutfit.model;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXPayData extends BaseModel {
	public PayReq data;
	
}

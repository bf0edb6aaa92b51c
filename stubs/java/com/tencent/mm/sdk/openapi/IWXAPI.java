/*
 * Stand-in for the old WeChat SDK's IWXAPI: a plain stand-in written for this project.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** Hands the response carried in the intent to handler.onResp; false when it carries none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    /** A PayReq is answered "not paid": see WXAPIFactory. */
    boolean sendReq(BaseReq req);
}

/*
 * Stand-in for Umeng's UMSsoHandler: a plain stand-in of the share service's sign-on handler,
 * written for this project. The stand-in registers none (see SocializeConfig).
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

    public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}

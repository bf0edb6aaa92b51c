/*
 * Stand-in for Umeng's SocializeConfig: a plain stand-in of the share service's settings, written
 * for this project. No sign-on handler is registered, so getSsoHandler answers null.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    private static final SocializeConfig sConfig = new SocializeConfig();

    public static SocializeConfig getSocializeConfig() {
        return sConfig;
    }

    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}

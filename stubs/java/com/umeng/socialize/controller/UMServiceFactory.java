/*
 * Stand-in for Umeng's UMServiceFactory: a plain stand-in of the share service, written for this
 * project. Each call gives a new, empty UMSocialService.
 */
package com.umeng.socialize.controller;

public class UMServiceFactory {

    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService();
    }
}

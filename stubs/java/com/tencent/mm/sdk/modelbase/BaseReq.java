/*
 * Stand-in for the old WeChat SDK's BaseReq: a plain stand-in written for this project.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public abstract int getType();
}

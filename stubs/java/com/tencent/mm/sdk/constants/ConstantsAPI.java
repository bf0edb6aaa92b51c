/*
 * Stand-in for the old WeChat SDK's ConstantsAPI: a plain stand-in written for this project.
 */
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {

    int COMMAND_PAY_BY_WX = 5;
}

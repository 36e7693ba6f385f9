/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.constants.ConstantsAPI (called members only):
 * the request/answer kinds returned by BaseReq.getType() and BaseResp.getType().
 */
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {

    int COMMAND_PAY_BY_WX = 5;

    int COMMAND_OPEN_WEBVIEW = 12;
}

/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.constants.Build (called members only): the
 * WeChat API level from which WeChat pay is supported (compared with IWXAPI.getWXAppSupportAPI()).
 */
package com.tencent.mm.sdk.constants;

public final class Build {

    public static final int PAY_SUPPORTED_SDK_INT = 0x21020001;

    private Build() {
    }
}

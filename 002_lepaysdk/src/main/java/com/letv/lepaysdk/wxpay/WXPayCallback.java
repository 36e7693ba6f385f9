/*
 * Receives the raw pay response that WXPay.onResp forwards for pay-type commands.
 */
package com.letv.lepaysdk.wxpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface WXPayCallback {
    void wxPayCallback(BaseResp resp);
}

/*
 * String constants for statistics parameter keys: app ID, login status and pay price.
 */
package com.letv.letvsdk.statistics;

public class Key {
    /**
     *  appID 游戏ID：游戏ID为字母开头的字符串型ID
     */
    public static final String APPID = "sdk_appid";

    /**
     * 状态（登录后）：游戏登录状态
     */
    public static final String STATUS = "sdk_status";

    /**
     * 支付金额（支付后）：支付请求金额
     */
    public static final String PAY_PRICE = "sdk_pay_price";
}

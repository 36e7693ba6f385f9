/*
 * String constants naming four statistics events: start, end, login and pay.
 */
package com.letv.letvsdk.statistics;

public class Event {
    // 启动
    public static final String START = "sdk_start";
    // 退出
    public static final String END = "sdk_end";
    // 登录
    public static final String LOGIN = "sdk_login";
    // 支付
    public static final String APY = "sdk_pay";
}

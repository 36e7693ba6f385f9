/*
 * Statistics event names as string constants; each value equals its counterpart in Event.
 */
package com.letv.letvsdk.statistics;

public class StatEvent {

    //启动
    public static final String START = "sdk_start";

    //退出
    public static final String END = "sdk_end";

    //登录
    public static final String LOGIN = "sdk_login";

    //支付
    public static final String PAY = "sdk_pay";
}

package com.letv.letvsdk.statistics;

/**
 * 统计时的
 */
public class StatKey {

    //渠道号
    public static final String CHANNELNO = "sdk_channelno";
    /**
     *  appID 游戏ID：游戏ID为字母开头的字符串型ID
     */
    public static final String APPID = "sdk_appid";

    /**
     * 状态（登录后）：游戏登录状态
     */
    public static final String STATUS = "sdk_status";

    //用户ID
    public static final String USER = "sdk_user";

    //支付金额
    public static final String PRICE = "sdk_price";

    //订单ID
    public static final String BILLNO = "sdk_billno";

    //sdk版本
    public static final String VERSION = "sdk_version";

}

/*
 * Holds two base addresses and the endpoint constants, each built by appending a path to
 * URL_SDK_SERVICE.
 */
package com.letv.letvsdk.network;

public class UrlSet {

    public static final String URL_SDK_SERVICE_TEST = "https://test.order.sdk.store.example";
    public static final String URL_SDK_SERVICE = "https://order.sdk.store.example";

    /**
     * These are compile-time constants, so callers hold inlined copies; changing URL_SDK_SERVICE
     * needs callers recompiled, and URL_SDK_SERVICE_TEST feeds none of these endpoints.
     */
    public static final String URL_COUPON_LOGIN = URL_SDK_SERVICE + "/order/couponService/grantCouponFirstLogin";
    public static final String URL_COUPON_PAY = URL_SDK_SERVICE + "/order/couponService/grantCouponRechargeQuery";
    public static final String URL_COUPON_QUERY = URL_SDK_SERVICE + "/order/couponService/couponQueryOutSide";

    public static final String URL_MESSAGE_NEW = URL_SDK_SERVICE + "/message/messageService/newMessage";
    public static final String URL_MESSAGE_NOTICE = URL_SDK_SERVICE + "/message/messageService/getNotice";
    public static final String URL_MESSAGE_QUIT_NOTICE = URL_SDK_SERVICE + "/message/messageService/getQuitNotice";

    public static final String URL_MESSAGE_LIST = URL_SDK_SERVICE + "/message/messageService/getUserMessage";
    public static final String URL_MESSAGE_DETAIL = URL_SDK_SERVICE + "/message/messageService/messageDetail";
}

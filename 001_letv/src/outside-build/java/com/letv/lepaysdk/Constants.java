/*
 * Holds the shared constants of the payment SDK: the build flag, version and terminal strings,
 * service endpoints, bundle keys, status and message codes, and the device parameter names added
 * to URLs. Nested classes group the values by concern. Numeric codes repeat across groups; for
 * example, 10 is STATE_FINALLY, REQ_GET_PAYTOKEN, SMS_RESULT_SUCCESS, CASHIER_BIND_SUCCESS and
 * STATE_PAY. A code therefore has meaning only against its own group.
 */
package com.letv.lepaysdk;

public class Constants {

    /**
     * Copies BuildConfig.DEBUG, which this build sets to true.
     */
    public static final boolean DEBUG = BuildConfig.DEBUG;
    // 包名
    public static final String APK_PKGNAME =  "com.letv.lepaysdk";

    // 当前SDK版本号
    public static final String SDK_VERSION = "0.0.3.0";

    // 当前客户端版本号
    public static final String APP_VERSION = "1.0.0";

    // 终端类型为PHONE
    public static final String TERMINAL_TYPE = "PHONE";

    // debug时的TAG
    public static final String TAG = "LePaySDK";

    // 服务器地址
    public static final String DEV_HOST = "https://gateway.pay.example/gateway-app/api/androidapi";
    // 商户信息key
    public static final String EXTRA_TRADEINFO = "extra_tradeinfo";

    public static final int STATE_FINALLY = 10;

    /**
     * 优惠劵接口
     */
	public static final String COUPON_HOST = "https://order.sdk.shop.example";


    /**
     * Each endpoint is concatenated from COUPON_HOST at compile time, so changing the host moves
     * all five coupon endpoints.
     */
    public static final String COUPON_SELECT_COUNT_BY_STATUS = COUPON_HOST + "/order/couponService/couponCount";
    public static final String COUPON_QUERY_BY_USERID = COUPON_HOST + "/order/couponService/couponQuery";

    public static final String COUPON_CONFIRM = COUPON_HOST + "/order/couponService/confirmCoupon";
    public static final String COUPON_USE = COUPON_HOST + "/order/couponService/useCoupon";
    public static final String COUPON_BACK = COUPON_HOST + "/order/couponService/backCoupon";

    public static final int USE_COUPON = 202;
    public static final int NO_COUPON = 404;
    /**
     * This coupon type value is not final and can be changed at runtime by any caller.
     */
    public static int COUPON_DISCOUNT = 2;

    public static class ShowMsgActivity {
        public static final String STitle = "showmsg_title";
        public static final String SMessage = "showmsg_message";
        public static final String BAThumbData = "showmsg_thumb_data";
    }

    public static final String KEY_PROTOCOL = "protocol";

    /**
     * 合作ID
     */
    public static final String PARTNER_ID = "YOUR_PARTNER_ID";

    /**
     * 请求状态码
     */
    public static final int STATUS_SUCCESS = 0;
    /**
     * STATUS_SUCCESS and STATUS_FAIL are the ints 0 and 1, unlike the string states in
     * NetworkConstants.
     */
    public static final int STATUS_FAIL = 1;

    /**
     * Server state strings and status-request settings. With PAY_STATE_NUM = 4 requests spaced
     * PAY_STATE_TIME = 2000 ms apart, a full round takes about 8 seconds.
     */
    public static class NetworkConstants {
        /**
         * STATE_SUCCESS equals CALLBACK_SUCCESS ("success"), but STATE_FAIL is "fail" while
         * CALLBACK_FAILD is "failed", so the failure strings of the two groups never match.
         */
        public static final String STATE_SUCCESS = "success";
        public static final String STATE_FAIL = "fail";
        // 每次请求时间间隔
        public static final long PAY_STATE_TIME = 2000;// 毫秒
        // 请求次数
        public static final int PAY_STATE_NUM = 4;
        /**
         * This group uses 10 and PayConstants uses 20, so the two exception message codes stay
         * distinct for a shared handler.
         */
        public static final int EXCEPTION_MSG_WHAT = 10;
    }

    /**
     * 支付相关
     */
    public static class PayConstants{
        public static final int REQ_GET_PAYTOKEN = 10;

        /**
         * KEY_SMS_REQ_MOBILE and KEY_MOBILE below are both "mobile", so they name the same key.
         */
        public static final String KEY_SMS_REQ_MOBILE="mobile";

        public static final int SMS_RESULT_SUCCESS=10;
        public static final int SMS_RESULT_FAIL=20;

        /**
         * Forget-password SMS outcomes take 1 to 3, and the SMS result codes take 10 and 20, so
         * the two sets never overlap.
         */
        public static final int SMS_FORGET_CLOSE=1;
        public static final int SMS_FORGET_MODIFY=2;
        public static final int SMS_FORGET_FAIL=3;

        public static final int SMS_LIMIT=5;

        public static final int CASHIER_BIND_SUCCESS=10;
        public static final int CASHIER_BIND_FAIL=20;

        /**
         * Each card-detail key string is different, so all six can share one map or bundle.
         */
        public static final String KEY_CARDNO = "card_no";
        public static final String KEY_MOBILE = "mobile";
        public static final String KEY_VALIDITY = "validity";
        public static final String KEY_CVV2 = "cvv2";
        public static final String KEY_NAME = "name";
        public static final String KEY_ID_NUMBER = "id_number";

        /**
         * STATE is the key under which one of the four flow values 10, 20, 30 or 40 is stored.
         */
        public static final String STATE = "state";
        public static final int STATE_PAY = 10;
        public static final int STATE_ADDCARD = 20;
        public static final int STATE_FORGET_PAY = 30;
        public static final int STATE_FORGET = 40;

        public static final String KEY_CARDNUM = "cardnum";
        public static final String KEY_FASTPAY_USERID = "userid";
        public static final String KEY_FASTPAY_STATE = "faststate";
        /**
         * The user-id flags take 1 and 2 and the fast-pay state flags take 3 and 4, so all four
         * values are distinct within one int.
         */
        public static final int KEY_FAST_USERID_ON = 1;
        public static final int KEY_FAST_USERID_OFF = 2;
        public static final int KEY_FASTPAY_STATE_ON = 3;
        public static final int KEY_FASTPAY_STATE_OFF = 4;

        public static final int EXCEPTION_MSG_WHAT = 20;

        /**
         * 结果返回状态码--免密支付
         */
        public static final int RESULT_STATE_NOPASSWORDPAY = 1;
        /**
         * 结果返回状态码--带密支付
         */
        public static final int RESULT_STATE_PASSWORDPAY=2;
        /**
         * 结果返回状态码--快捷支付
         */
        public static final int RESULT_STATE_FASTDPAY=3;

    }

    /**
     * 回调常量定义
     */
    public static class CallBackConstants {
        /**
         * All nine result strings differ, so a callback can compare strings to tell success,
         * cancellation and each error source apart.
         */
        public static final String CALLBACK_FAILD = "failed";
        public static final String CALLBACK_SUCCESS = "success";
        public static final String CALLBACK_PARAM_FREE = "no_param";
        public static final String CALLBACK_SERVER_NO_PARAM = "server_no_param";
        public static final String CALLBACK_HTTPSTATUSEXCEPTION = "HttpStatusException";
        public static final String CALLBACK_IOEXCEPTION = "IOException";
        public static final String CALLBACK_NONETWORK = "noNetwork";
        public static final String CALLBACK_JSONERROR = "jsonError";
        public static final String CALLBACK_CANCEL_PAY = "cancel_pay";
    }

    /**
     * Url参数字段名
     */
    public static class UrlSuffixCode{
        /**
         * Every key starts with d_, but some field names differ from their keys: OS_SDK is
         * d_os_version, VERSION_CODE is d_package_version and VERSION_NAME is d_package_name.
         */
        public static final String SDK_VER = "d_sdk_version";
        public static final String APP_VER = "d_app_version";
        public static final String IMSI = "d_imsi";
        public static final String IMEI = "d_imei";
        public static final String WIFI_MAC = "d_wifi_mac";
        public static final String MODEL = "d_model";
        public static final String OS_SDK = "d_os_version";
        public static final String DISPLAY = "d_display";
        public static final String VERSION_CODE = "d_package_version";
        public static final String VERSION_NAME = "d_package_name";
        public static final String RAM = "d_ram";
        public static final String NET = "d_net";
        public static final String TERMINAL = "d_terminal";
    }

}

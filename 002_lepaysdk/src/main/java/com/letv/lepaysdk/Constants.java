/*
 * Holds the SDK's fixed values: version and terminal labels, request and result codes, Intent
 * extra keys, key names for device details, and server paths. The only behaviour is in NetWorkURl,
 * whose public static DEV_HOST is shared by the whole process and is set by chooseHost from a
 * country. HalfPayManager calls chooseHost(CN) before it shows its dialog, so the host in use is
 * whichever the last call picked. The request and result codes take separate ranges (1–12 and
 * 16–19), so a code from one group never equals one from the other.
 */
package com.letv.lepaysdk;

public class Constants {

    public final static boolean DEBUG = true;
    public static final String APK_PKGNAME = "com.letv.lepaysdk";
    public final static String SDK_VERSION = "3.3.1";
    public final static String APP_VERSION = "3.3.1";
    public final static String TERMINAL_TYPE = "PHONE";
    public final static String OS_NAME = "android";
    public static final String TAG = "LePaySDK";
    public static final String KEY_PROTOCOL = "protocol";
    public static final String USER_CANCEl = "用户取消";
    public static final String NetWork_DATAFault = "网络数据异常";
    /**
     * Unlike the constants above, these two are not final, so any code can reassign them and every
     * later reader sees the change.
     */
    public static int COUPON_PRICE = 1;
    public static String LETV_FIRST_ORDER = "letv_no_coupon_order";

    public static class YinLian{
        /**
         * A mutable static, so one assignment changes the value for every later reader.
         */
        public static String serverMode = "00";
    }
    public static class NetWorkURl {

        /**
         * Private, so outside code reaches these bases only through DEV_HOST after chooseHost has
         * picked one.
         */
        private static String HK_HOST = "https://hk.shop.example";
        private static String US_HOST = "https://us.shop.example";
        private static String IN_HOST = "https://in.shop.example";
        private static String CN_HOST = "https://cn.shop.example";

        /**
         * Starts at the CN base and keeps it until chooseHost runs; because it is static, the last
         * call wins for the whole process.
         */
        public static String DEV_HOST = CN_HOST;

        /**
         * A null country leaves DEV_HOST as it was. HK, US and IN get their own bases, and every
         * other country falls through to the CN base; for example, chooseHost(ELePayCountry.JP)
         * sets CN_HOST.
         */
        public static void chooseHost(ELePayCountry country) {
            if (country == null) {
                return;
            }
            if (ELePayCountry.HK.equals(country)) {
                DEV_HOST = HK_HOST;
            } else if (ELePayCountry.US.equals(country)) {
                DEV_HOST = US_HOST;
            } else if (ELePayCountry.IN.equals(country)) {
                DEV_HOST = IN_HOST;
            } else {
                DEV_HOST = CN_HOST;
            }
        }

        /**
         * These are host-less paths that start with a slash; DEV_HOST holds the host part.
         */
        public final static String SHOWCASHIER_URL = "/app/showcashier";
        public final static String ALIWXPAY_URL = "/pay/app/";
        public final static String GETVERIFYCODE_URL = "/api/pay/getverifycode";
        public final static String QUERYSTATE_URL = "/pay/app/querystat";
        public final static String VERIFYCODE_URL = "/api/pay/verifycode";
        public final static String GETCARDINFO_URL = "/api/getcardinfo";
        public final static String GETSUPPORTBANKLIST_URL = "/api/getsupportbanklist";
        public final static String GETMOBILESHOWCONTENT_URL = "/mobilepay/showcontent";
        public final static String GETMOBILEFEECHANNEL_URL = "/mobilepay/mobilefeechannel";
        public final static String GETMOBILEPAY_VERIFYCODE_URL = "/mobilepay/verifycode";
        public final static String GETTOKEN_US_URL = "/us/gettoken";
        public final static String GETTOKEN_HK_URL = "/hk/gettoken";

        /**
         * Unlike the paths above, these three are complete addresses with their own scheme and
         * host.
         */
        public final static String PROTOCOL_H5_URL = "http://promo.shop.example/zt2016/5020/zt1003282241/index.shtml";

        public final static String PROTOCOL_CNC_URL = "https://ds.alipay.com/fd-iiiblm8p/m-index.html";

        public final static String PROTOCOL_MONTH_CONTINUE = "http://cms.shop.example/compile/view?tid=444&ENTITYID=1003155020&view=2&filter=noad";

        public final static String SHOWCASHIER_HW_URL = "/app/hw/showcashier";
        public static final String SHOWCASHIER_HK = "/hk/app/showcashier/";
        public static final String SHOWCASHIER_US = "/us/app/showcashier/";
        public static final String SHOWCASHIER_IN = "/india/app/showcashier/";

        public static final String CHEACKCYBERCARD_HK = "/hk/checkCard";

        public static final String PAY_HK = "/hk/";

        //微信签约
        public static final String WXQIANYUE = "/pay/getcontract/";

        public static final String PROTOCOL_PER_MONTH_H5_URL = "http://promo.shop.example/zt2016/5020/zt1003282241/index.shtml";
    }


    /**
     * These are key names only, each with the d_ prefix; for example, OS_VERSION is
     * "d_os_version".
     */
    public static class UrlSuffixCode {
        public final static String SDK_VER = "d_sdk_version";
        public final static String TERMINAL = "d_terminal";
        public final static String OS_Name = "d_osname";
        public final static String DEVICEID = "d_deviceid";
        public final static String OS_VERSION = "d_os_version";
        public final static String IMEI = "d_imei";
        public final static String MODEL = "d_model";
        public final static String APP_VER = "d_app_version";
        public final static String IMSI = "d_imsi";
        public final static String WIFI_MAC = "d_wifi_mac";
        public final static String DISPLAY = "d_display";
        public final static String VERSION_CODE = "d_package_version";
        public final static String VERSION_NAME = "d_package_name";
        public final static String RAM = "d_ram";
        public final static String NET = "d_net";
    }

    /**
     * Each value from 1 to 12 appears exactly once; HwCashier (12) is listed before CyberPayWeb
     * (11).
     */
    public static class ApiReqeustCode {

        public final static int ReqeustCode_BindedCard = 1;// 原卡支付
        public final static int ReqeustCode_CreditCard = 2;// 信用卡支付
        public final static int ReqeustCode_DebitCard = 3;// 储蓄卡支付
        public final static int ReqeustCode_Cashier = 4;
        public final static int ReqeustCode_HBFQCashier = 5;// 支付宝蚂蚁花呗支付
        public final static int ReqeustCode_ABROADPay = 6;// 境外支付
        public final static int ReqeustCode_SCanCard = 7;// 扫描卡
        public final static int ReqeustCode_CCRCard = 8;// 手机充值卡
        public final static int ReqeustCode_HUAFei = 9;// 话费支付
        public final static int ReqeustCode_YinLian = 10;// 银联支付
        public final static int ReqeustCode_HwCashier = 12;
        public final static int ReqeustCode_CyberPayWeb = 11;//网关支付
    }

    /**
     * These start at 16, so they never equal a request code from ApiReqeustCode.
     */
    public static class ApiResultCode {

        public final static int ResultCode_CardPay_success = 16;
        public final static int ResultCode_CardPay_fail = 17;
        public final static int ResultCode_CMCCPay_Success = 18;
        public static final int ResultCode_HuafeiPay_Success = 19;

    }

    public static class LocalType {

        public final static String hk = "hk";
        public final static String America = "America";

    }

    /**
     * Fields declared in an interface are implicitly public static final, so the modifiers here
     * add nothing.
     */
    public interface ApiIntentExtraKEY {

        /**
         * 默认支付 字段
         */
        public final static String LEPAY_INFO = "lepayinfo";
        /**
         * 默认配置 字段
         */
        public final static String LEPAY_CONFIG = "lepay_config";
        /**
         * 默认定位 字段
         */
        public final static String LEPAY_LOCATE = "locate";

        /**
         * 默认商户id字段
         */
        public final static String MERCHANT_NO = "merchant_no";
        /**
         * 默认内容字段
         */
        public final static String LEPAY_CONTEXT = "lepay_context";
    }


    /**
     * Key names under which results are returned.
     */
    public interface LePayApiResult {

        /**
         * 默认返回 字段
         */
        public final static String LEPAY_CONTENT = "content";

        public static final String LEPAY_EPAYSTATUS = "ePayStatus";


    }

}

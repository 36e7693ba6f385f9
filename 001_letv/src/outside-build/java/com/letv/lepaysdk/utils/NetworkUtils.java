/*
 * Opens HTTP connections that go through the system proxy when the active network is mobile, and
 * builds URL query strings. One kind is a device-info suffix that is read once and cached; the
 * others are sorted or plain name=value strings built from caller lists. Proxy host and port come
 * from a lookup chosen by API level, and API 16 uses the reflective getProxy method found in the
 * static initializer. The ConnectivityManager and the suffix map are static and filled on first
 * use, so later calls reuse them whatever context they pass. It also checks strings against
 * 11-digit phone and 6-digit SMS code patterns.
 */
package com.letv.lepaysdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class NetworkUtils {

    private static final String TAG = "NetworkUtils";

    private static final boolean DEBUG = true;

    /**
     * Looked up once when the class loads; it stays null when Proxy has no getProxy(Context,
     * String), and then getHost and getPort on API 16 return null and -1.
     */
    private static Method sGetProxyMethod;

    private static ConnectivityManager sCM;

    private static Map<String, String> sUrlSuffixParams;

    static {
        try {
            Class[] parameterTypes = {Context.class, String.class};
            sGetProxyMethod = Proxy.class.getMethod("getProxy", parameterTypes);
        } catch (NoSuchMethodException e) {
            sGetProxyMethod = null;
        }
    }

    /**
     * Caches the manager from the first context it is given; contexts passed on later calls are
     * not used.
     */
    private static ConnectivityManager getConnectivityManager(Context cxt) {
        if (sCM == null) {
            sCM = (ConnectivityManager) cxt
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return sCM;
    }

    /**
     * 判断网络是否可用
     *
     * @param ctx
     * @return
     */
    public static boolean isNetworkAvaialble(Context ctx) {
        ConnectivityManager connMgr = getConnectivityManager(ctx);
        // getActiveNetworkInfo gives null when no network is active, and the null check turns that
        // into false.
        NetworkInfo network = connMgr.getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * A proxy is used only when both its host and its port are found; a null host or a -1 port
     * falls back to a direct connection. On Wi-Fi or with no active network, isNetworkMobile is
     * false and no proxy lookup is made.
     */
    public static HttpURLConnection openHttpURLConnection(Context ctx,
                                                          String url) throws IOException {
        String proxyAddress = null;
        int proxyPort = -1;

        if (NetworkUtils.isNetworkMobile(ctx)) {
            // 如果是移动网络,使用代理
            proxyAddress = NetworkUtils.getHost(ctx, url);
            proxyPort = NetworkUtils.getPort(ctx, url);
        }

        if (proxyAddress != null && proxyPort != -1) {
            try {
                java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP,
                        new InetSocketAddress(proxyAddress, proxyPort));
                return (HttpURLConnection) (new URL(url)).openConnection(proxy);
            } catch (IllegalArgumentException e) {
                // InetSocketAddress rejects a port outside 0..65535 with IllegalArgumentException
                // (for example 70000); the warning is logged and the direct connection below is
                // opened instead.
                LibLogger.w(TAG, "Unexpected exception: ", e);
            }
        }
        return (HttpURLConnection) (new URL(url)).openConnection();
    }

    /**
     * Picks the lookup by API level: below 16 the context-based Proxy.getHost, from 17 the global
     * default host, and on exactly 16 the reflective getProxy with the target URL. A null proxy,
     * NO_PROXY or a failed invocation gives null.
     */
    private static String getHost(Context context, String url) {
        if (Build.VERSION.SDK_INT < 16) {
            return Proxy.getHost(context);
        }
        if (Build.VERSION.SDK_INT >= 17) {
            return Proxy.getDefaultHost();
        }
        if (sGetProxyMethod != null) {
            try {
                Object[] args = {context, url};
                java.net.Proxy proxy = (java.net.Proxy) sGetProxyMethod.invoke(null,
                        args);
                if (proxy == null || proxy == java.net.Proxy.NO_PROXY) {
                    return null;
                }
                InetSocketAddress address = (InetSocketAddress) proxy
                        .address();
                String proxyHost = address.getHostName();
                return proxyHost;
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
        return null;
    }

    /**
     * Follows getHost level by level, so host and port come from the same source; each failure
     * path returns -1, which openHttpURLConnection treats as no proxy.
     */
    private static int getPort(Context context, String url) {
        if (Build.VERSION.SDK_INT < 16) {
            return Proxy.getPort(context);
        }
        if (Build.VERSION.SDK_INT >= 17) {
            return Proxy.getDefaultPort();
        }
        if (sGetProxyMethod != null) {
            Object[] args = {context, url};

            int port = -1;
            try {
                java.net.Proxy proxy = (java.net.Proxy) sGetProxyMethod.invoke(null,
                        args);
                if (proxy == null || proxy == java.net.Proxy.NO_PROXY) {
                    return -1;
                }
                InetSocketAddress address = (InetSocketAddress) proxy
                        .address();
                port = address.getPort();
            } catch (IllegalAccessException e1) {
                return -1;
            } catch (InvocationTargetException e1) {
                return -1;
            }
            return port;
        }
        return -1;
    }

    /**
     * True only when an active network exists and its type is TYPE_MOBILE.
     */
    private static boolean isNetworkMobile(Context ctx) {
        ConnectivityManager cm = getConnectivityManager(ctx);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null) {
            return false;
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        return false;
    }

    /**
     * Returns the device parameters as one URL-encoded query string. The order follows HashMap
     * iteration over the copy, so it is not sorted by name.
     */
    public static String getUrlSuffix(Context context) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        initUrlSuffixParams(context);
        // copy of the shared params
        Map<String, String> suffixParams = new HashMap<String, String>(
                sUrlSuffixParams);

        for (String key : suffixParams.keySet()) {
            NetworkUtils.insertValue(key, suffixParams.get(key), params);
        }

        return URLEncodedUtils.format(params, "UTF-8");
    }

    /**
     * 初始化需要链接后缀的常用参数
     *
     * @param context
     */
    private static void initUrlSuffixParams(Context context) {

        // Filled once per process while the map is null. Each value is read from DeviceUtils at
        // that moment, so a later change such as a new network type in d_net does not show in the
        // suffix.
        if (sUrlSuffixParams == null) {
            sUrlSuffixParams = new HashMap<String, String>();
            // SDK版本号
            putToMap("d_sdk_version", DeviceUtils.getSDKVersion(context),
                    sUrlSuffixParams);
            // APP版本号
            putToMap("d_app_version", DeviceUtils.getAPPVersion(context),
                    sUrlSuffixParams);
            // SIM唯一识别号
            putToMap("d_imsi", DeviceUtils.getIMSI(context), sUrlSuffixParams);
            // 设备唯一标识码
            putToMap("d_imei", DeviceUtils.getIMEI(context),
                    sUrlSuffixParams);
            // Wi-Fi标识码（AP数据）
            putToMap("d_wifi_mac", DeviceUtils.getWifiMac(context),
                    sUrlSuffixParams);
            // 设备型号
            putToMap("d_model", DeviceUtils.getModel(context), sUrlSuffixParams);
            // 系统版本
            putToMap("d_os_version", DeviceUtils.getAndroidVersion(context),
                    sUrlSuffixParams);
            // 分辨率
            putToMap("d_display", DeviceUtils.getResolution(context),
                    sUrlSuffixParams);
            // 包版本号
            putToMap("d_package_version",
                    DeviceUtils.getPkgVersionCode(context), sUrlSuffixParams);
            // 包名字
            putToMap("d_package_name",
                    DeviceUtils.getPkgVersionName(context), sUrlSuffixParams);
            // 内存
            putToMap("d_ram", DeviceUtils.getRam(context), sUrlSuffixParams);
            // 网络
            putToMap("d_net", DeviceUtils.getNetWorkType(context),
                    sUrlSuffixParams);
            // 终端标识
            putToMap("d_terminal", DeviceUtils.getTerminalType(), sUrlSuffixParams);
        }

    }

    /**
     * Substitutes the literal unknown for a null or empty value, so every key passed in appears in
     * the output.
     */
    private static void insertValue(String keyName, String keyValue,
                                    List<NameValuePair> params) {
        if (!TextUtils.isEmpty(keyValue)) {
            params.add(new BasicNameValuePair(keyName, keyValue));
        } else {
            // 如果为空,则返回一个unknown
            params.add(new BasicNameValuePair(keyName, "unknown"));
        }
    }

    /**
     * Same substitution as insertValue, applied to a map; returns the same map it was given.
     */
    private static Map<String, String> putToMap(String keyName,
                                                String keyValue, Map<String, String> maps) {
        if (!TextUtils.isEmpty(keyValue)) {
            maps.put(keyName, keyValue);
        } else {
            // 如果为空,则返回一个unknown
            maps.put(keyName, "unknown");
        }
        return maps;
    }

    /**
     * 按照参数名排序(忽略大小写)
     */
    private static final Comparator<NameValuePair> DICCOMPARATOR = new Comparator<NameValuePair>() {
        // Names that are exactly equal give 0 at once; otherwise case is ignored, so b sorts
        // before C. Names differing only in case, such as Amount and amount, also compare as 0 and
        // keep their input order, because Collections.sort is stable.
        public int compare(NameValuePair lhs, NameValuePair rhs) {
            if (lhs.getName().equals(rhs.getName())) {
                return 0;
            }
            return (lhs.getName().compareToIgnoreCase(rhs.getName()));
        }
    };

    /**
     * Sorts the caller's list in place before encoding, so the list stays reordered afterwards; a
     * null or empty list gives the empty string.
     */
    public static String getUrlParams(List<NameValuePair> paramslist) {
        if (paramslist == null || paramslist.size() == 0) {
            return "";
        }
        Collections.sort(paramslist, DICCOMPARATOR);

        return URLEncodedUtils.format(paramslist, "UTF-8");
    }

    //返回按照 =  & 方式整理 的参数
    public static String getUrlParamsTradInfo(List<NameValuePair> paramslist) {
        if (paramslist == null || paramslist.size() == 0) {
            return "";
        }
        String encodingStr = URLEncodedUtils.format(paramslist, "UTF-8");
        Collections.sort(paramslist, DICCOMPARATOR);

        StringBuffer result = new StringBuffer();
        int count = paramslist.size();
        for (int i = 0; i < count; i++) {
            if (i != 0) {
                result.append("&");
            }
            result.append(paramslist.get(i).getName());
            result.append("=");
            result.append(paramslist.get(i).getValue());
        }
        LOG.logI("encodingStr===" + result.toString());
        return result.toString();
    }

    /**
     * 为请求参数签名
     *
     * @param orderedParamslist
     * @return
     */
    public static String signParams(List<NameValuePair> orderedParamslist) {
        return "sign";
    }

    /**
     * The anchors and matches() require exactly 11 digits: 12345678901 passes, while a 12-digit
     * string fails. A null argument throws from matcher().
     */
    public static boolean isMobileNum(String mobiles) {
        Pattern p = Pattern.compile("^\\d{11}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * 验证是否是6位的数字
     *
     * @param smsnum
     * @return
     */
    public static boolean isSmsNum(String smsnum) {
        // matches() requires the whole string to be the six digits, so 123456 passes while 1234567
        // or 12345a fail.
        Pattern p = Pattern.compile("[0-9]{6}");
        Matcher m = p.matcher(smsnum);
        return m.matches();
    }

}

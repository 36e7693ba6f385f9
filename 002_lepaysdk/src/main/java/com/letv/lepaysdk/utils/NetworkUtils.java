/*
 * Groups network helpers: a connectivity check, opening HttpURLConnection through the carrier
 * proxy on mobile data, building a cached query string of device details, sorting and joining
 * request parameters, and small checks and conversions for phone numbers, SMS codes and IPv4
 * addresses. The ConnectivityManager, the device-parameter map and the reflected Proxy.getProxy
 * method are held in static fields and filled once.
 */
package com.letv.lepaysdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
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

/**
 * NetworkUtils Utility class to help dealing with connection.
 * 
 */
public class NetworkUtils {
	private static final String TAG = "NetworkUtils";

	private static final boolean DEBUG = true;
	/**
	 * Filled once by initUrlSuffixParams and read by getUrlSuffix and getBaseUrlSuffixCode. It
	 * stays null until getUrlSuffix first runs.
	 */
	private static Map<String, String> sUrlSuffixParams;
	

	private static ConnectivityManager sCM;
     
	private static ConnectivityManager getConnectivityManager(Context cxt) {
		// The manager is fetched from the first context passed in and is reused for every later
		// call, whatever context is given then.
		if (sCM == null) {
			sCM = (ConnectivityManager) cxt
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		return sCM;
	}

	// check network availability.
	public static boolean isNetworkAvaialble(final Context ctx) {
		ConnectivityManager connMgr = getConnectivityManager(ctx);
		NetworkInfo network = connMgr.getActiveNetworkInfo();
		return (network != null && network.isConnected());
	}

	public static HttpURLConnection openHttpURLConnection(Context ctx,
														  String url) throws IOException {
		String proxyHost = null;
		int proxyPort = -1;
		// A proxy is looked up only on mobile data. Wi-Fi and other network types connect
		// directly.
		if (isNetworkMobile(ctx)) {
			proxyHost = getHost(ctx, url);
			proxyPort = getPort(ctx, url);
		}
		HttpURLConnection urlConnection = null;
		if (proxyHost != null && proxyPort != -1) {
			// if wap network, using proxy host, the proxy port;
			java.net.Proxy proxy = null;
			try {
				// A null host or a port of -1 means no proxy was found, so this block is skipped.
				// InetSocketAddress rejects a port outside 0 to 65535 with
				// IllegalArgumentException; that is logged, urlConnection stays null, and the
				// direct connection below is used instead.
				proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(
						proxyHost, proxyPort));
				
				urlConnection = (HttpURLConnection) new URL(url)
						.openConnection(proxy);
			} catch (IllegalArgumentException e) {
				LibLogger.w(TAG,
						"Unexpected exception: ", e);
			}
		} 
		if (urlConnection == null) {

			urlConnection = (HttpURLConnection) new URL(url).openConnection(); 
		}
	
		return urlConnection;
	}

	private static String getHost(Context context, String url) {
		String host = null;
		// Below API 16 the host comes from Proxy.getHost(context), and from API 17 up from the
		// system default proxy. On API 16 alone it comes from the reflected getProxy(context,
		// url); reflection errors there are ignored and leave host null.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			host = Proxy.getHost(context);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				host = Proxy.getDefaultHost();
			else if (sGetProxyMethod != null) {
				try {
					Object proxy = sGetProxyMethod.invoke(null, context, url);
					if (proxy != null && proxy != java.net.Proxy.NO_PROXY) {
						InetSocketAddress address = (InetSocketAddress) ((java.net.Proxy) proxy)
								.address();
						host = address.getHostName();
					}
				} catch (IllegalAccessException e) {
				} catch (InvocationTargetException e) {
				}
			}
		}
		return host;
	}

	private static int getPort(Context context, String url) {
		int port = -1;
		// Follows the same three API-level branches as getHost, so the host and port come from the
		// same source. The port stays -1 when nothing is found.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			port = Proxy.getPort(context);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				port = Proxy.getDefaultPort();
			else if (sGetProxyMethod != null) {
				try {
					Object proxy = sGetProxyMethod.invoke(null, context, url);
					if (proxy != null && proxy != java.net.Proxy.NO_PROXY) {
						InetSocketAddress address = (InetSocketAddress) ((java.net.Proxy) proxy)
								.address();
						port = address.getPort();
					}
				} catch (IllegalAccessException e) {
				} catch (InvocationTargetException e) {
				}
			}
		}
		return port;
	}

	/**
	 * if network is mobile network, return true, or return false.
	 * 
	 * @param ctx
	 * @return boolean value.
	 */
	private static boolean isNetworkMobile(Context ctx) {
		ConnectivityManager cm = NetworkUtils
				.getConnectivityManager(ctx);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null)
			return networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
		return false;
	}

	public static String getUrlSuffix(Context context) {
		List<NameValuePair> ret = new ArrayList<NameValuePair>();
		// Parameters are gathered once. The loop iterates a copy, so the cached map is only read
		// here, and the output order follows HashMap iteration rather than insertion.
		initUrlSuffixParams(context);
		Map<String, String> temp = new HashMap<String, String>(
				sUrlSuffixParams);
		for (String key : temp.keySet()) {
			insertValue(key, temp.get(key), ret);
		}
		if (DEBUG) {

			LOG.logI(URLEncodedUtils.format(ret, "UTF-8"));
		}
		// URLEncodedUtils.format joins the pairs as key=value with & and form-encodes both parts,
		// so a model "A B" is sent as d_model=A+B.
		return URLEncodedUtils.format(ret, "UTF-8");

	}

	private static void initUrlSuffixParams(Context context) {

		// Runs only on the first call. Later calls keep the first values even if device state
		// changes, such as the network type in d_net.
		if (sUrlSuffixParams == null) {
			sUrlSuffixParams = new HashMap<String, String>();
			putToMap("d_sdk_version", DeviceUtils.getSDKVersion(context),
					sUrlSuffixParams);
			putToMap("d_app_version", DeviceUtils.getAPPVersion(context),
					sUrlSuffixParams);
			putToMap("d_imsi", DeviceUtils.getIMSI(context), sUrlSuffixParams);
			putToMap("d_imei", DeviceUtils.getIMEI(context), sUrlSuffixParams);
			putToMap("d_wifi_mac", DeviceUtils.getWifiMac(context),
					sUrlSuffixParams);
			putToMap("d_model", DeviceUtils.getModel(context), sUrlSuffixParams);
			putToMap("d_display", DeviceUtils.getResolution(context),
					sUrlSuffixParams);
			putToMap("d_package_version", DeviceUtils.getPkgVersionCode(context),
					sUrlSuffixParams);
			putToMap("d_package_name", DeviceUtils.getPkgVersionName(context),
					sUrlSuffixParams);
			putToMap("d_ram", DeviceUtils.getRam(context), sUrlSuffixParams);
			putToMap("d_net", DeviceUtils.getNetWorkType(context), sUrlSuffixParams);
			putToMap("d_terminal", DeviceUtils.getTerminalType(), sUrlSuffixParams);
			putToMap("d_osname", DeviceUtils.getOsName(), sUrlSuffixParams);
			putToMap("d_deviceid", DeviceUtils.getDeviceId(context), sUrlSuffixParams);
			putToMap("d_os_version", DeviceUtils.getOsVersion(), sUrlSuffixParams);
		}

	}

	
	public static HashMap<String,String> getBaseUrlSuffixCode(){
		// Returns a copy, so callers may change it freely. It is empty until getUrlSuffix has
		// built the parameters.
		return sUrlSuffixParams == null ? new HashMap<String, String>() : new HashMap<String, String>(sUrlSuffixParams);
	}

	private static void insertValue(String key, String strValue,
			List<NameValuePair> ret) {
		// Empty or null values are sent as "unknown", so the key is never dropped.
		if (!TextUtils.isEmpty(strValue)) {
			ret.add(new BasicNameValuePair(key, strValue));
		} else {
			ret.add(new BasicNameValuePair(key, "unknown"));
		}

	}

	private static Map<String, String> putToMap(String key, String strValue,
			Map<String, String> maps) {

		if (!TextUtils.isEmpty(strValue)) {
			maps.put(key, strValue);
		} else {
			maps.put(key, "unknown");
		}

		return maps;

	}
	

	/***
	 * 排序工具类 按参数名忽略大小写排序
	 */
	private static final Comparator<NameValuePair> DICCOMPARATOR = new Comparator<NameValuePair>() {
		// Orders by name ignoring case: "b", "A", "c" sort as A, b, c. Names that differ only in
		// case compare as 0, and Collections.sort is stable, so such pairs keep their input order.
		@Override
		public int compare(NameValuePair object1, NameValuePair object2) {

			if (object1.getName().equals(object2.getName())) {
				return 0;
			}

			return (object1.getName().compareToIgnoreCase(object2.getName()));

		}

	};

	/***
	 * 排序后编码拼接字符串
	 * 
	 * @param paramslist
	 * @return
	 */
	public static String getUrlParams(List<NameValuePair> paramslist) {

		// Sorts the caller's list in place, then form-encodes it. A null or empty list gives an
		// empty string.
		if (paramslist == null || paramslist.size() == 0) {
			return "";

		}

		Collections.sort(paramslist, DICCOMPARATOR);

		return URLEncodedUtils.format(paramslist, "UTF-8");
	}

	/***
	 * 不编码
	 * 
	 * @param paramslist
	 * @return
	 */
	public static String getAppendUrlParams(List<NameValuePair> paramslist) {

		if (paramslist == null || paramslist.size() == 0) {
			return "";
		}
		URLEncodedUtils.format(paramslist, "UTF-8");
		// Unlike getUrlParams, names and values are joined without encoding, and entries with an
		// empty value are left out: [b=2, a=1, c=] gives "a=1&b=2".
		Collections.sort(paramslist, DICCOMPARATOR);
		StringBuffer buffer = new StringBuffer();
		int count = paramslist.size();
		for (int i = 0; i < count; i++) {
			String value = paramslist.get(i).getValue();
			if (!TextUtils.isEmpty(value)) {
				if (i != 0) {
					buffer.append("&");
				}
				buffer.append(paramslist.get(i).getName());
				buffer.append("=");
				buffer.append(paramslist.get(i).getValue());
			}
		}
		if (DEBUG) {

			LOG.logI("encodingStr===" + buffer.toString());
		}

		return buffer.toString();
	}

	/***
	 * 参数签名，目前固定返回 "sign"
	 * 
	 * @param orderedParamslist
	 * @return
	 */
	public static String signParams(List<NameValuePair> orderedParamslist) {

		return "sign";
	}

	/***
	 * 检测是否为移动电话
	 * 
	 * @param mobiles
	 * @return
	 */
	public static boolean isMobileNum(String mobiles) {

		// The whole string must be exactly 11 ASCII digits, with no +, spaces or dashes. A null
		// argument throws from matcher.
		Pattern p = Pattern.compile("^\\d{11}$");
		Matcher m = p.matcher(mobiles);

		return m.matches();

	}

	/***
	 * 检测是否为短信验证码
	 * 
	 * @param smsnum
	 * @return
	 */
	public static boolean isSmsNum(String smsnum) {

		Pattern pattern = Pattern.compile("[0-9]{6}");
		Matcher matcher = pattern.matcher(smsnum);

		return matcher.matches();

	}

	/**
	 * 整数转ip，低字节在前
	 * 
	 * @param ipInt
	 * @return
	 */
	public static String int2ip(int ipInt) {
		// Takes the lowest byte as the first octet: 0x0100A8C0 gives 192.168.0.1. Masking with
		// 0xFF after each shift drops the sign extension, so negative ints still give octets from
		// 0 to 255.
		StringBuilder sb = new StringBuilder();
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	}

	/*********
	 * 获取ip
	 * 
	 * @return
	 */

	public static String getLocalIpAddress(Context context) {
		// Reads only the Wi-Fi interface address and converts it with int2ip. Any exception, such
		// as a null service, returns the literal "undefind".
		try {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			return int2ip(wifiInfo.getIpAddress());// 得到IPV4地址

		} catch (Exception ex) {

			return "undefind";
		}
	}

	/*****************
	 * 由键返回值
	 * 
	 * @param maplist
	 * @param key
	 * @return
	 */

	public static String keysToValues(Map<String, String> maplist, String key) {
		
		LOG.logI(key+"="+maplist.get(key));
		return maplist.get(key);
	}
	
	public static Map<String,String> extractUrlMaps(String url){
		Map<String,String> maplist = new HashMap<String, String>();
		// Splits on & and then on =, without URL-decoding: "a=1&b=2" gives {a=1, b=2}. Parts
		// without a value, such as "flag" or "k=", are skipped. For "s=x=y", s maps to x. A
		// repeated key keeps its last value.
		String[] array = url.split("&");
		for(String str:array){
			String[] param = str.split("=");
			if(param==null||param.length==0){
				continue;
			}else if(param!=null&&param.length>=2){
				maplist.put(param[0], param[1]);
			}
		}
		
		return maplist;
		
	}

	// 反射获取 Proxy.getProxy(Context, String)，用于 API 16
	private static Method sGetProxyMethod;
	static {
		// Runs once when the class loads. If Proxy has no public getProxy(Context, String), the
		// field stays null and the API 16 branch of getHost and getPort finds no proxy.
		try {
			@SuppressWarnings("unchecked")
			Class<?>[] typeArgs = { Context.class, String.class };
			sGetProxyMethod = Proxy.class.getMethod("getProxy", typeArgs);
		} catch (NoSuchMethodException e) {
			sGetProxyMethod = null;
		}
	}
}

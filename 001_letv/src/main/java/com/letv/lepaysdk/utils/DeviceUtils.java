/*
 * Collects device and environment facts as strings: hardware ids, model, screen size, storage
 * size, host package version, OS version, Android ID and network type, plus fixed SDK, app,
 * terminal and OS labels and API-level checks. Most getters catch any exception, log it while
 * DEBUG is set, and return "unknown", which also stands in for empty values.
 */
package com.letv.lepaysdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;

/**
 *         设备信息获取类
 * 
 */
public class DeviceUtils {
	/**
	 * Gates the failure logs in the catch blocks; while it is true, every caught failure is logged
	 * through LOG.logI.
	 */
	private static boolean DEBUG = true;
	/**
	 * Returned for values that are missing or empty, and for lookups that throw.
	 */
	private static final String UNKNOWN = "unknown";

	// 网络类型
	private final static int NET_TYPE_WIFI = 1;
	/**
	 * These codes and NET_TYPE_WIFI are set by the first switch in getNetWorkType and turned into
	 * labels by the second; 0 there means no known type.
	 */
	private final static int NET_TYPE_2G = 2;
	private final static int NET_TYPE_3G = 3;
	private final static int NET_TYPE_4G = 4;

	/**
	 * Returns the MAC address from the current Wi-Fi connection info, or "unknown" when there is
	 * no info, the address is empty, or the lookup throws.
	 */
	public static String getWifiMac(Context context) {
		try {
			String ret = UNKNOWN;

			WifiManager wifiMgr = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
			if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getMacAddress())) {
				ret = wifiInfo.getMacAddress();
			}
			return ret;
		} catch (Exception e) {
			if (DEBUG) {
				LOG.logI("Failed to get the wifiMac info." + e);
			}
			return UNKNOWN;
		}
	}

	/**
	 * The context is not used; Build.MODEL is read directly.
	 */
	public static String getModel(Context context) {
		try {
			if (TextUtils.isEmpty(Build.MODEL)) {
				return UNKNOWN;
			} else {
				return Build.MODEL;
			}
		} catch (Exception e) {
			if (DEBUG) {
				LOG.logI("failed to get the model info." + e);
			}
			return UNKNOWN;
		}
	}

	@SuppressWarnings("deprecation")
	public static String getResolution(Context context) {
		try {
			Display display = ((WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			String ret;
			// Puts the shorter side first so the result does not depend on orientation: 1920 wide
			// by 1080 high and 1080 wide by 1920 high both give "1080*1920".
			if (dm.widthPixels < dm.heightPixels) {
				ret = new StringBuilder(String.valueOf(dm.widthPixels))
						.append("*").append(dm.heightPixels).toString();
			} else {
				ret = new StringBuilder(String.valueOf(dm.heightPixels))
						.append("*").append(dm.widthPixels).toString();
			}
			return ret;
		} catch (Exception e) {
			if (DEBUG) {
				LOG.logI("Failed to get the hw info." + e);
			}
			return UNKNOWN;
		}
	}

	/**
	 * These two return fixed strings and read nothing from the device; getPkgVersionName gives the
	 * host package's version.
	 */
	public static String getSDKVersion(Context context) {
		return "0.0.3.0";
	}

	public static String getAPPVersion(Context context) {
		return "1.0.0";
	}

	/**
	 * Reads TelephonyManager.getDeviceId; an empty value or any exception, such as the
	 * SecurityException thrown without phone-state permission, gives "unknown".
	 */
	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			if (TextUtils.isEmpty(imei)) {
				return UNKNOWN;
			} else {
				return imei;
			}
		} catch (Exception e) {
			if (DEBUG) {
				LOG.logI("Failed to get the hw info." + e);
			}
			return UNKNOWN;
		}
	}

	/**
	 * Same pattern as getIMEI, using getSubscriberId.
	 */
	public static String getIMSI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm.getSubscriberId();
			if (TextUtils.isEmpty(imsi)) {
				return UNKNOWN;
			} else {
				return imsi;
			}
		} catch (Exception e) {
			if (DEBUG) {
				LOG.logI("Failed to get the IMSI info!" + e);
			}
			return UNKNOWN;
		}
	}

	public static String getPkgVersionName(Context context) {
		try {
			String pkgName = context.getPackageName();
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					pkgName, 0);
			// An empty versionName counts as missing; an unknown package name throws
			// NameNotFoundException, which the catch below turns into "unknown".
			if (packageInfo == null || TextUtils.isEmpty(packageInfo.versionName)) {
				return UNKNOWN;
			} else {
				return packageInfo.versionName;
			}
		} catch (Exception e) {
			if (DEBUG) {
				LOG.logI("Failed to get PkgVersionName!" + e);
			}
			return UNKNOWN;
		}
	}

	public static String getPkgVersionCode(Context context) {
		try {
			String pkgName = context.getPackageName();
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					pkgName, 0);
			if (packageInfo == null) {
				return UNKNOWN;
			} else {
				// versionCode is an int, so a found package always yields digits, such as "12".
				return String.valueOf(packageInfo.versionCode);
			}
		} catch (Exception e) {
			if (DEBUG) {
				LOG.logI("Failed to get PkgVersionCode!" + e);
			}
			return UNKNOWN;
		}
	}

	@SuppressWarnings("deprecation")
	public static String getRam(Context context) {
		try {
			File root = Environment.getDataDirectory();
			StatFs sf = new StatFs(root.getPath());
			// Total size in bytes of the filesystem that holds the data directory; both factors
			// are longs before multiplying, so 4096-byte blocks times 2,000,000 blocks gives
			// "8192000000" without int overflow.
			long blockSize = sf.getBlockSize();
			long blockCount = sf.getBlockCount();
			return Long.toString(blockSize * blockCount);
		} catch (Exception e) {
			if (DEBUG) {
				LOG.logI("Failed to get the hw info." + e);
			}
			return UNKNOWN;
		}
	}

	/**
	 * Unlike the other getters this one has no try/catch; with no active network it returns
	 * "unknown".
	 */
	public static String getNetWorkType(Context context) {
		int status = 0;
		NetworkInfo ni = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (ni == null) {
			return UNKNOWN;
		}
		if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
			TelephonyManager teleManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// A mobile network is classified only when NetworkUtils reports it available;
			// otherwise status stays 0 and the result is "unknown".
			boolean bIsNetworkAvailable = NetworkUtils
					.isNetworkAvaialble(context);
			if (bIsNetworkAvailable) {
				int type = teleManager.getNetworkType();
				// Maps the radio type to a generation, for example NETWORK_TYPE_HSPA to 3G and
				// NETWORK_TYPE_LTE to 4G; any type not listed gives 0.
				switch (type) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					status = NET_TYPE_2G;
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					status = NET_TYPE_3G;
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					status = NET_TYPE_4G;
					break;
				default:
					status = 0;
					break;
				}
			}
		} else if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
			status = NET_TYPE_WIFI;
		}
		// Turns the code into the returned label; status 0, which is also what any active type
		// other than mobile or Wi-Fi leaves, falls to the default "unknown".
		String type = UNKNOWN;
		switch (status) {
		case NET_TYPE_WIFI:
			type = "WIFI";
			break;
		case NET_TYPE_2G:
			type = "2G";
			break;
		case NET_TYPE_3G:
			type = "3G";
			break;
		case NET_TYPE_4G:
			type = "4G";
			break;
		default:
			type = UNKNOWN;
		}

		return type;

	}

	/**
	 * 途径类型
	 */
	public static String getTerminalType() {
		return "PHONE";
	}

	/**
	 * 系统名称
	 */
	public static String getOsName() {
		return "android";
	}

	/**
	 * 系统版本
	 */
	public static String getOsVersion() {
		// A null or empty release string gives "unknown".
		return TextUtils.isEmpty(Build.VERSION.RELEASE) ? UNKNOWN : Build.VERSION.RELEASE;
	}

	/**
	 * 设备id：Android ID
	 */
	public static String getDeviceId(Context context) {
		try {
			// Reads ANDROID_ID from Settings.Secure; an empty value or an exception gives
			// "unknown".
			String id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			return TextUtils.isEmpty(id) ? UNKNOWN : id;
		} catch (Exception e) {
			if (DEBUG) {
				LOG.logI("Failed to get the deviceId info." + e);
			}
			return UNKNOWN;
		}
	}

	public static String getAndroidVersion(Context context) {
		try {
			// The API level as a decimal string, for example "19" on Android 4.4.
			return String.valueOf(Build.VERSION.SDK_INT);
		} catch (Exception e) {
			if (DEBUG) {
				LOG.logI("Failed to get the androidVersion info." + e);
			}
			return UNKNOWN;
		}
	}

	/**
	 * 判断是否Android 2.2 VERSION_CODES.FROYO
	 */
	public static boolean hasFroyo() {
		// Each has... check is true on the named release and on every later API level.
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO;
	}

	/**
	 * 判断是否Android 2.3 VERSION_CODES.GINGERBREAD
	 */
	public static boolean hasGingerbread() {
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD;
	}

	/**
	 * 判断是否Android 3.0 VERSION_CODES.HONEYCOMB
	 */
	public static boolean hasHoneycomb() {
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * 判断是否Android 3.1 VERSION_CODES.HONEYCOMB_MR1
	 */
	public static boolean hasHoneycombMR1() {
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1;
	}

	/**
	 * 判断是否Android 4.1 VERSION_CODES.JELLY_BEAN
	 */
	public static boolean hasJellyBean() {
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN;
	}

	/**
	 * 判断是否Android 4.4 VERSION_CODES.KITKAT
	 */
	public static boolean hasKitKat() {
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT;
	}

}

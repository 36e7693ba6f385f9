package com.letv.letvsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.letv.lepaysdk.utils.DeviceUtils;

public class DeviceUtil {

	public static String getMacAddress(Context context) {
		return DeviceUtils.getWifiMac(context);
	}

	public static String getIMEI(Context context) {
		return DeviceUtils.getIMEI(context);
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active. isConnected() is false while a connection is still being
		// set up.
		NetworkInfo network = cm.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}
}

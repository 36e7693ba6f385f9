package com.letv.lepaysdk.utils;

import android.util.Log;

import com.letv.lepaysdk.Constants;

/**
 * The SDK's logger: every message goes to android.util.Log under Constants.TAG.
 */
public class LOG {

	/**
	 * No level or debug check here, so every call is logged.
	 */
	public static void logD(String msg) {
		Log.d(Constants.TAG, msg);
	}

	public static void logI(String msg) {
		Log.i(Constants.TAG, msg);
	}

	public static void logE(String msg) {
		Log.e(Constants.TAG, msg);
	}

}

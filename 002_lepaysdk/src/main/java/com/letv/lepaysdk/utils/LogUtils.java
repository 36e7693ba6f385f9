package com.letv.lepaysdk.utils;

import android.util.Log;

/**
 * Logs under the tag the caller names (JsonUtils logs under its own TAG).
 */
public class LogUtils {

	/**
	 * Only the error level exists. The tag is passed straight through.
	 */
	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

}

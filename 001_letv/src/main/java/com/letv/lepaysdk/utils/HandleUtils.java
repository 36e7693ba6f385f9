/*
 * Turns a Message's what code into a localized error text, looked up by resource name through
 * ResourceUtil, and shows it with ToastUtils.
 */
package com.letv.lepaysdk.utils;

import android.content.Context;
import android.os.Message;

public class HandleUtils {

	public static void processHandle(Context context, Message msg) {
		String str = null;
		// Codes 0 to 6 select the texts for no network, HTTP 404, HTTP 500, other HTTP status, IO,
		// JSON and AES errors; any other code sets no text and shows nothing.
		switch (msg.what) {
		case 0:
			str = context.getString(ResourceUtil.getStringResource(context, "lepay_exception_nonetwork"));
			break;
		case 1:
			str = context.getString(ResourceUtil.getStringResource(context, "lepay_exception_httpstatus_404"));
			break;
		case 2:
			str = context.getString(ResourceUtil.getStringResource(context, "lepay_exception_httpstatus_500"));
			break;
		case 3:
			str = context.getString(ResourceUtil.getStringResource(context, "lepay_exception_httpstatus"));
			break;
		case 4:
			str = context.getString(ResourceUtil.getStringResource(context, "lepay_exception_iostatus"));
			break;
		case 5:
			str = context.getString(ResourceUtil.getStringResource(context, "lepay_exception_json"));
			break;
		case 6:
			str = context.getString(ResourceUtil.getStringResource(context, "lepay_exception_aeserror"));
			break;
		}
		if (str != null) {
			ToastUtils.makeText(context, str);
		}
	}

}

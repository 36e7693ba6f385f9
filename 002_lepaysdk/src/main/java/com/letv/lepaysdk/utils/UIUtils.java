/*
 * Reads the context's display metrics.
 */
package com.letv.lepaysdk.utils;

import android.content.Context;

public class UIUtils {

	/**
	 * 屏幕高度（像素）
	 */
	public static int getScreenHeightPixels(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * dp 转 px
	 */
	public static int dipToPx(Context context, int dip) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds: 3 dp at density 1.5 is 4.5, giving 5 px.
		return (int) (dip * density + 0.5f);
	}

}

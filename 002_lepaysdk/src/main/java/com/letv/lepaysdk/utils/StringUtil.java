/*
 * Small text helpers: a mobile-number check, the current two-digit year and month from the device
 * clock, and two-colour spans whose colours are looked up by resource name.
 */
package com.letv.lepaysdk.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.Calendar;
import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * Eleven digits, the first 1 and the second 3 to 9: 13812345678 matches, 12812345678 does not.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 是否为手机号（11位，1开头）
	 */
	public static boolean hasMobile(String mobile) {
		return MOBILE.matcher(mobile).matches();
	}

	/**
	 * 当前年份的后两位，如 2017 -> 17（用于卡有效期 MM/YY 校验）
	 */
	public static int getSuffixYear() {
		// A year like 2005 gives 5, not "05".
		return Calendar.getInstance().get(Calendar.YEAR) % 100;
	}

	/**
	 * 当前月份，1-12
	 */
	public static int getSuffixMonth() {
		// Calendar.MONTH counts from 0, so January gives 0 + 1 = 1.
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	/**
	 * 拼接 text1 与 text2，两段分别着色；颜色按资源名给出（如 "c555555"），为空则不着色
	 */
	public static SpannableStringBuilder textSpan1(Context context, String text1, String text2, String colorName1, String colorName2) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(text1);
		// end1 splits the two spans: "ab" + "cde" colours [0,2) and [2,5).
		int end1 = builder.length();
		builder.append(text2);
		if (!TextUtils.isEmpty(colorName1)) {
			int color = context.getResources().getColor(ResourceUtil.getColorResource(context, colorName1));
			builder.setSpan(new ForegroundColorSpan(color), 0, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (!TextUtils.isEmpty(colorName2)) {
			int color = context.getResources().getColor(ResourceUtil.getColorResource(context, colorName2));
			builder.setSpan(new ForegroundColorSpan(color), end1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

}

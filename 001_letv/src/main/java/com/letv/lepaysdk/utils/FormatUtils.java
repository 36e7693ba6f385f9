/*
 * Small text helpers: a price with two decimals, a string resource filled with one value and
 * parsed as HTML, and the last four characters of a card number.
 */
package com.letv.lepaysdk.utils;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import java.text.DecimalFormat;

public class FormatUtils {

	/**
	 * 小数点后留两位
	 * */
	public static String str2float(String price) {

		DecimalFormat df = new DecimalFormat("#0.00");
		// A non-numeric price throws NumberFormatException; "3" gives "3.00" and "12.5" gives
		// "12.50".
		double money = Double.valueOf(price);
		return df.format(money);
	}

	/**
	 * 用字符串资源格式化文本并按HTML显示
	 * */
	public static Spanned str2html(Context context, int resStrID,
			String text) {
		String str = String.format(context.getResources().getString(resStrID),
				text);
		return Html.fromHtml(str);
	}
	
	/**
	 * 截取银行卡号后四位。
	 * */
    public static String formate(String cardno){
    	
    	int length=cardno.length();
    	// Needs at least four characters, or substring throws; "6222020012345678" gives "5678".
    	return cardno.substring(length-4);
    }



}

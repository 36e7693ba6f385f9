/*
 * Static string helpers for emptiness checks, null handling, space removal, zero padding, ellipsis
 * truncation and rounding a score's first decimal.
 */
package com.letv.letvsdk.utils;

import android.text.TextUtils;

public class StringUtil {
	public static boolean isEmptyString(String str) {
		// Whitespace-only strings and the text "null" in any letter case also count as empty, so
		// "NULL" returns true.
		return str == null || "".equals(str.trim()) || "null".equalsIgnoreCase(str);
	}

	public static String changeNullToEmpty(String str) {
		if (str == null) {
			return "";
		} else {
			return str;
		}
	}

	public static String addZreoIfLessThanTen(int n) {
		String str = "";
		// One is added before padding, so 0 gives "01", 8 gives "09" and 9 gives "10".
		n = n + 1;
		if (n < 10) {
			str = "0" + n;
		} else {
			str = n + "";
		}
		return str;
	}

	public static boolean isNotNull(String str){
		return str != null && !"".equals(str.trim());
	}

	public static String replaceSpaceCharacter(String str){
		String result = "";
		if (str != null && !"".equals(str)){
			result = str.replace(" ", "");
		}
		return result;
	}

    //超出max个字符就...
	public static String getEllipsisString(String s, int max){
		String result = "";
		if (!TextUtils.isEmpty(s)){
			if (s.length() <= max){
				result = s;
			} else {
				// The ellipsis is added after max characters, so "abcdef" with max 3 gives
				// "abc..." and the result is longer than max.
				result = s.substring(0, max) + "...";
			}
		}

		return result;
	}

    public static float getFormatScore(float score) {
        if (score == 0 || score == 0.0 || String.valueOf(score).length() == 1) {
            return score;
        }
        String scoreStr = String.valueOf(score);
        // first digit after the decimal point
        int dotIndex = scoreStr.indexOf('.');
        String lastValue = scoreStr.substring(dotIndex + 1, dotIndex + 2);
        int lastNumber = Integer.valueOf(lastValue);
        // The first decimal digit maps 0–2 to 0, 3–6 to 5 and 7–9 to 9, so 7.4 becomes 7.5 and 7.8
        // becomes 7.9.
        if (0 <= lastNumber && lastNumber <= 2) {
            lastNumber = 0;
        } else if (3 <= lastNumber && lastNumber <= 6) {
            lastNumber = 5;
        } else {
            lastNumber = 9;
        }
        scoreStr = scoreStr.replace("." + lastValue, "." + lastNumber);
        float resultScore = Float.valueOf(scoreStr);
        return resultScore;
    }

}

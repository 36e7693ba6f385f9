/*
 * Splits Alipay's raw result string into its status and result values, reading each by its key.
 */
package com.letv.lepaysdk.alipay;

/**
 * 支付宝支付结果：解析 "resultStatus={9000};memo={...};result={...}" 形式的原始结果串
 */
public class AliPayResult {

	private String resultStatus;
	private String result;

	public AliPayResult(String rawResult) {
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
	}

	/**
	 * 支付状态码：9000 成功，4000 失败（如未安装支付宝），6001 用户取消 ...
	 */
	public String getStaus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	/**
	 * 取 key={...} 的值；值以 "};" 或串尾的 "}" 结束
	 */
	private static String getValue(String rawResult, String key) {
		String prefix = key + "={";
		int start = rawResult.indexOf(prefix);
		// A missing key yields null, so getStaus() or getResult() may return null.
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		// For "resultStatus={9000};memo={x};result={ok}", resultStatus ends at the first "};" and
		// gives "9000"; result has no "};" after it, so it ends at the last "}" and gives "ok".
		int end = rawResult.indexOf("};", start);
		if (end < 0) {
			end = rawResult.lastIndexOf("}");
		}
		return rawResult.substring(start, end);
	}

}

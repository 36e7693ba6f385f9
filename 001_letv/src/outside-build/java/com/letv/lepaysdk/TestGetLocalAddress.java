package com.letv.lepaysdk;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * 从/data/data/com.letv.lepay.ChangeServerAddress/files/lds.cfg初始化服务器地址
 */
public class TestGetLocalAddress {

	// 初始化服务器地址
	public static String getLocalAddress(Context context) {
		BufferedReader reader = null;
		String url = "https://gateway.payment.example/gateway-app/api/androidapi";
		try {
			PackageManager pm = context.getPackageManager();
			// getApplicationInfo throws when that package is not installed; the catch below turns
			// this into the default URL.
			String path = pm.getApplicationInfo(
					"com.letv.lepay.ChangeServerAddress",
					PackageManager.GET_META_DATA).dataDir
					+ "/files/lds.cfg";
			File f = new File(path);
			if (f.exists()) {
				// 文件存在
				reader = new BufferedReader(new FileReader(f));
				String line = reader.readLine();
				if (null != line) {
					url = line;
					if (!"".equals(url) && (url.startsWith("http://") || url.startsWith("https://")))
						return url;
					else {
						url = "https://gateway.payment.example/gateway-app/api/androidapi";
					}
				} else {
					url = "https://gateway.payment.example/gateway-app/api/androidapi";
				}
			} else {
				url = "https://gateway.payment.example/gateway-app/api/androidapi";
			}
		} catch (Exception e) {
			url = "https://gateway.payment.example/gateway-app/api/androidapi";
		} finally {
			// Errors from closing the reader are ignored, so they never change the returned URL.
			try {
				if (null != reader) {
					reader.close();
				}
			} catch (Exception e) {
			}
		}
		return url;
	}
}

/*
 * Runs one HTTP request off the UI thread: doInBackground builds the url from the query map, sends
 * the form body for POST, reads the answer and parses it as JSON. onPostExecute then passes the
 * status code and the parsed object to the callback on the UI thread. Any exception in the
 * background step yields a null object.
 */
package com.letv.accountoathsdk.request;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * One request to the sign-in service, run in the background; the answer, read as JSON, is handed
 * to the callback on the UI thread (null when the request failed or the answer is no JSON).
 */
public class HttpsRequest extends AsyncTask<Void, Void, JSONObject> {

	private static final String TAG = "LetvAccountOathSDK";
	/**
	 * Milliseconds, applied separately to connecting and to each read.
	 */
	private static final int TIMEOUT = 10000;

	public interface RequestCallbackForHttps {
		void onFinishRequest(int respondCode, JSONObject response);
	}

	private RequestCallbackForHttps mCallback;
	private String mUrl;
	private HashMap<String, Object> mQueryParams;
	private HashMap<String, Object> mBodyParams;
	private String mMethod;
	/**
	 * Stays -1 when the request fails before a status line is read, so the callback then gets -1
	 * with a null answer.
	 */
	private int mRespondCode = -1;

	/**
	 * @param queryParams added to the url, may be null
	 * @param bodyParams sent as a form body, may be null
	 * @param method "GET" or "POST"
	 */
	public HttpsRequest(RequestCallbackForHttps callback, String url,
			HashMap<String, Object> queryParams, HashMap<String, Object> bodyParams, String method) {
		mCallback = callback;
		mUrl = url;
		mQueryParams = queryParams;
		mBodyParams = bodyParams;
		mMethod = method;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		HttpURLConnection conn = null;
		try {
			String url = mUrl;
			String query = encode(mQueryParams);
			// With a null or empty query map the url is used exactly as given.
			if (query.length() > 0) {
				url = url + "?" + query;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(mMethod);
			if ("POST".equals(mMethod)) {
				byte[] body = encode(mBodyParams).getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			mRespondCode = conn.getResponseCode();
			// Codes of 400 and above are read from the error stream, so a JSON error body still
			// reaches the callback together with its code.
			InputStream in = mRespondCode < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// getErrorStream can return null; then the text stays empty, the JSONObject
			// constructor throws, and the answer becomes null.
			while (in != null && (n = in.read(buf)) > 0) {
				content.write(buf, 0, n);
			}
			String text = content.toString("UTF-8");
			Log.d(TAG, mMethod + " " + mUrl + " -> " + mRespondCode + " " + text);
			return new JSONObject(text);
		} catch (Exception e) {
			Log.d(TAG, mMethod + " " + mUrl + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(JSONObject response) {
		if (mCallback != null) {
			mCallback.onFinishRequest(mRespondCode, response);
		}
	}

	/**
	 * Joins entries as k=v pairs separated by '&', URL-encoding key and value in UTF-8; values go
	 * through String.valueOf, so {a: "x y"} becomes a=x+y. Pair order follows the HashMap's
	 * iteration order.
	 */
	private static String encode(HashMap<String, Object> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
		}
		return sb.toString();
	}
}

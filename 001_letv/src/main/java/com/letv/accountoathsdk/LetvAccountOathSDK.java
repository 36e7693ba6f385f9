package com.letv.accountoathsdk;

import android.app.Activity;
import android.content.Intent;

import com.letv.accountoathsdk.activity.OathAccountActivity;

import java.util.HashMap;

/**
 * Entry of the account login: keeps the app's id, secret, redirect address and callback where the
 * login screens read them, and opens the account screen (OathAccountActivity).
 */
public class LetvAccountOathSDK {

	/** The page the sign-in service sends the login WebView to, with the code, after a login. */
	private static final String REDIRECT_URI = "https://sso.account.example/oauthopen/callback";

	/** Result code of the web login screen when the login failed. */
	public static final int oathFailureBack = Activity.RESULT_FIRST_USER + 1;
	/** Result code of the web login screen when the user closed it. */
	public static final int oathUserClickBack = Activity.RESULT_FIRST_USER + 2;

	/**
	 * These are static so the login screens can read them without a reference to this object. Each
	 * StartLoginOathAccount call overwrites them, so the latest caller's callback and app
	 * credentials are used.
	 */
	public static OathCallback mCallback;
	public static String appid;
	public static String appsecret;
	public static String redirect_uri;

	private Activity mActivity;

	public LetvAccountOathSDK(Activity activity) {
		mActivity = activity;
	}

	/**
	 * @param changeAccount true: show the account list instead of logging the last account in
	 */
	public void StartLoginOathAccount(String appid, String appkey, OathCallback callback,
			boolean changeAccount) {
		LetvAccountOathSDK.appid = appid;
		LetvAccountOathSDK.appsecret = appkey;
		// redirect_uri is always this fixed address, and OathSdkUtil sends it together with the
		// code.
		LetvAccountOathSDK.redirect_uri = REDIRECT_URI;
		mCallback = callback;

		Intent intent = new Intent(mActivity, OathAccountActivity.class);
		// This is sent as int 1 or 0, not a boolean, so the reader has to use getIntExtra.
		intent.putExtra("changeAccount", changeAccount ? 1 : 0);
		mActivity.startActivity(intent);
	}

	public interface OathCallback {
		/** The logged-in user: letv_uid, nickname, access_token, file_300*300 ... file_50*50. */
		void onOathResult(HashMap<String, Object> userMap);

		void onOathCloseClick();

		void onOathBackClick();
	}
}

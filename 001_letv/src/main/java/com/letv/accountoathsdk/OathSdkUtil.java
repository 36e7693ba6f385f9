/*
 * Completes an authorization-code login in two chained requests: the code is exchanged for a uid
 * and tokens, then the user's profile is fetched with that token. Each answer counts as success
 * only when its status parses to 1 and every key read from it is present. Any other answer, a
 * JSONException, or a request RequestUtil reports as not started goes to loginFailed. On success
 * the dialog is dismissed, the user map goes to the static callback, the account is stored and the
 * screen finishes. The app id, secret and redirect address come from LetvAccountOathSDK's static
 * fields, so StartLoginOathAccount must have set them first.
 */
package com.letv.accountoathsdk;

import android.app.Activity;

import com.letv.accountoathsdk.activity.OathAccountActivity;
import com.letv.accountoathsdk.activity.OathBaseActivity;
import com.letv.accountoathsdk.request.HttpsRequest.RequestCallbackForHttps;
import com.letv.accountoathsdk.request.RequestUtil;
import com.letv.accountoathsdk.widget.LeLoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Finishes a login that ended with an authorization code: exchanges the code for tokens, fetches
 * the user, reports the user through LetvAccountOathSDK.mCallback and stores the account.
 */
public class OathSdkUtil {

	/**
	 * @param activity the web login screen (isPhoneAccount false), which ends with RESULT_OK or
	 *            oathFailureBack, or the account screen (isPhoneAccount true, code from the
	 *            phone's account app), which finishes or shows the login failure
	 */
	public static void getAccessToken(String code, final LeLoadingDialog dialog,
			final OathBaseActivity activity, final boolean isPhoneAccount) {
		// The dialog is shown only when activity.getStatus() returns false; every later step
		// dismisses it only if it is showing, so both cases are handled.
		if (!activity.getStatus()) {
			dialog.show();
		}
		RequestCallbackForHttps callback = new RequestCallbackForHttps() {

			@Override
			public void onFinishRequest(int respondCode, JSONObject response) {
				try {
					// The null check comes first so a failed request or a non-JSON reply goes to
					// the failure branch instead of throwing.
					if (response != null
							&& RequestUtil.safeInteger(response.getString("status")) == 1) {
						JSONObject result = response.getJSONObject("result");
						getUserBasicInfo(result.getString("uid"), result.getString("access_token"),
								result.getString("refresh_token"), dialog, activity, isPhoneAccount);
					} else {
						loginFailed(dialog, activity, isPhoneAccount);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loginFailed(dialog, activity, isPhoneAccount);
				}
			}
		};
		// A false return is treated as a failure at once, without waiting for the callback.
		if (!RequestUtil.getAccessTokenFromServer(callback, activity, LetvAccountOathSDK.appid,
				LetvAccountOathSDK.appsecret, code, LetvAccountOathSDK.redirect_uri)) {
			loginFailed(dialog, activity, isPhoneAccount);
		}
	}

	private static void getUserBasicInfo(String uid, final String accessToken,
			final String refreshToken, final LeLoadingDialog dialog, final OathBaseActivity activity,
			final boolean isPhoneAccount) {
		RequestCallbackForHttps callback = new RequestCallbackForHttps() {

			@Override
			public void onFinishRequest(int respondCode, JSONObject response) {
				try {
					if (response != null
							&& RequestUtil.safeInteger(response.getString("status")) == 1) {
						JSONObject result = response.getJSONObject("result");
						HashMap<String, Object> userInfo = new HashMap<String, Object>();
						// The map and the stored record use letv_uid from this answer, not the uid
						// passed in.
						String uid = result.getString("letv_uid");
						String nikeName = result.getString("nickname");
						userInfo.put("letv_uid", uid);
						userInfo.put("nickname", nikeName);
						userInfo.put("access_token", accessToken);
						userInfo.put("file_300*300", result.getString("file_300*300"));
						userInfo.put("file_200*200", result.getString("file_200*200"));
						userInfo.put("file_70*70", result.getString("file_70*70"));
						userInfo.put("file_50*50", result.getString("file_50*50"));

						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						// The user is reported before the record is saved and the screen finishes;
						// mCallback may be null, and then only the record is kept.
						if (LetvAccountOathSDK.mCallback != null) {
							LetvAccountOathSDK.mCallback.onOathResult(userInfo);
						}
						new ConfigureManager(isPhoneAccount).addAccountRecord(activity, uid,
								accessToken, refreshToken, nikeName);

						// Only the web login screen gets RESULT_OK; the account screen just
						// finishes.
						if (!isPhoneAccount) {
							activity.setResult(Activity.RESULT_OK);
						}
						activity.finish();
					} else {
						loginFailed(dialog, activity, isPhoneAccount);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loginFailed(dialog, activity, isPhoneAccount);
				}
			}
		};
		if (!RequestUtil.getUserBasicInfoFromServer(callback, activity, LetvAccountOathSDK.appid,
				uid, accessToken)) {
			loginFailed(dialog, activity, isPhoneAccount);
		}
	}

	private static void loginFailed(LeLoadingDialog dialog, OathBaseActivity activity,
			boolean isPhoneAccount) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		// A failure on the account screen leaves it open with its error layout; the cast relies on
		// isPhoneAccount being true only when the activity is an OathAccountActivity.
		if (isPhoneAccount) {
			((OathAccountActivity) activity).setOtherLoginErrorLayout();
		} else {
			activity.setResult(LetvAccountOathSDK.oathFailureBack);
			activity.finish();
		}
	}
}

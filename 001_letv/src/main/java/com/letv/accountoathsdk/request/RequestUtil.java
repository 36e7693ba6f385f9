/*
 * Builds and starts the HTTPS calls of the OAuth flow: exchanging a code for an access token,
 * fetching a user's basic info, and refreshing a token. Each call first checks for an active,
 * available network and sends nothing when offline. When online, it fills a parameter map, logs
 * the full URL and executes an HttpsRequest that carries the caller's callback. GET calls pass the
 * map as the third constructor argument and POST calls pass it as the fourth.
 */
package com.letv.accountoathsdk.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.letv.accountoathsdk.LetvAccountOathSDK;

import java.util.HashMap;

public class RequestUtil {

	private static final String TAG = "LetvAccountOathSDK";
	private static final String SERVER_URL = "https://sso.accounts.example";

	/**
	 * Parses a decimal int and falls back to 0 on any failure. For example, "42" gives 42, while
	 * null, "abc" or "2147483648" (past Integer.MAX_VALUE) give 0, so a real 0 cannot be told
	 * apart from an error.
	 */
	public static int safeInteger(String intValue) {
		int value = 0;
		try {
			value = Integer.parseInt(intValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public static boolean isNetworkConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo yields null when no network is active, and that case counts as
		// disconnected.
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network != null) {
			return network.isAvailable();
		}
		return false;
	}

	public static boolean checkNetwork(Context ctx) {
		boolean isConnected = true;
		// 检查网络连接
		if (!isNetworkConnected(ctx)) {
			isConnected = false;
		}
		return isConnected;
	}

	public static boolean getAccessTokenFromServer(HttpsRequest.RequestCallbackForHttps mcallback, Context ctx, 
            String client_id , String client_secret , String code , String redirect_uri) {
	    // The boolean returned reports only this network check, not whether the token request
	    // succeeds.
	    boolean isConnected = checkNetwork(ctx);
	    if(isConnected) {
            String path = "/oauthopen/accesstoken";       
            
            HashMap<String, Object> params = new HashMap<String, Object>();
            // With an empty code the map stays empty and the POST is still sent, with no
            // parameters.
            if (!TextUtils.isEmpty(code)) {
                 params.put("client_id", client_id);
                 params.put("client_secret", client_secret);
            	 params.put("code", code);
            	 params.put("redirect_uri", redirect_uri);	
            }
            Log.d(TAG , "getAccessTokenFromServer:" + SERVER_URL + path);

            HttpsRequest request = new HttpsRequest(mcallback, SERVER_URL + path , null , params , "POST");
            request.execute();
        }

        return isConnected;
	}
	
	/**
	 * Sends the same GET as getUserBasicInfoFromServer, but returns the started request, or null
	 * when offline, so the caller keeps a handle on it.
	 */
	public static  HttpsRequest getUserBasicInfoRequestFromServer(HttpsRequest.RequestCallbackForHttps mcallback, Context ctx, String client_id , String uid , String accessToken) {
		 boolean isConnected = checkNetwork(ctx);
		 HttpsRequest request = null;
		    if (isConnected) {
		        String path = "/oauthopen/userbasic";
		        
		        HashMap<String, Object> params = new HashMap<String, Object>();
		        // An empty client_id leaves the map empty, so uid and accessToken are not sent
		        // either.
		        if (!TextUtils.isEmpty(client_id)){
		        	params.put("client_id", client_id);
		        	params.put("uid", uid);
		        	params.put("access_token", accessToken);
		        }
		        Log.d(TAG , "getUserBasicInfoFromServer:" + SERVER_URL + path);
		        
		        request = new HttpsRequest(mcallback , SERVER_URL + path , params , null , "GET");
				request.execute();
		    }
		    
		    return request;
	}
	
    public static boolean getUserBasicInfoFromServer(HttpsRequest.RequestCallbackForHttps mcallback, Context ctx, String client_id , String uid , String accessToken) {
        boolean isConnected = checkNetwork(ctx);
        if (isConnected) {
            String path = "/oauthopen/userbasic";
            
            HashMap<String, Object> params = new HashMap<String, Object>();
            if (!TextUtils.isEmpty(client_id)){
            	params.put("client_id", client_id);
            	params.put("uid", uid);
            	params.put("access_token", accessToken);
            }
            Log.d(TAG , "getUserBasicInfoFromServer:" + SERVER_URL + path);
            
            HttpsRequest request = new HttpsRequest(mcallback , SERVER_URL + path , params , null , "GET");
			request.execute();
        }
        
        return isConnected;
    }
  
    public static boolean updateAceessToken(HttpsRequest.RequestCallbackForHttps mcallback, Context ctx, String client_id , String uid , String refreshToken) {
    	boolean isConnected = checkNetwork(ctx);
        if (isConnected) {
            String path = "/oauthopen/refreshtoken";
            
            HashMap<String, Object> params = new HashMap<String, Object>();
            if (!TextUtils.isEmpty(client_id)) {
            	params.put("client_id", client_id);
            	params.put("uid", uid);
            	params.put("refreshtoken", refreshToken);
            	// redirect_uri is read from LetvAccountOathSDK's static field at call time, so it
            	// must be set before a refresh is requested.
            	params.put("redirect_uri", LetvAccountOathSDK.redirect_uri);	
            }
            Log.d(TAG , "updateAceessToken:" + SERVER_URL + path);

            HttpsRequest request = new HttpsRequest(mcallback , SERVER_URL + path , null , params , "POST");
            request.execute();
 
        }
        
        return isConnected;
    }

}

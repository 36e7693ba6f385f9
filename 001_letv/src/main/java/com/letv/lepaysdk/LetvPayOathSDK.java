/*
 * Starts a payment by first asking a server for trade data through SmartApiUtils.getLetvBuy. When
 * the reply holds both errorMessage and outTradeNo, it stores the trade in LePayManager and hands
 * the errorMessage value as the trade string to the inherited doPay. LePayCallback turns the enum
 * result into "success" or "failed" strings and reads back a LePayInfo under the process id plus
 * "_lepaykey" to supply the cooperator order number. creatString rewrites the result message into
 * a re-encoded query that drops the merchant fields and adds that order number.
 */
package com.letv.lepaysdk;

import android.app.Activity;
import android.text.TextUtils;

import com.letv.lepaysdk.model.LeTradeInfo;
import com.letv.lepaysdk.smart.JSONBase;
import com.letv.lepaysdk.smart.LePayInfo;
import com.letv.lepaysdk.smart.LePayManager;
import com.letv.lepaysdk.smart.SmartApiListener;
import com.letv.lepaysdk.smart.SmartApiUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LetvPayOathSDK extends LePayApi {

	/**
	 * payInfo must really be a LePayInfo, because the success path casts it before storing it; any
	 * other LeTradeInfo subtype fails there with ClassCastException.
	 */
	public static void StartPayOath(final Activity context, final LeTradeInfo payInfo,
			final LePayCallback callback) {
		SmartApiUtils.getLetvBuy(context, new SmartApiListener() {
            @Override
            public void onRequestEnd() {
            }

            @Override
            public void onSuccess(Object content) {
            	if (content != null) {
					try {
						JSONObject jsonObject = new JSONObject(content.toString());
						final String tradeInfo = jsonObject.optString("errorMessage");
						final String out_trade_no = jsonObject.optString("outTradeNo");
						// Both fields must be non-empty; the errorMessage field carries the trade
						// string that doPay sends on, and outTradeNo becomes the trade number.
						if (!TextUtils.isEmpty(tradeInfo) &&
								!TextUtils.isEmpty(out_trade_no)) {
							// The trade number is set before registering, so the stored entry
							// already carries it when the payment result later looks it up.
							payInfo.setTrade_no(out_trade_no);
							LePayManager.getInstance().addLePayInfo((LePayInfo) payInfo);
							doPay(context, tradeInfo, callback);
						}
					} catch (JSONException e) {
						// A reply that is not valid JSON is reported as empty result and message
						// strings; the empty result string makes payResult skip the message
						// rewrite.
						if(callback!=null){
							callback.payResult("", "");
					      }
						e.printStackTrace();
					}
				}else{
					  if(callback!=null){
						   callback.payResult("", "");
					   }
				}
            }

            @Override
            public boolean onServerFailure(JSONBase jsonBase) {
            	// A server failure is reported through the same empty-string result as a null
            	// reply.
            	if(callback!=null){
					callback.payResult("", "");
				}
				return false;
            }
        },payInfo);
	}

	 public static abstract class LePayCallback implements LePay.ILePayCallback {

	        @Override
	        public void payResult(ELePayState status, String message) {
	            // For example, ELePayState.OK gives "success"; every other state, null included,
	            // gives "failed".
	            payResult(status == ELePayState.OK ? "success" : "failed", message);
	        }

	        /**
	         * 获取异步返回的支付结果
	         */
	        public void payResult(String resultInfo, String message) {	
	    	    // "-1" stands in as the order number when no LePayInfo is stored under this
	    	    // process's key.
	    	    LePayInfo lepayInfo=LePayManager.getInstance().getLePayInfo(android.os.Process.myPid()+"_lepaykey");
	    	    if (lepayInfo!=null) {
	    	    	LePayResult(resultInfo, message,lepayInfo.getCooperator_order_no());
				}else {
					LePayResult(resultInfo, message,"-1");
				}
	            // Only a non-empty result string gets its message rewritten by creatString; the
	            // empty strings from the failure paths pass through unchanged.
	            if (resultInfo != null && !resultInfo.equals("")) {
	            	 message =  creatString(message);
	            }
	            // Both overloads are called in turn, first with the order number and the raw
	            // message, then with the rewritten message; by default both do nothing, so
	            // subclasses override whichever they need.
	            LePayResult(resultInfo, message);
	        }
	        
	        public void LePayResult(String resultInfo, String message,String tradeId) {
	        }
	        public void LePayResult(String resultInfo, String message) {
	        }

	    }
	 /**
	  * Example: "merchant_no=1&a=2&b" decodes, drops "b" (not exactly one '=') and merchant_no,
	  * and appends the order number X, giving "a=2&cooperator_order_no=X", which is returned
	  * encoded as "a%3D2%26cooperator_order_no%3DX".
	  */
	 public static String creatString(String resultInfo) {
		 try {
			resultInfo = URLDecoder.decode(resultInfo, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
         String[] str = resultInfo.split("&");
         List<NameValuePair> paramList = new ArrayList<NameValuePair>();
         for (int i = 0; i < str.length; i++) {
             String[] param = str[i].split("=");
             if (param.length == 2) {
                 if (!"merchant_no".equals(param[0]) && !"merchant_business_id".equals(param[0]) ) {
                	 paramList.add(new BasicNameValuePair(param[0], param[1]));
                 }
             }
             
         }
         LePayInfo lepayInfo=LePayManager.getInstance().getLePayInfo(android.os.Process.myPid()+"_lepaykey");
	     if (lepayInfo!=null) {
	    	 paramList.add(new BasicNameValuePair("cooperator_order_no",lepayInfo.getCooperator_order_no()));
		}else {
			 paramList.add(new BasicNameValuePair("cooperator_order_no","-1"));
		}
		// The list is never empty here, since cooperator_order_no is always appended.
		return getUrlParams(paramList);
	}
	 
	 /**
	  * Joins the pairs as name=value separated by '&' in list order, then URL-encodes the whole
	  * string, so '=' and '&' come out as %3D and %26; a null or empty list gives "".
	  */
	 private static String getUrlParams(List<NameValuePair> params) {
	        String paramUrl = "";
	        if (params == null || params.size() == 0) {
	            return paramUrl;
	        }
	        URLEncodedUtils.format(params, "UTF-8");
	        StringBuffer paramSB = new StringBuffer();
	        for (int i = 0, count = params.size(); i < count; i++) {
	            if (i != 0) {
	            	paramSB.append("&");
	            }
	            paramSB.append(params.get(i).getName());
	            paramSB.append("=");
	            paramSB.append(params.get(i).getValue());
	        }
	        
	        try {
	        	paramUrl = URLEncoder.encode(paramSB.toString(), "UTF-8");
	        } catch (UnsupportedEncodingException e) {
	        	paramUrl = "";
	        	e.printStackTrace();
	        }
	        return paramUrl;
	    }
}

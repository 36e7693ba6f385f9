/*
 * Builds the string used for sign checking from a CallbackContent. Fifteen named fields become
 * name/value pairs, and getUrlParams sorts them by name, ignoring case, and joins them as
 * name=value pairs separated by "&".
 */
package com.letv.lepaysdk.utils;

import com.letv.lepaysdk.model.CallbackContent;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * 对回调的参数全部组装
 * */
public class ContenbackUtils {

    
    public static String contentbacktostring(CallbackContent callbackcontent) {
    	
        // The order of adding does not matter, since the list is sorted before joining; a getter
        // that returns null is appended as the text "null".
        List<NameValuePair> paramslist = new LinkedList<NameValuePair>();
        paramslist.add(new BasicNameValuePair("version", callbackcontent.getVersion()));
        paramslist.add(new BasicNameValuePair("trade_type", callbackcontent.getTrade_type()));
        paramslist.add(new BasicNameValuePair("trade_result", callbackcontent.getTrade_result()));
        paramslist.add(new BasicNameValuePair("merchant_id", callbackcontent.getMerchant_id()));
        paramslist.add(new BasicNameValuePair("merchant_business_id", callbackcontent.getMerchant_business_id()));
        paramslist.add(new BasicNameValuePair("app_id", callbackcontent.getApp_id()));
        paramslist.add(new BasicNameValuePair("merchant_no", callbackcontent.getMerchant_no()));
        paramslist.add(new BasicNameValuePair("out_trade_no", callbackcontent.getOut_trade_no()));
        paramslist.add(new BasicNameValuePair("lepay_order_no", callbackcontent.getLepay_order_no()));
        paramslist.add(new BasicNameValuePair("userid", callbackcontent.getUserid()));
        paramslist.add(new BasicNameValuePair("letv_user_id", callbackcontent.getLetv_user_id()));
        paramslist.add(new BasicNameValuePair("price", callbackcontent.getPrice()));
        paramslist.add(new BasicNameValuePair("product_id", callbackcontent.getProduct_id()));
        paramslist.add(new BasicNameValuePair("paytime", callbackcontent.getPaytime()));
        paramslist.add(new BasicNameValuePair("sign_type", callbackcontent.getSign_type()));
        String params = getUrlParams(paramslist);
        LOG.logI("进行sign验证的字符串:" + params);
        return params;
    }
    /**
     * Returns "" for a null or empty list; otherwise the caller's list is sorted in place, and
     * each value is appended as it stands.
     */
    public static String getUrlParams(List<NameValuePair> params) {
        if (params == null || params.size() == 0) {
            return "";
        } else {
            URLEncodedUtils.format(params, "UTF-8");
            // Collections.sort is stable, so equal names keep their insertion order; the callback
            // fields end up as app_id, lepay_order_no, letv_user_id, merchant_business_id,
            // merchant_id, merchant_no, out_trade_no, paytime, price, product_id, sign_type,
            // trade_result, trade_type, userid, version.
            Collections.sort(params, DICCOMPARATOR);
            StringBuffer content = new StringBuffer();
            for (int i = 0, size = params.size(); i < size; i++) {
                // "&" goes only between pairs, so two pairs give "a=1&b=2" with no leading or
                // trailing separator.
                if (i != 0) {
                    content.append("&");
                }
                content.append(params.get(i).getName()).append("=").append(params.get(i).getValue());
            }
            return content.toString();
        }
    }
    /**
     * Orders pairs by name alone and never looks at values; names that differ only in case compare
     * as equal, and a null name throws NullPointerException.
     */
    private final static Comparator<NameValuePair> DICCOMPARATOR = new Comparator<NameValuePair>() {
        public int compare(NameValuePair object1, NameValuePair object2) {
            // 这里只需要比较key
            if (object1.getName().equals(object2.getName())) {
                return 0;
            }
            return (object1.getName().compareToIgnoreCase(object2.getName()));
        }
    };


}

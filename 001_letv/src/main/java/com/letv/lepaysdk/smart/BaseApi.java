package com.letv.lepaysdk.smart;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;

public class BaseApi {

    /**
     * 生成请求：urlParams放在地址的查询串中，postParams以表单（utf-8）POST
     */
    public static HttpUriRequest getHttpRequestByApi(Context context, String url, List<NameValuePair> urlParams,
            ArrayList<NameValuePair> postParams) {
        if (urlParams != null && !urlParams.isEmpty()) {
            // Joins with "&" when the address already has a query, so "a?x=1" plus y=2 becomes
            // "a?x=1&y=2".
            url = url + (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(urlParams, "utf-8");
        }
        HttpPost post = new HttpPost(url);
        try {
            post.setEntity(new UrlEncodedFormEntity(postParams, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return post;
    }
}

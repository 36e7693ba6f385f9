/*
 * Serializable bean that the app fills through setters to describe a trade. toString() writes the
 * filled fields as key=value pairs in a fixed order and leaves out empty ones, and app_key is the
 * only field that can be read back. Nothing is checked or encoded here.
 */
package com.letv.lepaysdk.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 应用发起支付的交易信息
 * <p>
 * toString() gives the params string (k=v&k=v) that the cashier reads; app_key is not part of it,
 * it is the key the trade is signed with.
 */
public class LePayTradeInfo implements Serializable {

    /**
     * The only field with a getter; it is never written into the params string.
     */
    private String app_key;
    /**
     * 服务名，LePayApi填写
     */
    private String service;
    /**
     * 商户号
     */
    private String merchant_no;
    /**
     * 商户业务号
     */
    private String merchant_business_id;
    /**
     * 商户订单号
     */
    private String out_trade_no;
    private String price;
    private String currency;
    private String pay_expire;
    private String product_id;
    private String product_name;
    private String product_desc;
    private String product_urls;
    private String notify_url;
    private String user_id;
    private String user_name;
    private String timestamp;
    /**
     * 本地ip，LePayApi填写
     */
    private String ip;
    /**
     * 地区："hk"、"America"，其它为国内
     */
    private String locale;
    private String language;

    public String getApp_key() {
        return app_key;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setMerchant_no(String merchant_no) {
        this.merchant_no = merchant_no;
    }

    public void setMerchant_business_id(String merchant_business_id) {
        this.merchant_business_id = merchant_business_id;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setPay_expire(String pay_expire) {
        this.pay_expire = pay_expire;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public void setProduct_desc(String product_desc) {
        this.product_desc = product_desc;
    }

    public void setProduct_urls(String product_urls) {
        this.product_urls = product_urls;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * 支付参数串：k=v&k=v，空值不写
     */
    @Override
    public String toString() {
        // The keys always come out in this order, whatever order the setters were called in. For
        // example, with service "pay", price "1.00" and all else empty, the result is
        // "service=pay&price=1.00".
        StringBuilder sb = new StringBuilder();
        append(sb, "service", service);
        append(sb, "merchant_no", merchant_no);
        append(sb, "merchant_business_id", merchant_business_id);
        append(sb, "out_trade_no", out_trade_no);
        append(sb, "price", price);
        append(sb, "currency", currency);
        append(sb, "pay_expire", pay_expire);
        append(sb, "product_id", product_id);
        append(sb, "product_name", product_name);
        append(sb, "product_desc", product_desc);
        append(sb, "product_urls", product_urls);
        append(sb, "notify_url", notify_url);
        append(sb, "user_id", user_id);
        append(sb, "user_name", user_name);
        append(sb, "timestamp", timestamp);
        append(sb, "ip", ip);
        append(sb, "locale", locale);
        append(sb, "language", language);
        return sb.toString();
    }

    private static void append(StringBuilder sb, String key, String value) {
        // Null and "" are treated alike, so an unset field leaves out its key entirely rather than
        // writing "key=".
        if (TextUtils.isEmpty(value)) {
            return;
        }
        // "&" goes only between pairs, so the string never starts with "&"; with every field empty
        // the result is "".
        if (sb.length() > 0) {
            sb.append("&");
        }
        // Values are appended exactly as stored, with no URL encoding.
        sb.append(key).append("=").append(value);
    }
}

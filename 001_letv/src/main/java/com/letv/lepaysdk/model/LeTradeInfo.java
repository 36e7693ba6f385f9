/*
 * Serializable trade description made of thirteen String fields, each with a getter and a setter;
 * price, expiry and currency are kept as text, not numbers.
 */
package com.letv.lepaysdk.model;

import java.io.Serializable;

/**
 * 游戏的一笔交易：由游戏填写，下单时发给订单服务
 */
public class LeTradeInfo implements Serializable {

    /**
     * Every field starts as an empty string, so a getter returns "" rather than null unless its
     * setter was given null. The fields have package access, so classes in the same package can
     * read and write them without the setters.
     */
    String letv_user_id = "";
    String letv_user_access_token = "";
    String trade_no = "";
    String price = "";
    String product_id = "";
    String product_name = "";
    String product_desc = "";
    String product_urls = "";
    String notify_url = "";
    /**
     * Stored as given, with no format or range check.
     */
    String pay_expire = "";
    String currency = "";
    String user_id = "";
    String user_name = "";

    public String getLetv_user_id() {
        return letv_user_id;
    }

    public void setLetv_user_id(String letv_user_id) {
        this.letv_user_id = letv_user_id;
    }

    public String getLetv_user_access_token() {
        return letv_user_access_token;
    }

    public void setLetv_user_access_token(String letv_user_access_token) {
        this.letv_user_access_token = letv_user_access_token;
    }

    public String getTrade_no() {
        return trade_no;
    }

    public void setTrade_no(String trade_no) {
        this.trade_no = trade_no;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Any string is accepted; no number check or unit conversion happens on set.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getProduct_desc() {
        return product_desc;
    }

    public void setProduct_desc(String product_desc) {
        this.product_desc = product_desc;
    }

    public String getProduct_urls() {
        return product_urls;
    }

    public void setProduct_urls(String product_urls) {
        this.product_urls = product_urls;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public String getPay_expire() {
        return pay_expire;
    }

    public void setPay_expire(String pay_expire) {
        this.pay_expire = pay_expire;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
}

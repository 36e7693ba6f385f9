package com.letv.lepaysdk.model;

import java.io.Serializable;

/**
 * 描述 : 支付方式
 */
public class Paymodes implements Serializable {

    /**
     * Only version 1 of the serialized form exists; changing fields without changing this breaks
     * reading previously serialized instances.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The following values match the paymode_code strings sent by the server, so they must stay
     * byte-for-byte identical.
     */
    public static final String WECHATPAY = "tencentWechatAppPay";//支付方式:微信支付
    public static final String ALIPAY = "alipaySecurityAppPay";//支付方式:支付宝
    public static final String CREDITCARD = "baseYeePayBindPay";//支付方式:快捷支付(信用卡)
    public static final String SAVINGSCARD = "savingsCard";//支付方式:借记卡支付

    /**
     * paymode_account_id = '1': 快捷支付码支付 先获取token再绑卡支付（绑卡信息）；
     * paymode_account_id = '2': 信用卡绑卡支付。
     * paymode_account_id = '3': 快捷支付码支付 先获取token再绑卡支付（绑卡信息）.
     * paymode_account_id = '4': 储蓄卡绑卡支付。
     */
    public static final String PAYSDK = "1";//收银台绑卡
    /**
     * These four values are compared against paymode_account_id, which is a string, not an int.
     */
    public static final String FIRSTPAY = "2";//信用卡首次支付
    public static final String FASTPAY = "3";//快捷卡首次支付
    public static final String SAVINGS_CARD_FIRSTPAY = "4";//储蓄卡首次支付
    /**
     * This is a paymode_code value, not an account id, even though it is grouped with the
     * account-id constants.
     */
    public static final String YEEPAY_CREDITCARDPAY_CCB = "yeepay_creditcardpay_ccb";
    /**
     * 图标
     */
    private String paymode_icon;
    /**
     * id
     */
    private String paymode_id;
    /**
     * 标示
     */
    private String paymode_code;
    /**
     * 支付方式名称
     */
    private String paymode_name;
    /**
     * paymode_type=0，面向用户，paymode_type=1，面向商户
     */
    private String paymode_type;
    /**
     * 描述
     */
    private String paymode_desc;
    /**
     * paymode_account_id = '1': 快捷支付码支付 先获取token再绑卡支付（绑卡信息）；
     * paymode_account_id = '2': 信用卡绑卡支付。
     * paymode_account_id = '3': 快捷支付码支付 先获取token再绑卡支付（绑卡信息）.
     * paymode_account_id = '4': 储蓄卡绑卡支付。
     */
    private String paymode_account_id;
    /**
     * 支付信息
     */
    private String paymode_promote_message;
    /**
     * 控制是否显示指定的支付通道
     * '0': 不显示
     * '1': 显示
     */
    private String paymode_is_display;

    /**
     * 支付方式绑定ID
     */
    private String paymode_account_bind_id;


    /**
     * Every field is a raw server string. Fields filled with optString are "" rather than null
     * when absent.
     */
    public String getPaymode_icon() {
        return paymode_icon;
    }

    public void setPaymode_icon(String paymode_icon) {
        this.paymode_icon = paymode_icon;
    }

    public String getPaymode_id() {
        return paymode_id;
    }

    public void setPaymode_id(String paymode_id) {
        this.paymode_id = paymode_id;
    }

    public String getPaymode_code() {
        return paymode_code;
    }

    public void setPaymode_code(String paymode_code) {
        this.paymode_code = paymode_code;
    }

    public String getPaymode_name() {
        return paymode_name;
    }

    public void setPaymode_name(String paymode_name) {
        this.paymode_name = paymode_name;
    }

    public String getPaymode_type() {
        return paymode_type;
    }

    public void setPaymode_type(String paymode_type) {
        this.paymode_type = paymode_type;
    }

    public String getPaymode_desc() {
        return paymode_desc;
    }

    public void setPaymode_desc(String paymode_desc) {
        this.paymode_desc = paymode_desc;
    }

    public String getPaymode_promote_message() {
        return paymode_promote_message;
    }

    public void setPaymode_promote_message(String paymode_promote_message) {
        this.paymode_promote_message = paymode_promote_message;
    }

    public String getPaymode_account_id() {
        return paymode_account_id;
    }

    public void setPaymode_account_id(String paymode_account_id) {
        this.paymode_account_id = paymode_account_id;
    }

    public String getPaymode_is_display() {
        return paymode_is_display;
    }

    public void setPaymode_is_display(String paymode_is_display) {
        this.paymode_is_display = paymode_is_display;
    }

    /**
     * The lowercase "get"/"set" prefix differs from the other accessors, and callers reference
     * these exact names.
     */
    public String getpaymode_account_bind_id() {
        return paymode_account_bind_id;
    }

    public void setpaymode_account_bind_id(String paymode_account_bind_id) {
        this.paymode_account_bind_id = paymode_account_bind_id;
    }
}

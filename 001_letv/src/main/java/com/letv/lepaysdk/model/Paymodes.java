/*
 * Serializable description of one payment option, plus shared code constants. Two groups of fields
 * sit side by side. The paymode_* fields each have a getter and a setter, and
 * JsonParser.getTradeInfo fills them from one entry of a "paymodes" array. The cashier fields from
 * pay_type onward mostly have getters only, and only channel_id and bind_id have setters, so no
 * code in this class assigns the rest. The static isSupportPayType checks a pay_type code against
 * a fixed list and reads no instance state.
 */
package com.letv.lepaysdk.model;

import java.io.Serializable;

/**
 * 描述 : 支付方式
 */
public class Paymodes implements Serializable {

    /**
     * The serialization id is fixed, so field changes that Java serialization treats as compatible
     * can still read older streams instead of failing on an id mismatch.
     */
    private static final long serialVersionUID = 1L;

    /**
     * These are String constants, so any comparison against a value read from JSON has to use
     * equals; == on a parsed string would not match.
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
     * PAYSDK, FIRSTPAY, FASTPAY and SAVINGS_CARD_FIRSTPAY hold "1" to "4", the same strings listed
     * for paymode_account_id, so they can be compared with getPaymode_account_id().
     */
    public static final String FIRSTPAY = "2";//信用卡首次支付
    public static final String FASTPAY = "3";//快捷卡首次支付
    public static final String SAVINGS_CARD_FIRSTPAY = "4";//储蓄卡首次支付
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
     * 收银台（当前版本）的支付方式字段，名字即JSON的key
     * 支付类型：1 支付宝，2 微信，3 已绑定银行卡，4 花呗分期，31 信用卡，32 储蓄卡，
     * 46 支付宝wap签约，47 支付宝连续划扣，68 话费，115 银联
     */
    private String pay_type;
    /**
     * 支付渠道id（56 微信签约，57 微信快捷）
     */
    private String channel_id;
    private String bind_id;
    /**
     * 连续包月价格
     */
    private String autorenew_price;
    /**
     * "0": 默认隐藏（其它支付方式）
     */
    private String display;
    /**
     * Like most cashier fields below, these have a getter but no setter here, while channel_id and
     * bind_id can be changed after creation.
     */
    private String icon_url;
    private String name;
    private String desc;
    private String title;
    private String subtitle;
    private String phone_no;
    private String card_no;
    private String card_url;
    /**
     * 海外支付页面地址
     */
    private String url;
    /**
     * 花呗分期信息（HBZfInfo的JSON数组）
     */
    private String data;

    /**
     * 收银台能处理的支付类型（56微信签约、57微信免密支付按渠道处理）
     */
    public static boolean isSupportPayType(String payType) {
        // Exact, case-sensitive match against twelve codes. For example, "31" gives true, while
        // null, " 31", "031" and "5" give false. 56 and 57 are described as channel ids on
        // channel_id, yet they are accepted here as pay types.
        return "1".equals(payType) || "2".equals(payType) || "3".equals(payType)
                || "4".equals(payType) || "31".equals(payType) || "32".equals(payType)
                || "46".equals(payType) || "47".equals(payType) || "68".equals(payType)
                || "115".equals(payType) || "56".equals(payType) || "57".equals(payType);
    }

    /**
     * Returns the raw code, which may be null; isSupportPayType gives false for null.
     */
    public String getPay_type() {
        return pay_type;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getBind_id() {
        return bind_id;
    }

    public void setBind_id(String bind_id) {
        this.bind_id = bind_id;
    }

    public String getAutorenew_price() {
        return autorenew_price;
    }

    public String getDisplay() {
        return display;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getPhone_no() {
        return phone_no;
    }

    public String getCard_no() {
        return card_no;
    }

    public String getCard_url() {
        return card_url;
    }

    public String getData() {
        return data;
    }

    public String getUrl() {
        return url;
    }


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

    /**
     * JsonParser fills this with optString, so an entry without the key gets "" rather than null,
     * and "" matches none of PAYSDK, FIRSTPAY, FASTPAY or SAVINGS_CARD_FIRSTPAY.
     */
    public void setPaymode_account_id(String paymode_account_id) {
        this.paymode_account_id = paymode_account_id;
    }

    public String getPaymode_is_display() {
        return paymode_is_display;
    }

    /**
     * Also filled with optString, so a missing key gives "", which is neither "0" nor "1".
     */
    public void setPaymode_is_display(String paymode_is_display) {
        this.paymode_is_display = paymode_is_display;
    }

    /**
     * Unlike the other accessors, these start with a lower-case p. JsonParser.getTradeInfo calls
     * setpaymode_account_bind_id by this exact name, so renaming it means changing that call too.
     */
    public String getpaymode_account_bind_id() {
        return paymode_account_bind_id;
    }

    public void setpaymode_account_bind_id(String paymode_account_bind_id) {
        this.paymode_account_bind_id = paymode_account_bind_id;
    }
}

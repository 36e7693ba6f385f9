/*
 * Holds the fields of a payment result's callback content, each as a String with its own setter
 * and, except for sign, a getter. Amounts and times keep the exact text they were set with;
 * nothing is parsed, converted or checked here.
 */
package com.letv.lepaysdk.model;

/**
 * @Description : 支付结果的回调内容(callback_content)
 */
public class CallbackContent {

    /**
     * version is stored as text with no format check.
     */
    private String version;//版本号
    private String trade_type;//交易类型
    private String trade_result;//支付结果
    private String merchant_id;
    private String merchant_business_id;//业务Id
    private String app_id;
    private String merchant_no;//商户号
    private String out_trade_no;//商户订单号
    private String lepay_order_no;
    /**
     * userid and letv_user_id are separate fields set independently; the class does not relate one
     * to the other.
     */
    private String userid;
    private String letv_user_id;
    /**
     * price is text; any conversion to a number is left to the code that reads it.
     */
    private String price;//金额
    private String product_id;//商品Id
    private String paytime;//支付时间
    /**
     * sign has a setter but no getter, so once set it cannot be read back through this class,
     * while sign_type can.
     */
    private String sign;//签名
    private String sign_type;//加密类型

    /**
     * Every getter returns null until its setter is called, since no field has a default value.
     */
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getTrade_type() {
        return trade_type;
    }

    public void setTrade_type(String trade_type) {
        this.trade_type = trade_type;
    }

    public String getTrade_result() {
        return trade_result;
    }

    public void setTrade_result(String trade_result) {
        this.trade_result = trade_result;
    }

    public String getMerchant_id() {
        return merchant_id;
    }

    public void setMerchant_id(String merchant_id) {
        this.merchant_id = merchant_id;
    }

    public String getMerchant_business_id() {
        return merchant_business_id;
    }

    public void setMerchant_business_id(String merchant_business_id) {
        this.merchant_business_id = merchant_business_id;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getMerchant_no() {
        return merchant_no;
    }

    public void setMerchant_no(String merchant_no) {
        this.merchant_no = merchant_no;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public String getLepay_order_no() {
        return lepay_order_no;
    }

    public void setLepay_order_no(String lepay_order_no) {
        this.lepay_order_no = lepay_order_no;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getLetv_user_id() {
        return letv_user_id;
    }

    public void setLetv_user_id(String letv_user_id) {
        this.letv_user_id = letv_user_id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getPaytime() {
        return paytime;
    }

    public void setPaytime(String paytime) {
        this.paytime = paytime;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSign_type() {
        return sign_type;
    }

    public void setSign_type(String sign_type) {
        this.sign_type = sign_type;
    }
}

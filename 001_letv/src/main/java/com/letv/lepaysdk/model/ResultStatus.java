/*
 * Holds the fields of one server response as parsed by JsonParser.getResultStatus, which sets a
 * field only when its JSON key has a non-empty value. Unset strings and the bank list therefore
 * stay null, and the two ints stay 0. setStatus derives statusInt from status, so the two agree
 * only while statusInt is written through setStatus. If no status was parsed, statusInt keeps its
 * default 0, the same value as success, and only getStatus() returning null tells that case apart.
 */
package com.letv.lepaysdk.model;

import java.util.List;

/**
 * @Description : 通用返回码解析
 */
public class ResultStatus {
    /**状态_成功*/
    public static final String STATUS_SUCCESS = "success";
    /**状态_失败*/
    public static final String STATUS_FAIL = "fail";

    /**
     * 0 when status is exactly "success" and 1 otherwise, as written by setStatus; the default 0
     * remains when setStatus is never called.
     */
    private int statusInt;//状态字段
    private String status;//状态字段
    private String message;//代码
    private String messagedesc;//描述
    private String tradeSeq;//交易流水号
    private String query_order_url;//商家订单查询接口地址
    private String sms_key;
    private String creditcardToken;//短信验证码
    private String payContent;//快钱支付支付内容
    private String callbackContent;//乐视支付信用卡、借记卡支付(无需验证码)返回支付结果
    private String smsContent;//短信内容
    private String channelCode;//渠道号
    private String bankName;//银行名称
    private String isValid;//有效期
    private String mobile;//手机后4位
    /**
     * JsonParser puts the "result" key here; resultStr is assigned only in the catch branch taken
     * when reading that key throws JSONException.
     */
    private String result;//认证结果
    private String resultStr;//认证str结果
    private String bankIconUrl;//银行卡图标
    /**
     * onekeypayState and pay_password_state keep the raw strings from the response keys
     * onekeypay_state and pay_password_state; no value is checked here.
     */
    private String onekeypayState;
    private String pay_password_state;
    private String protocol;//协议名称
    private String protocol_url;//协议地址
    private String accessToken;

    /**
     * Stays 0 when the response has no non-empty retry_times, so 0 by itself does not show whether
     * the key was sent.
     */
    private int retryTimes;//短信可重试次数

    /**
     * null when the response has no "banks" array; an empty array gives an empty list instead.
     */
    private List<BankInfo> bankInfoList;

    public String getPayContent() {
        return payContent;
    }

    public void setPayContent(String payContent) {
        this.payContent = payContent;
    }

    public String getBankIconUrl() {
        return bankIconUrl;
    }

    public void setBankIconUrl(String bankIconUrl) {
        this.bankIconUrl = bankIconUrl;
    }

    public String getOnekeypayState() {
        return onekeypayState;
    }

    public void setOnekeypayState(String onekeypayState) {
        this.onekeypayState = onekeypayState;
    }

    public String getPay_password_state() {
        return pay_password_state;
    }

    public void setPay_password_state(String pay_password_state) {
        this.pay_password_state = pay_password_state;
    }

    public List<BankInfo> getBankInfoList() {
        return bankInfoList;
    }

    public void setBankInfoList(List<BankInfo> bankInfoList) {
        this.bankInfoList = bankInfoList;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getIsValid() {
        return isValid;
    }

    public void setIsValid(String isValid) {
        this.isValid = isValid;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public String getSmsContent() {
        return smsContent;
    }

    public void setSmsContent(String smsContent) {
        this.smsContent = smsContent;
    }

    public String getCreditcardToken() {
        return creditcardToken;
    }

    public void setCreditcardToken(String creditcardToken) {
        this.creditcardToken = creditcardToken;
    }

    public String getCallbackContent() {
        return callbackContent;
    }

    public void setCallbackContent(String callbackContent) {
        this.callbackContent = callbackContent;
    }

    public String getQuery_order_url() {
        return query_order_url;
    }

    public void setQuery_order_url(String query_order_url) {
        this.query_order_url = query_order_url;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Derives statusInt with a case-sensitive match: "success" gives 0, while "SUCCESS", "fail",
     * "" or null give 1, since STATUS_SUCCESS.equals(null) is false. A later setStatusInt call
     * overrides the derived value.
     */
    public void setStatus(String status) {
        this.status = status;
        if (STATUS_SUCCESS.equals(status)) {
            setStatusInt(0);
        } else {
            setStatusInt(1);
        }
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessagedesc() {
        return messagedesc;
    }

    public void setMessagedesc(String messagedesc) {
        this.messagedesc = messagedesc;
    }

    public String getTradeSeq() {
        return tradeSeq;
    }

    public void setTradeSeq(String tradeSeq) {
        this.tradeSeq = tradeSeq;
    }

    public String getResultStr() {
        return resultStr;
    }

    public void setResultStr(String resultStr) {
        this.resultStr = resultStr;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public int getStatusInt() {
        return statusInt;
    }

    public void setStatusInt(int statusInt) {
        this.statusInt = statusInt;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getSms_key() {
        return sms_key;
    }

    public void setSms_key(String sms_key) {
        this.sms_key = sms_key;
    }

    public String getProtocol_url() {
        return protocol_url;
    }

    public void setProtocol_url(String protocol_url) {
        this.protocol_url = protocol_url;
    }
}

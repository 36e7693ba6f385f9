/*
 * Plain holder for one bank card or supported bank as five text fields; it has no logic beyond
 * getters, setters and toString.
 */
package com.letv.lepaysdk.model;

/**
 * @Description : 银行卡信息（已绑定的卡、支持的银行）
 */
public class BankInfo {

    private String bankCode;//银行编码
    private String bankName;//银行名称
    private String cardNumber;//卡号
    private String bankIcon;//银行图标
    private String payChannel_code;//支付渠道

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getBankIcon() {
        return bankIcon;
    }

    public void setBankIcon(String bankIcon) {
        this.bankIcon = bankIcon;
    }

    public void setPayChannel_code(String payChannel_code) {
        this.payChannel_code = payChannel_code;
    }

    /**
     * bankCode and payChannel_code have setters but no getters, so outside the class they show up
     * only in this string, which lists all five fields.
     */
    @Override
    public String toString() {
        return "BankInfo [bankCode=" + bankCode + ", bankName=" + bankName + ", cardNumber=" + cardNumber
                + ", bankIcon=" + bankIcon + ", payChannel_code=" + payChannel_code + "]";
    }
}

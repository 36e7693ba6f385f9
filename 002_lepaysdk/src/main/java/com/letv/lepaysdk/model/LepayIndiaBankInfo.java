/*
 * Holds one bank entry read from a JSON object, with each value copied in the constructor.
 */
package com.letv.lepaysdk.model;

import java.io.Serializable;

import org.json.JSONObject;

public class LepayIndiaBankInfo implements Serializable{
    /**银行编码*/
    private String bankCode;
    /**银行名称*/
    private String bankName;
    /**是否可用*/
    private Boolean beAvailable;
    /**银行图标*/
    private String imgUrl;

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public Boolean getBeAvailable() {
        return beAvailable;
    }

    public void setBeAvailable(Boolean beAvailable) {
        this.beAvailable = beAvailable;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * The object must be non-null. Missing keys give empty strings and false, so beAvailable,
     * although a boxed Boolean, is never null after construction unless it is set to null later.
     */
    public LepayIndiaBankInfo(JSONObject jsonObject){
        bankCode = jsonObject.optString("bankCode");
        bankName = jsonObject.optString("bankName");
        beAvailable = jsonObject.optBoolean("beAvailable");
        imgUrl = jsonObject.optString("imgUrl");
    }
}

/*
 * Holds one wallet entry read from a JSON object in its constructor. Its walletCode is the value
 * LepayChannel filters on when it builds the wallet list.
 */
package com.letv.lepaysdk.model;

import java.io.Serializable;

import org.json.JSONObject;

public class LepayWalletInfo implements Serializable{
    private String imgUrl;     //钱包图标地址
    private String walletCode; //钱包编码
    private String walletName; //钱包名称
    private int channelId;  //钱包代表的渠道
    private boolean beAvailable; // 是否可用

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getWalletCode() {
        return walletCode;
    }

    public void setWalletCode(String walletCode) {
        this.walletCode = walletCode;
    }

    public String getWalletName() {
        return walletName;
    }

    public void setWalletName(String walletName) {
        this.walletName = walletName;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public boolean isBeAvailable() {
        return beAvailable;
    }

    public void setBeAvailable(boolean beAvailable) {
        this.beAvailable = beAvailable;
    }

    /**
     * The object must be non-null. A missing imgUrl, walletCode or walletName becomes an empty
     * string, channelId becomes 0 and beAvailable becomes false. An empty walletCode never matches
     * the PaytmWallet check in LepayChannel.
     */
    public LepayWalletInfo(JSONObject jsonObject){
        imgUrl = jsonObject.optString("imgUrl");
        walletCode = jsonObject.optString("walletCode");
        walletName = jsonObject.optString("walletName");
        channelId = jsonObject.optInt("channelId");
        beAvailable = jsonObject.optBoolean("beAvailable");
    }
}

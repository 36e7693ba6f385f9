/*
 * Builds a payment channel, with its bank and wallet lists, from one JSON object in the
 * constructor. Scalar fields are copied with the opt* readers, so missing keys become empty
 * strings, 0 or false. Each nested array is turned, element by element, into LepayIndiaBankInfo or
 * LepayWalletInfo objects through their JSON constructors. Only wallets whose code is PaytmWallet
 * are kept. The pairs getIsSub/setIsSub and isSub/setSub read and write the same flag.
 */
package com.letv.lepaysdk.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LepayChannel implements Serializable{
    /**支付高倍率图片*/
    private String appImg2x;
    /**渠道id*/
    private int channelId;
    /**绑定id*/
    private String bindId;
    /**支付名称*/
    private String name;
    /**支付通道*/
    private String payType;
    /**接口接入类型*/
    private String method;
    /**支付图片*/
    private String appImg3x;
    /**银行卡类型*/
    private int cardType;
    /**地址*/
    private String url;
    /**卡号*/
    private String cardNum;
    /**到期日期*/
    private String expireDate;
    /**是否是常用的*/
    private boolean isSub;
    /**渠道logo*/
    private ArrayList<String> appSmallImg;
    /**印度支付的银行列表*/
    private ArrayList<LepayIndiaBankInfo> selectBanks;
    /**
     * Built from the "topBanks" array in the same way selectBanks is built from "selectBanks".
     */
    private ArrayList<LepayIndiaBankInfo> topBanks;
    /**印度支付的钱包列表，只保留PaytmWallet*/
    private ArrayList<LepayWalletInfo> wallet;

    public String getAppImg2x() {
        return appImg2x;
    }

    public void setAppImg2x(String appImg2x) {
        this.appImg2x = appImg2x;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getBindId() {
        return bindId;
    }

    public void setBindId(String bindId) {
        this.bindId = bindId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getAppImg3x() {
        return appImg3x;
    }

    public void setAppImg3x(String appImg3x) {
        this.appImg3x = appImg3x;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    /**
     * Returns the same value as isSub(), because both accessors read one field.
     */
    public boolean getIsSub() {
        return isSub;
    }

    public void setIsSub(boolean isSub) {
        this.isSub = isSub;
    }

    public ArrayList<String> getAppSmallImg() {
        return appSmallImg;
    }

    public void setAppSmallImg(ArrayList<String> appSmallImg) {
        this.appSmallImg = appSmallImg;
    }

    public ArrayList<LepayIndiaBankInfo> getSelectBanks() {
        return selectBanks;
    }

    public void setSelectBanks(ArrayList<LepayIndiaBankInfo> selectBanks) {
        this.selectBanks = selectBanks;
    }

    public ArrayList<LepayIndiaBankInfo> getTopBanks() {
        return topBanks;
    }

    public void setTopBanks(ArrayList<LepayIndiaBankInfo> topBanks) {
        this.topBanks = topBanks;
    }

    public boolean isSub() {
        return isSub;
    }

    public void setSub(boolean sub) {
        isSub = sub;
    }

    public ArrayList<LepayWalletInfo> getWallet() {
        return wallet;
    }

    public void setWallet(ArrayList<LepayWalletInfo> wallet) {
        this.wallet = wallet;
    }

    /**
     * With a null object the constructor returns at once, leaving every string and list null and
     * the numbers 0. Otherwise all four lists are created, and they are non-null even when their
     * keys are absent.
     */
    public LepayChannel(JSONObject jsonObject){
        if(jsonObject==null){
            return;
        }
        appImg2x = jsonObject.optString("appImg2x");
        channelId = jsonObject.optInt("channelId");
        bindId = jsonObject.optString("bindId");
        name = jsonObject.optString("name");
        payType = jsonObject.optString("payType");
        method = jsonObject.optString("method");
        appImg3x = jsonObject.optString("appImg3x");
        cardType = jsonObject.optInt("cardType");
        url = jsonObject.optString("url");
        cardNum = jsonObject.optString("cardNum");
        expireDate = jsonObject.optString("expireDate");
        // optBoolean gives false when the key is missing or its value is neither a boolean nor a
        // "true"/"false" string.
        isSub = jsonObject.optBoolean("isSub");
        appSmallImg = new ArrayList<>();
        JSONArray appSmallImgArray = jsonObject.optJSONArray("appSmallImg");
        // The length check only skips the loop for an empty array; the list stays empty either
        // way.
        if(appSmallImgArray!=null&&appSmallImgArray.length()>0){
            for(int i =0;i<appSmallImgArray.length();i++){
                // a null element is skipped (optString would give the string "null")
                String imgStr = appSmallImgArray.isNull(i) ? null : appSmallImgArray.optString(i);
                if(imgStr!=null){
                    appSmallImg.add(imgStr);
                }
            }
        }

        selectBanks = new ArrayList<>();
        JSONArray selectBanksArray = jsonObject.optJSONArray("selectBanks");
        if(selectBanksArray!=null&&selectBanksArray.length()>0){
            JSONObject obj;
            LepayIndiaBankInfo info;
            for (int i = 0; i < selectBanksArray.length(); i++) {
                // optJSONObject gives null for an element that is not an object, and
                // LepayIndiaBankInfo reads from it without a null check, so each element must be a
                // JSON object. The order of the array is kept.
                obj = selectBanksArray.optJSONObject(i);
                info = new LepayIndiaBankInfo(obj);
                selectBanks.add(info);
            }
        }

        topBanks= new ArrayList<>();
        JSONArray topBanksArray = jsonObject.optJSONArray("topBanks");
        if(topBanksArray!=null&&topBanksArray.length()>0){
            JSONObject obj;
            LepayIndiaBankInfo info;
            for(int i = 0;i<topBanksArray.length();i++){
                // The same per-element rule as for selectBanks applies: every entry must be a JSON
                // object.
                obj = topBanksArray.optJSONObject(i);
                info = new LepayIndiaBankInfo(obj);
                topBanks.add(info);
            }
        }
        wallet = new ArrayList<>();
        JSONArray walletArray = jsonObject.optJSONArray("wallet");
        if(walletArray!=null&&walletArray.length()>0){
            JSONObject obj;
            LepayWalletInfo info;
            for(int i = 0;i<walletArray.length();i++){
                obj = walletArray.optJSONObject(i);
                info = new LepayWalletInfo(obj);
                // The match is exact and case-sensitive. An array of three wallets with one coded
                // "PaytmWallet" leaves a one-element list, and a wallet coded "paytmwallet" is
                // dropped. Each wallet is built before this check, so an entry that is not an
                // object fails just as a bank entry does.
                if("PaytmWallet".equals(info.getWalletCode())) {
                    wallet.add(info);
                }
            }
        }
    }
}

/*
 * Holds one payment channel parsed from a JSON array and hands it to callers through getters and
 * setters. listFromJson builds each instance by reflection: every declared field is looked up in
 * the JSON object by its own field name, so renaming a field changes which key it reads. The image
 * list is then filled by hand, because a JSON array cannot be stored into a List field. Card
 * numbers are stored raw, but getCardNum returns only a masked tail, while getEmail and toString
 * show the stored value.
 */
package com.letv.lepaysdk.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Channel
 * 
 */
public class Channel implements Serializable {

    /** 网银图标高倍率*/
    private String appImg2x;

    /** 渠道id */
    private int channelId;

    /** 绑定id */
    private String bindId;

    /** 渠道名称 */
    private String name;

    /** 支付类型 */
    private String payType;

    /** 接入类型 */
    private String method;

    /** 网银图标高倍率*/
    private String appImg3x;

    /** 卡类型 */
    private int cardType;

    /** URL地址 */
    private String url;

    /** 银行卡卡号 */
    private String cardNum;

    /** 是否为常用支付方式标志 */
    private String isSub;

    /** 网银图标集合*/
    private List<String> appSmallImg;

    /** 按字段名通过反射把JSON数组中的每个对象填充为Channel */
    public static List<Channel> listFromJson(String jsonString) {

        // A null or empty string gives null rather than an empty list, so callers must check for
        // both. Any non-empty input gives a list, which may be empty.
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        List<Channel> channels = new ArrayList<Channel>();
        JSONArray jsonArray = null;
        // A failure outside the per-field and per-image blocks ends the loop, for example
        // malformed JSON or an element that is not an object. The channels parsed so far are still
        // returned.
        try {
            jsonArray = new JSONArray(jsonString);
            int reqCount = jsonArray.length();
            if (reqCount > 0) {
                Class<Channel> clazz = Channel.class;

                for (int i = 0; i < reqCount; i++) {
                    JSONObject tempObject = jsonArray.getJSONObject(i);
                    // newInstance relies on the implicit public no-argument constructor. Adding a
                    // constructor with parameters without keeping a no-argument one would make
                    // every element fail.
                    Channel temChannel = clazz.newInstance();
                    Field[] fields = clazz.getDeclaredFields();
                    for (Field field : fields) {

                        try {
                            field.setAccessible(true);
                            // The value is stored only if its key exists and its runtime type fits
                            // the field; for example, an Integer for channelId unboxes into the
                            // int. A missing key or a mismatched type throws, is logged, and
                            // leaves that field at its default, while the other fields are still
                            // filled.
                            field.set(temChannel, tempObject.get(field.getName()));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    try {
                        // This runs after the reflective pass because appSmallImg cannot take a
                        // JSONArray. A missing key throws and leaves the list null, and an empty
                        // array also leaves it null rather than empty.
                        JSONArray appSmallImgArray = tempObject.getJSONArray("appSmallImg");
                        List<String> list = new ArrayList<String>();

                        if(null != appSmallImgArray) {
                            int length = appSmallImgArray.length();
                            if (length > 0) {
                                for (int j = 0; j < length; j++) {
                                    list.add(appSmallImgArray.getString(j));
                                }
                                temChannel.setAppSmallImg(list);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    channels.add(temChannel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channels;
    }

    /**
     *
     * @return appImg2x
     */
    public String getAppImg2x() {
        return appImg2x;
    }

    /**
     *
     * @param appImg2x
     */
    public void setAppImg2x(String appImg2x) {
        this.appImg2x = appImg2x;
    }

    /**
     * 
     * @return channelId
     */
    public int getChannelId() {
        return channelId;
    }

    /**
     * 
     * @param channelId
     */
    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    /**
     * 
     * @return bindId
     */
    public String getBindId() {
        return bindId;
    }

    /**
     * 
     * @param bindId
     */
    public void setBindId(String bindId) {
        this.bindId = bindId;
    }

    /**
     * 
     * @return isSub
     */
    public boolean isSub() {
        // Only the exact string "true" counts, so null, "TRUE" or any other text gives false.
        return "true".equals(this.isSub);
    }

    /**
     * 
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * 
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 
     * @return payType
     */
    public String getPayType() {
        return payType;
    }

    /**
     * 
     * @param payType
     */
    public void setPayType(String payType) {
        this.payType = payType;
    }

    /**
     * 
     * @return method
     */
    public String getMethod() {
        return method;
    }

    /**
     * 
     * @param method
     */
    public void setMethod(String method) {
        this.method = method;
    }

    /**
     *
     * @return appImg3x
     */
    public String getAppImg3x() {
        return appImg3x;
    }

    /**
     *
     * @param appImg3x
     */
    public void setAppImg3x(String appImg3x) {
        this.appImg3x = appImg3x;
    }

    /**
     * 
     * @return cardType
     */
    public int getCardType() {
        return cardType;
    }

    /**
     * 
     * @param cardType
     */
    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    /**
     * 
     * @return url
     */
    public String getUrl() {
        return url;
    }

    /**
     * 
     * @param url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 
     * @return cardNum
     */
    public String getEmail() {
        // Returns the stored card number unmasked, unlike getCardNum.
        return this.cardNum;
    }

    /**
     * 
     * @return cardNum
     */
    public String getCardNum() {
        String str = "";

        // A null or empty stored number gives the empty string.
        if(TextUtils.isEmpty(this.cardNum)) {
            return "";
        }

        // Only numbers longer than four characters are masked, so "6222021234" becomes "****
        // 1234". A number of one to four characters falls through and returns the empty string,
        // not its digits.
        if(this.cardNum.length() > 4) {
            //将卡号转换为：**** 加后四位
            str = this.cardNum.substring(this.cardNum.length() - 4, this.cardNum.length());
            str = "**** " + str;
        }

        return str;
    }

    /**
     * 
     * @param cardNum
     */
    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public List<String> getAppSmallImg() {
        return appSmallImg;
    }

    public void setAppSmallImg(List<String> appSmallImg) {
        this.appSmallImg = appSmallImg;
    }

    @Override
    public String toString() {
        // This includes the raw cardNum, not the masked form that getCardNum returns.
        return "Channel{" +
            "appImg2x='" + appImg2x + '\'' +
            ", channelId=" + channelId +
            ", bindId='" + bindId + '\'' +
            ", name='" + name + '\'' +
            ", payType='" + payType + '\'' +
            ", method='" + method + '\'' +
            ", appImg3x='" + appImg3x + '\'' +
            ", cardType=" + cardType +
            ", url='" + url + '\'' +
            ", cardNum='" + cardNum + '\'' +
            ", isSub=" + isSub +
            ", appSmallImg=" + appSmallImg +
            '}';
    }
}

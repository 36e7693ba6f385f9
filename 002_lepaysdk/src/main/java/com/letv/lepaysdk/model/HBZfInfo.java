/*
 * Parses a JSON array string into a list of records, each holding seven string values. The public
 * fromJsonObject(String) walks the array and hands each element to the private
 * fromJsonObject(JSONObject), which copies the values by their JSON key names. The two overloads
 * share a name but differ in parameter and return type.
 */
package com.letv.lepaysdk.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HBZfInfo implements Serializable {
    private String num;

    private String desc;

    private String rate;

    private String account;

    private String sum;

    private String seller_percent;

    private String rateAccount;

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getSum() {
        return sum;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public String getSeller_percent() {
        return seller_percent;
    }

    public void setSeller_percent(String seller_percent) {
        this.seller_percent = seller_percent;
    }

    public String getRateAccount() {
        return rateAccount;
    }

    public void setRateAccount(String rateAccount) {
        this.rateAccount = rateAccount;
    }

    /**
     * Every value is read with optString, so a missing key gives an empty string instead of null
     * or an exception. The caller must pass a non-null object.
     */
    private static HBZfInfo fromJsonObject(JSONObject jsonObject){
        HBZfInfo hbZfInfo = new HBZfInfo();
        hbZfInfo.desc=jsonObject.optString("desc");
        hbZfInfo.num =jsonObject.optString("num");
        hbZfInfo.rate = jsonObject.optString("rate");
        hbZfInfo.account=jsonObject.optString("account");
        hbZfInfo.sum=jsonObject.optString("sum");
        hbZfInfo.seller_percent=jsonObject.optString("seller_percent");
        hbZfInfo.rateAccount=jsonObject.optString("rateAccount");
        return hbZfInfo;
    }

    /**
     * Malformed JSON is logged and gives an empty list, because the array constructor fails before
     * any element is added. The result is never null.
     */
    public static List<HBZfInfo> fromJsonObject(String data){
        List<HBZfInfo> hbZfInfos = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(data);
            int len = jsonArray.length();
            for(int i = 0 ;i < len;i++){
                // optJSONObject returns null for an element that is not an object, and that null
                // is passed to the private overload, so every element must be a JSON object.
                hbZfInfos.add(fromJsonObject(jsonArray.optJSONObject(i)));
            }
        }catch (JSONException je){
            je.printStackTrace();
        }
        return hbZfInfos;
    }

    @Override
    public String toString() {
        return "HBZfInfo{" +
            "num='" + num + '\'' +
            ", desc='" + desc + '\'' +
            ", rate='" + rate + '\'' +
            ", account='" + account + '\'' +
            ", sum='" + sum + '\'' +
            ", seller_percent='" + seller_percent + '\'' +
            ", rateAccount='" + rateAccount + '\'' +
            '}';
    }
}

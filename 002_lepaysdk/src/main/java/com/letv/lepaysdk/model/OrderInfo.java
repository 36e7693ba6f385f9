/*
 * Reads the orderInfo JSON of the overseas cashier into a plain object with getters. Parsing goes
 * through the static fromJson and never throws; products become a list of ProductBean built from
 * each JSON object.
 */
package com.letv.lepaysdk.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 海外收银台的订单信息（showcashier返回data中的orderInfo）
 */
public class OrderInfo {
    /**订单金额*/
    private String price;
    /**币种*/
    private String currency;
    /**商户订单号*/
    private String merchantOrderNo;
    /**下单时间*/
    private String orderTime;
    /**是否需要计算税费*/
    private boolean needCalcTax;
    /**印度支付使用的token*/
    private String token;
    /**商品列表*/
    private List<ProductBean> product;

    /**
     * 解析orderInfo的JSON文本；空文本或无法解析时返回一个没有内容的OrderInfo
     */
    public static OrderInfo fromJson(String json) {
        // An object is returned even for bad input, so callers never get null; its fields then
        // stay null or false.
        OrderInfo orderInfo = new OrderInfo();
        if (TextUtils.isEmpty(json)) {
            return orderInfo;
        }
        try {
            // Only this constructor can throw; the opt* reads below do not. An unparsable text
            // therefore leaves every field unset.
            JSONObject jsonObject = new JSONObject(json);
            // optString gives "" for a missing key, so a parsed order has "" where the key was
            // absent, not null.
            orderInfo.price = jsonObject.optString("price");
            orderInfo.currency = jsonObject.optString("currency");
            orderInfo.merchantOrderNo = jsonObject.optString("merchantOrderNo");
            orderInfo.orderTime = jsonObject.optString("orderTime");
            // A missing or non-boolean needCalcTax reads as false.
            orderInfo.needCalcTax = jsonObject.optBoolean("needCalcTax");
            orderInfo.token = jsonObject.optString("token");
            JSONArray productArray = jsonObject.optJSONArray("product");
            // With no "product" array the list stays null; an empty array gives an empty list.
            if (productArray != null) {
                orderInfo.product = new ArrayList<ProductBean>();
                for (int i = 0; i < productArray.length(); i++) {
                    JSONObject obj = productArray.optJSONObject(i);
                    // Entries that are not JSON objects are skipped: [{"name":"a"}, 5] yields one
                    // product.
                    if (obj != null) {
                        orderInfo.product.add(new ProductBean(obj));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return orderInfo;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getMerchantOrderNo() {
        return merchantOrderNo;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public boolean isNeedCalcTax() {
        return needCalcTax;
    }

    public String getToken() {
        return token;
    }

    public List<ProductBean> getProduct() {
        return product;
    }

    public void setProduct(List<ProductBean> product) {
        this.product = product;
    }

    /**
     * 订单中的一个商品
     */
    public static class ProductBean {
        /**商品名称*/
        private String name;
        /**商品描述*/
        private String desc;
        /**商品数量*/
        private String quantity;
        /**商品图片（1:1）*/
        private String img1X1;

        /**
         * Each missing key becomes "", so a product object with no keys still gives a ProductBean
         * with four empty strings.
         */
        public ProductBean(JSONObject jsonObject) {
            name = jsonObject.optString("name");
            desc = jsonObject.optString("desc");
            quantity = jsonObject.optString("quantity");
            img1X1 = jsonObject.optString("img1X1");
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public String getQuantity() {
            return quantity;
        }

        public String getImg1X1() {
            return img1X1;
        }
    }
}

/*
 * Serializable order that LePay.payTask completes with merchant_no, locale and language, stores in
 * the trade manager under its key, and takes the sign from for later requests. Reads are mostly
 * plain getters, but getSkinMaps swaps the stored colour map for a CacheMap on first use. The two
 * static helpers read single values from a k=v&k=v info string.
 */
package com.letv.lepaysdk.model;

import android.text.TextUtils;

import com.letv.lepaysdk.utils.CacheMap;
import com.letv.lepaysdk.utils.NetworkUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 订单信息（收银台返回的交易信息）
 * <p>
 * The fields of the show-cashier answer keep the names of its JSON keys, so Gson fills them as
 * they are. The second group is what the older pay screens read and set.
 */
public class TradeInfo implements Serializable {

    /**
     * 乐视支付订单号
     */
    private String lepay_order_no;
    /**
     * 商户业务号
     */
    private String merchant_business_id;
    /**
     * 价格
     */
    private String price;
    /**
     * 签名，之后的请求都用它
     */
    private String sign;
    /**
     * 1: 已支付
     */
    private int orderstatus;
    private String product_id;
    private String product_name;
    private String product_desc;
    /**
     * The server's own text: a JSON array of {product_url, product_count} from the current show
     * cashier, a comma list from the older one.
     */
    private String product_urls;
    /**
     * "1": 连续包月
     */
    private String isContinuousmonth;
    private String currency_symbol;
    private String order_time;
    private String merchant_no;
    private String locale;
    private String language;
    /**
     * 皮肤颜色
     */
    private Map<String, String> skinMaps;
    /**
     * 支付方式列表
     */
    private List<Paymodes> paylist;

    private String status;
    private String message;
    private String access_token;
    private String out_trade_no;
    private String aes_key;
    private String paymode_none_msg;
    /**
     * Separate from paylist: paymodes is only ever set here and paylist is only ever read.
     */
    private List<Paymodes> paymodes;
    /**
     * 订单在TradeManager中的key
     */
    private String key;
    private String userid;
    private String userName;
    private String timestamp;
    /**
     * 使用优惠券后的实付金额
     */
    private String last_price;
    /**
     * 0 until setCouponId is called.
     */
    private int couponId;

    public String getLepay_order_no() {
        return lepay_order_no;
    }

    public String getMerchant_business_id() {
        return merchant_business_id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSign() {
        return sign;
    }

    public int getOrderstatus() {
        return orderstatus;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getProduct_desc() {
        return product_desc;
    }

    public void setProduct_desc(String product_desc) {
        this.product_desc = product_desc;
    }

    public String getProduct_urls() {
        return product_urls;
    }

    /**
     * Keeps the list as the comma list the server sent.
     */
    public void setProduct_urls(String[] product_urls) {
        // {"a.png", "b.png"} is stored as "a.png,b.png"; an empty array gives "".
        this.product_urls = TextUtils.join(",", product_urls);
    }

    public String getIsContinuousmonth() {
        return isContinuousmonth;
    }

    public String getCurrency_symbol() {
        return currency_symbol;
    }

    public String getOrder_time() {
        return order_time;
    }

    public String getMerchant_no() {
        return merchant_no;
    }

    public void setMerchant_no(String merchant_no) {
        this.merchant_no = merchant_no;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Every colour is passed to Color.parseColor, so a missing one reads "#FFFFFF" (CacheMap).
     */
    public Map<String, String> getSkinMaps() {
        // The copy is made only while the map is not yet a CacheMap, so later calls return that
        // same instance, and changes made through it stay.
        if (!(skinMaps instanceof CacheMap)) {
            CacheMap cacheMap = new CacheMap();
            // A null map becomes an empty CacheMap, so every colour lookup still gets the default.
            if (skinMaps != null) {
                cacheMap.putAll(skinMaps);
            }
            skinMaps = cacheMap;
        }
        return skinMaps;
    }

    public List<Paymodes> getPaylist() {
        return paylist;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    /**
     * 订单号（out_trade_no）
     */
    public void setTradeNo(String tradeNo) {
        // Writes the same field as setOut_trade_no; getOut_trade_no reads either.
        this.out_trade_no = tradeNo;
    }

    public String getAes_key() {
        return aes_key;
    }

    public void setAes_key(String aes_key) {
        this.aes_key = aes_key;
    }

    public void setpaymode_none_msg(String paymode_none_msg) {
        this.paymode_none_msg = paymode_none_msg;
    }

    public void setPaymodes(List<Paymodes> paymodes) {
        this.paymodes = paymodes;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setLast_price(String last_price) {
        this.last_price = last_price;
    }

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    /**
     * 从交易信息串（k=v&k=v）中取timestamp
     */
    public static String getTimesTamp(String info) {
        // The whole info string is parsed again on every call; only the "timestamp" entry is
        // returned.
        return NetworkUtils.extractUrlMaps(info).get("timestamp");
    }

    /**
     * 从交易信息串（k=v&k=v）中取user_name
     */
    public static String getUserName(String info) {
        // Same parsing as getTimesTamp, reading the "user_name" entry.
        return NetworkUtils.extractUrlMaps(info).get("user_name");
    }
}

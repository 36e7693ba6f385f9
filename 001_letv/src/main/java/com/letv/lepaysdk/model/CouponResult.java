/*
 * Result of a coupon query: status code and description, one page of CouponInfo entries with
 * paging counts, the order number, error code and message, and the amount to pay. Values are
 * stored as set; nothing here checks them.
 */
package com.letv.lepaysdk.model;

import java.util.ArrayList;

/**
 * @Description : 优惠券接口的返回结果
 */
public class CouponResult {

    private int code;//返回码
    private String result_desc;//返回描述
    private ArrayList<CouponInfo> couponList;//优惠券列表
    private int totalcount;//优惠券的总条数
    private int totalpage;//优惠券的总页数
    /**
     * Here 0 means more pages follow, the reverse of reading 1 as true.
     */
    private int hasnext;//是否有下一页（0有，1无）
    private int coupon_count;//优惠券数目
    private String outTradeNo;//订单号
    private String errorCode;
    private String errorMessage;
    private String lastprice;//实付金额

    /**
     * code, totalcount, totalpage, hasnext and coupon_count have setters but no getters, so they
     * cannot be read back through this class.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public String getResult_desc() {
        return result_desc;
    }

    public void setResult_desc(String result_desc) {
        this.result_desc = result_desc;
    }

    /**
     * Returns the stored list itself, not a copy, and null until setCouponList is called.
     */
    public ArrayList<CouponInfo> getCouponList() {
        return couponList;
    }

    public void setCouponList(ArrayList<CouponInfo> couponList) {
        this.couponList = couponList;
    }

    public void setTotalcount(int totalcount) {
        this.totalcount = totalcount;
    }

    public void setTotalpage(int totalpage) {
        this.totalpage = totalpage;
    }

    public void setHasnext(int hasnext) {
        this.hasnext = hasnext;
    }

    public void setCoupon_count(int coupon_count) {
        this.coupon_count = coupon_count;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getLastprice() {
        return lastprice;
    }

    public void setLastprice(String lastprice) {
        this.lastprice = lastprice;
    }
}

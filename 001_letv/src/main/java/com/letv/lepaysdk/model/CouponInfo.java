/*
 * Serializable description of one coupon: its validity window, status, ids, price or discount,
 * usage conditions and the products it applies to. It holds data only; no field is validated, so
 * status, type and rate keep whatever values were set.
 */
package com.letv.lepaysdk.model;

import java.io.Serializable;

/**
 * @Description : 优惠券
 */
public class CouponInfo implements Serializable {

    /**
     * A fixed serial version keeps serialized instances readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Start and end times are kept as text, so any comparison or parsing is up to the reader.
     */
    private String coupon_endTime;//优惠券失效时间
    private String coupon_startTime;//优惠券生效时间
    private int coupon_status;//优惠券有效标识位,1有效,2无效
    private int coupon_KeyId;//优惠券的keyId
    private int coupon_Id;//优惠券的Id
    /**
     * Being a String, the amount in fen must be parsed before any arithmetic.
     */
    private String coupon_Price;//实际优惠金额或折扣,单位分
    private String coupon_Remark;//备注
    private int coupon_conditions;//条件
    private int coupon_adaptType;//全场通用、指定产品通用、指定APPid可用、排除APPid通用
    private String coupon_appIdlist;//产品id列表
    /**
     * An unset rate reads 0.0, which lies outside the 0.01-0.99 range given for real rates.
     */
    private double coupon_discountRate;//折扣率(0.01-0.99)
    private String coupon_appNamelist;//产品列表
    private String coupon_name;//优惠券的名字
    private int coupon_type;//1代表优惠券,2代表打折券

    public String getCoupon_endTime() {
        return coupon_endTime;
    }

    public void setCoupon_endTime(String coupon_endTime) {
        this.coupon_endTime = coupon_endTime;
    }

    /**
     * coupon_startTime, coupon_status, coupon_Remark and coupon_appIdlist have setters but no
     * getters in this class, so they cannot be read back through it.
     */
    public void setCoupon_startTime(String coupon_startTime) {
        this.coupon_startTime = coupon_startTime;
    }

    public void setCoupon_status(int coupon_status) {
        this.coupon_status = coupon_status;
    }

    public int getCoupon_KeyId() {
        return coupon_KeyId;
    }

    public void setCoupon_KeyId(int coupon_KeyId) {
        this.coupon_KeyId = coupon_KeyId;
    }

    public int getCoupon_Id() {
        return coupon_Id;
    }

    public void setCoupon_Id(int coupon_Id) {
        this.coupon_Id = coupon_Id;
    }

    public String getCoupon_Price() {
        return coupon_Price;
    }

    public void setCoupon_Price(String coupon_Price) {
        this.coupon_Price = coupon_Price;
    }

    public void setCoupon_Remark(String coupon_Remark) {
        this.coupon_Remark = coupon_Remark;
    }

    public int getCoupon_conditions() {
        return coupon_conditions;
    }

    public void setCoupon_conditions(int coupon_conditions) {
        this.coupon_conditions = coupon_conditions;
    }

    public int getCoupon_adaptType() {
        return coupon_adaptType;
    }

    public void setCoupon_adaptType(int coupon_adaptType) {
        this.coupon_adaptType = coupon_adaptType;
    }

    public void setCoupon_appIdlist(String coupon_appIdlist) {
        this.coupon_appIdlist = coupon_appIdlist;
    }

    public double getCoupon_discountRate() {
        return coupon_discountRate;
    }

    public void setCoupon_discountRate(double coupon_discountRate) {
        this.coupon_discountRate = coupon_discountRate;
    }

    public String getCoupon_appNamelist() {
        return coupon_appNamelist;
    }

    public void setCoupon_appNamelist(String coupon_appNamelist) {
        this.coupon_appNamelist = coupon_appNamelist;
    }

    public String getCoupon_name() {
        return coupon_name;
    }

    public void setCoupon_name(String coupon_name) {
        this.coupon_name = coupon_name;
    }

    public int getCoupon_type() {
        return coupon_type;
    }

    public void setCoupon_type(int coupon_type) {
        this.coupon_type = coupon_type;
    }
}

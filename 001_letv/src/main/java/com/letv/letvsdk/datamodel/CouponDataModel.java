/*
 * Holds one page of coupon results: a list of CouponData entries plus paging counters. The list is
 * reached through getCouponlist and setCouponlist, whose names differ from the dataList field. The
 * setter stores the given reference without copying, and the list stays null until it is set. Each
 * CouponData is a plain bean with a getter and setter for every private field.
 */
package com.letv.letvsdk.datamodel;

import java.io.Serializable;
import java.util.ArrayList;

public class CouponDataModel implements Serializable {

	/**
	 * Java serialization compares this value when reading an object back, so changing it makes
	 * previously serialized instances fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private ArrayList<CouponData> dataList;    
	
	/**
	 * The counters are public and have no accessors; hasNext is an int and its values are not
	 * interpreted here.
	 */
	public int totalCount;
	public int totalPage;
	public int hasNext;
    
	public ArrayList<CouponData> getCouponlist() {
		return dataList;
	}
	
	/**
	 * Callers share the list with this model, so later changes to it show through getCouponlist.
	 */
	public void setCouponlist(ArrayList<CouponData> dataList) {
        this.dataList=dataList;
	 }
	
	/**
	 * This is a non-static inner class, so it needs an enclosing CouponDataModel. It is
	 * Serializable too, so the model can be passed whole in a bundle or intent.
	 */
	public class CouponData implements Serializable {  
		/**
		 * String fields start as empty strings, so their getters return "" rather than null unless
		 * a setter is given null.
		 */
		private String couponName = "";
		private String remark = "";
		private String appIdList = "";
		private String appNameList = "";
		private int couponType;
		private String endTime = "";
		private String startTime = "";
		private int status;
		/**
		 * Price and discountRate are floats, while the ids, type, status and conditions are ints
		 * that default to 0.
		 */
		private float price;
		private int couponKeyId;
		private int adaptType;
		private int couponId;
		private int conditions;
		private float discountRate;
		public float getPrice() {
			return price;
		}
		public void setPrice(float price) {
			this.price = price;
		}
		public int getCouponKeyId() {
			return couponKeyId;
		}
		public void setCouponKeyId(int couponKeyId) {
			this.couponKeyId = couponKeyId;
		}
		public int getAdaptType() {
			return adaptType;
		}
		public void setAdaptType(int adaptType) {
			this.adaptType = adaptType;
		}
		public int getCouponId() {
			return couponId;
		}
		public void setCouponId(int couponId) {
			this.couponId = couponId;
		}
		public int getConditions() {
			return conditions;
		}
		public void setConditions(int conditions) {
			this.conditions = conditions;
		}
		public float getDiscountRate() {
			return discountRate;
		}
		public void setDiscountRate(float discountRate) {
			this.discountRate = discountRate;
		}
		public String getCouponName() {
			return couponName;
		}
		public void setCouponName(String couponName) {
			this.couponName = couponName;
		}
		public String getRemark() {
			return remark;
		}
		public void setRemark(String remark) {
			this.remark = remark;
		}
		public String getAppIdList() {
			return appIdList;
		}
		public void setAppIdList(String appIdList) {
			this.appIdList = appIdList;
		}
		public String getAppNameList() {
			return appNameList;
		}
		public void setAppNameList(String appNameList) {
			this.appNameList = appNameList;
		}
		public int getCouponType() {
			return couponType;
		}
		public void setCouponType(int couponType) {
			this.couponType = couponType;
		}
		public String getEndTime() {
			return endTime;
		}
		public void setEndTime(String endTime) {
			this.endTime = endTime;
		}
		public String getStartTime() {
			return startTime;
		}
		public void setStartTime(String startTime) {
			this.startTime = startTime;
		}
		public int getStatus() {
			return status;
		}
		public void setStatus(int status) {
			this.status = status;
		}
	}
}

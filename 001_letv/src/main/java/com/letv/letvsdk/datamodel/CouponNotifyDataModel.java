package com.letv.letvsdk.datamodel;

import java.io.Serializable;
import java.util.ArrayList;

public class CouponNotifyDataModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The list stays null until setCouponlist is called, and it holds only coupon names.
	 */
	private ArrayList<CouponName> keyList;    
	
  
	public ArrayList<CouponName> getCouponlist() {
		return keyList;
	}
	
	public void setCouponlist(ArrayList<CouponName> keyList) {
        this.keyList=keyList;
	 }
	
	/**
	 * This is a non-static inner class and is not Serializable, so serializing the outer model
	 * with entries in the list fails.
	 */
	public class CouponName{    
		public String couponName;
	}
}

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
	 * This is a non-static inner class. It is Serializable too, so the model can be serialized
	 * with entries in the list.
	 */
	public class CouponName implements Serializable {    
		public String couponName;
	}
}

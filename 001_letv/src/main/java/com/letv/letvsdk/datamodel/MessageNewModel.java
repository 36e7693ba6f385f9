package com.letv.letvsdk.datamodel;

import java.io.Serializable;

/**
 * Whether coupons or messages are new since the timestamp sent (1 = new), and the timestamp to
 * send next time.
 */
public class MessageNewModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Treat it as opaque text: store it as received and send it with the next check.
	 */
	private String timeStamp;
	private int coupon;
	private int message;

	public String getTimeStamp() {
		return timeStamp;
	}

	public int getCoupon() {
		return coupon;
	}

	public int getMessage() {
		return message;
	}
}

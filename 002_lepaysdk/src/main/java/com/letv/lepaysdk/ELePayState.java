/*
 * Payment outcome states; HalfPayManager reports only OK, CANCEL and FAILT.
 */
package com.letv.lepaysdk;

public enum ELePayState {
	NONE,
	OK,
	FAILT,
	WAITTING,
	CANCEL,//用户主动取消
	NONETWORK,
	UNDEFINED,
	PAYED
}

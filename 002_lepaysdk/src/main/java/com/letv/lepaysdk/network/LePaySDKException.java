package com.letv.lepaysdk.network;

/**
 * Thrown by the network and AES calls. The state is what HandleUtils.processHandle shows:
 * 0 no network, 1 HTTP 404, 2 HTTP 500, 3 other HTTP status, 4 IO error, 5 JSON error,
 * 6 encryption error.
 */
public class LePaySDKException extends Exception {

	private int exceptionState;

	public int getExceptionState() {
		return exceptionState;
	}

	public void setExceptionState(int exceptionState) {
		this.exceptionState = exceptionState;
	}

}

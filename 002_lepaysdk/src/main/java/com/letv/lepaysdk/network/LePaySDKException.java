package com.letv.lepaysdk.network;

/**
 * Thrown by the network and AES calls. The state is what HandleUtils.processHandle shows:
 * 0 no network, 1 HTTP 404, 2 HTTP 500, 3 other HTTP status, 4 IO error, 5 JSON error,
 * 6 encryption error.
 */
public class LePaySDKException extends Exception {

	/**
	 * It stays 0, meaning no network, unless a setter is called.
	 */
	private int exceptionState;

	public int getExceptionState() {
		return exceptionState;
	}

	public void setExceptionState(int exceptionState) {
		this.exceptionState = exceptionState;
	}

	/**
	 * Sets the state from the HTTP status of the reply: 1 for 404, 2 for 500, 3 for any other.
	 */
	public void setHttpStatusExceptionState(CommonHttpClient.HttpStatusException e) {
		// Example: a 403 reply gives 3, the same as any status other than 404 or 500.
		switch (e.getStatusCode()) {
		case 404:
			exceptionState = 1;
			break;
		case 500:
			exceptionState = 2;
			break;
		default:
			exceptionState = 3;
			break;
		}
	}

}

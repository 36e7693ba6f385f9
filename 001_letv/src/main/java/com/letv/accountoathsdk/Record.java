package com.letv.accountoathsdk;

/**
 * A stored account as the account screen lists it; loginTime is -1 when the store has no time.
 */
public class Record {
	public String uid;
	public String nikeName;
	public String accessToken;
	public String refreshToken;
	/**
	 * This stays -1 unless a stored login time is set.
	 */
	public long loginTime = -1;
	public boolean isPhoneCount;
}

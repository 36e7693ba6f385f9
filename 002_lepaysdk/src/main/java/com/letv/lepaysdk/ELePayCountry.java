/*
 * Countries a caller can name; chooseHost maps only HK, US and IN to their own hosts.
 */
package com.letv.lepaysdk;

public enum ELePayCountry {
	CN,
	US,
	HK,
	TW,
	UK,
	KR,
	JP,
	RU,
	FR,
	DE,
	IT,
	ES,
	IN
}

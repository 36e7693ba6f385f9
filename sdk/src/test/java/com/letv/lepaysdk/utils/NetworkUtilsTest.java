/*
 * Pins the NetworkUtils helpers: building query strings with sorting, encoding and skipping,
 * parsing a query back into a map, the number checks, the int-to-IP conversion and the device
 * suffix. The last test clears the cached static suffix map by reflection.
 */
package com.letv.lepaysdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

	/**
	 * Pairs the varargs as key then value; an odd count throws ArrayIndexOutOfBoundsException on
	 * kv[i + 1].
	 */
	private static List<NameValuePair> params(String... kv) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (int i = 0; i < kv.length; i += 2) {
			list.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		}
		return list;
	}

	@Test
	public void urlParamsAreSortedIgnoringCaseAndEncoded() {
		// Sorting ignores case, so B sits between a and c. The space becomes + and the character
		// is percent-encoded as its UTF-8 bytes.
		assertEquals("a=1&B=x+y&c=%E4%B9%90", NetworkUtils.getUrlParams(params("c", "乐", "B", "x y", "a", "1")));
		assertEquals("", NetworkUtils.getUrlParams(new ArrayList<NameValuePair>()));
	}

	@Test
	public void appendedParamsAreSortedPlainAndSkipEmptyValues() {
		// The empty b is dropped, and the value keeps its space unencoded.
		assertEquals("a=1&c=x y", NetworkUtils.getAppendUrlParams(params("c", "x y", "b", "", "a", "1")));
	}

	@Test
	public void extractUrlMapsKeepsOnlyKeyValuePairs() {
		// "broken" has no '=' and is dropped, leaving three of the four parts.
		Map<String, String> map = NetworkUtils.extractUrlMaps("merchant_no=m1&locale=cn&broken&price=0.01");
		assertEquals(3, map.size());
		assertEquals("m1", map.get("merchant_no"));
		assertEquals("0.01", map.get("price"));
	}

	@Test
	public void mobileAndSmsNumbersAreCheckedByLength() {
		// Eleven digits pass as a mobile number and ten fail; six digits pass as an SMS code, and
		// a letter makes it fail.
		assertTrue(NetworkUtils.isMobileNum("13800138000"));
		assertFalse(NetworkUtils.isMobileNum("1380013800"));
		assertTrue(NetworkUtils.isSmsNum("123456"));
		assertFalse(NetworkUtils.isSmsNum("12345a"));
	}

	@Test
	public void ipIsReadLowByteFirst() {
		// The low byte comes first: C0 is 192, A8 is 168, 01 is 1 and 14 is 20.
		assertEquals("192.168.1.20", NetworkUtils.int2ip(0x1401A8C0));
	}

	@Test
	public void urlSuffixCarriesDeviceValuesAndUnknownForMissingOnes() {
		String suffix = NetworkUtils.getUrlSuffix(RuntimeEnvironment.getApplication());
		assertTrue(suffix, suffix.contains("d_terminal=PHONE"));
		assertTrue(suffix, suffix.contains("d_osname=android"));
		// A value the device does not provide is sent as unknown, as the package name is here.
		assertTrue(suffix, suffix.contains("d_package_name=unknown"));
	}

	@Test
	public void baseSuffixIsEmptyBeforeTheFirstSuffixAndThenCarriesIt() throws Exception {
		// Clears the static cache, so the test starts with no suffix whatever ran before it.
		Field params = NetworkUtils.class.getDeclaredField("sUrlSuffixParams");
		params.setAccessible(true);
		params.set(null, null);
		assertTrue(NetworkUtils.getBaseUrlSuffixCode().isEmpty());
		NetworkUtils.getUrlSuffix(RuntimeEnvironment.getApplication());
		// getUrlSuffix fills the map that the base code then returns.
		assertEquals("PHONE", NetworkUtils.getBaseUrlSuffixCode().get("d_terminal"));
	}
}

/*
 * Checks the SDK's model parsers on hand-written JSON, above all where values have the wrong type
 * or keys are missing: a channel id sent as a string, isSub sent as a string or a boolean, empty
 * arrays, and empty or broken input.
 */
package com.letv.lepaysdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelParsersTest {

	@Test
	public void channelsAreFilledByFieldName() {
		// The first channel gives channelId as a number and isSub as the string "true"; the second
		// gives channelId as the string "7" and isSub as a JSON boolean.
		List<Channel> channels = Channel.listFromJson("[{\"channelId\":12,\"name\":\"PayPal\",\"payType\":\"paypal\","
				+ "\"isSub\":\"true\",\"appSmallImg\":[\"a.png\",\"b.png\"]},"
				+ "{\"channelId\":\"7\",\"name\":\"Visa\",\"isSub\":true,\"appSmallImg\":[]}]");
		assertEquals(2, channels.size());
		Channel paypal = channels.get(0);
		assertEquals(12, paypal.getChannelId());
		assertEquals("paypal", paypal.getPayType());
		assertTrue(paypal.isSub());
		assertEquals(2, paypal.getAppSmallImg().size());
		Channel visa = channels.get(1);
		assertEquals("Visa", visa.getName());
		// The string id is not read as a number, leaving 0. The boolean isSub reads false while
		// the string "true" reads true, and an empty image array gives null.
		assertEquals(0, visa.getChannelId());
		assertFalse(visa.isSub());
		assertNull(visa.getAppSmallImg());
		// Empty text gives null, while text that is not JSON gives an empty list.
		assertNull(Channel.listFromJson(""));
		assertEquals(0, Channel.listFromJson("not json").size());
	}

	@Test
	public void indiaChannelKeepsBanksAndOnlyThePaytmWallet() throws Exception {
		// Of the two wallets only the one with walletCode PaytmWallet is kept, so one is left.
		LepayChannel channel = new LepayChannel(new JSONObject("{\"channelId\":3,\"payType\":\"NET_BANK_PAY\","
				+ "\"isSub\":\"TRUE\",\"topBanks\":[{\"bankCode\":\"SBI\",\"beAvailable\":true}],"
				+ "\"selectBanks\":[{\"bankCode\":\"HDFC\"},{\"bankCode\":\"ICICI\"}],"
				+ "\"wallet\":[{\"walletCode\":\"PaytmWallet\",\"channelId\":9},{\"walletCode\":\"Other\"}]}"));
		assertEquals(3, channel.getChannelId());
		assertTrue(channel.isSub());
		assertEquals("SBI", channel.getTopBanks().get(0).getBankCode());
		assertTrue(channel.getTopBanks().get(0).getBeAvailable());
		assertEquals(2, channel.getSelectBanks().size());
		// A bank without beAvailable reads false.
		assertFalse(channel.getSelectBanks().get(1).getBeAvailable());
		assertEquals(1, channel.getWallet().size());
		assertEquals(9, channel.getWallet().get(0).getChannelId());
		// With no appSmallImg key this parser gives an empty list, where Channel gave null for an
		// empty array.
		assertEquals(0, channel.getAppSmallImg().size());
		// Null JSON leaves the bank lists null.
		assertNull(new LepayChannel(null).getTopBanks());
	}

	@Test
	public void instalmentPlansParseFromAnArray() {
		// The second plan has only num, so its missing fields read as "".
		List<HBZfInfo> plans = HBZfInfo.fromJsonObject("[{\"num\":\"3\",\"rate\":\"0.025\",\"sum\":\"103.00\"},{\"num\":\"6\"}]");
		assertEquals(2, plans.size());
		assertEquals("3", plans.get(0).getNum());
		assertEquals("103.00", plans.get(0).getSum());
		assertEquals("", plans.get(1).getRate());
		// An object instead of an array gives an empty list.
		assertEquals(0, HBZfInfo.fromJsonObject("{}").size());
	}

	@Test
	public void resultReadsCodeMessageAndDataText() throws Exception {
		Result result = Result.fromJsonObject(new JSONObject("{\"code\":1,\"errorcode\":2005,\"msg\":\"wait\",\"data\":{\"a\":1}}"));
		assertEquals(1, result.code);
		assertEquals(2005, result.errorcode);
		assertEquals("wait", result.msg);
		// data keeps the object as JSON text. Missing keys give 0 for code and "" for data.
		assertEquals("{\"a\":1}", result.data);
		Result empty = Result.fromJsonObject(new JSONObject("{}"));
		assertEquals(0, empty.code);
		assertEquals("", empty.data);
	}
}

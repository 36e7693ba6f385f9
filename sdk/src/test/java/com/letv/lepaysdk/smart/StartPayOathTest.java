/*
 * Runs LetvPayOathSDK.StartPayOath from a bare game activity against stub order, pay and gateway
 * services, drives the China cashier it starts, and checks what the game's LePayCallback receives.
 * Before every test, hostApp writes the manifest meta-data the SDK reads (app id, key, version,
 * channel). The order the stub records shows that these values reached the order request. The last
 * two tests call NetworkManager directly. One checks that card calls keep card number, phone, ID
 * number and token out of the log; the other checks the stub's message for validating an unpaid
 * order.
 */
package com.letv.lepaysdk.smart;

import static com.letv.lepaysdk.ChinaCashierTest.await;
import static com.letv.lepaysdk.ChinaCashierTest.closeStatus;
import static com.letv.lepaysdk.ChinaCashierTest.text;
import static com.letv.lepaysdk.ChinaCashierTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.letv.lepaysdk.Constants;
import com.letv.lepaysdk.LePayApi;
import com.letv.lepaysdk.LePayConfig;
import com.letv.lepaysdk.LetvPayOathSDK;
import com.letv.lepaysdk.activity.CashierAcitivity;
import com.letv.lepaysdk.model.ResultStatus;
import com.letv.lepaysdk.model.TradeInfo;
import com.letv.lepaysdk.network.NetworkManager;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.stubs.GatewayService;
import com.letv.stubs.OrderService;
import com.letv.stubs.PayService;
import com.letv.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The game SDK's payment: LetvPayOathSDK.StartPayOath orders at the order service, pays the order
 * at the China cashier and reports "success"/"failed" to the game's LePayCallback.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPayOathTest {

	/**
	 * Built per test instance, so getNextStartedActivity in pay and in refusedOrderCallsBackEmpty
	 * sees only this test's starts.
	 */
	private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
	/** status, message as LePayResult received them */
	private String[] result;

	/**
	 * Stores each report in result. The tests poll result until it is set, so it must stay null
	 * until the SDK calls back.
	 */
	private final LetvPayOathSDK.LePayCallback callback = new LetvPayOathSDK.LePayCallback() {
		@Override
		public void LePayResult(String status, String message) {
			// A new array for each call, holding the status and message in that order.
			result = new String[] {status, message};
		}
	};

	@BeforeClass
	public static void server() {
		// The stub server and its three services start once for the class.
		StubServer.start();
		OrderService.register();
		PayService.register();
		GatewayService.register();
	}

	/** The host app's meta-data, as a game declares it in its manifest. */
	@Before
	public void hostApp() {
		// The values are written into the package info's meta-data before initConfig, where the
		// SDK looks for app id 10086 and channel 7. paidTradeEndsInSuccess checks that they
		// reached the order as appid and cpchannel.
		Bundle meta = new Bundle();
		meta.putInt("lepay_appid", 10086);
		meta.putString("lepay_appkey", "game-key-10086");
		meta.putString("lepaysdk_version", "0.0.3.0");
		meta.putInt("LP_CHANNEL_ID", 7);
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData = meta;
		LePayApi.initConfig(game, new LePayConfig());
	}

	@After
	public void payNoMore() {
		// PayTask's paid flag is static. Resetting it lets unpaidTradeEndsInFailed see an unpaid
		// Alipay payment whatever order the tests run in.
		PayTask.setPaid(false);
	}


	/**
	 * Derives the token, product id and image from user and order: user u-1 gets token at-u-1, and
	 * order G-1 gets product id p-G-1.
	 */
	static LePayInfo trade(String user, String order, String price, String product) {
		LePayInfo trade = new LePayInfo();
		trade.setLetv_user_id(user);
		trade.setLetv_user_access_token("at-" + user);
		trade.setCooperator_order_no(order);
		trade.setPrice(price);
		trade.setProduct_id("p-" + order);
		trade.setProduct_name(product);
		trade.setProduct_urls("http://cms.example/" + order + ".png");
		trade.setOrder_sdk_version("122");
		return trade;
	}

	/** Starts the payment and opens the cashier that LePay starts, once it shows the order. */
	CashierAcitivity pay(LePayInfo trade) throws Exception {
		// The cashier intent appears only after the order call returns, so the next call polls for
		// it.
		LetvPayOathSDK.StartPayOath(game, trade, callback);
		Intent intent = await(new Callable<Intent>() {
			@Override
			public Intent call() {
				return shadowOf(game).getNextStartedActivity();
			}
		});
		// The cashier is built from that intent; it is ready once its trade-number view exists.
		final CashierAcitivity cashier = Robolectric.buildActivity(CashierAcitivity.class, intent).setup().get();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view(cashier, "lepay_cashier_trade_no") != null;
			}
		});
		return cashier;
	}

	/** Pays with Alipay, closes the status dialog (checking its text) and waits for the game's result. */
	String[] payWithAlipay(CashierAcitivity cashier, String status) throws Exception {
		// Clicks the layout of every row titled 支付宝; rows without a title view are skipped.
		ViewGroup list = (ViewGroup) view(cashier, "lepay_cashier_paytype_list");
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = list.getChildAt(i).findViewById(ResourceUtil.getIdResource(cashier, "lepay_paychannel_item_title"));
			if (title != null && "支付宝".equals(title.getText().toString())) {
				list.getChildAt(i).findViewById(ResourceUtil.getIdResource(cashier, "lepay_cashier_paytype_layout")).performClick();
			}
		}
		// The pay button is pressed only after the row has been chosen.
		view(cashier, "lepay_pay_ok").performClick();
		// The status dialog must show the expected text before the game's result is awaited.
		closeStatus(cashier, status);
		return await(new Callable<String[]>() {
			@Override
			public String[] call() {
				return result;
			}
		});
	}

	@Test
	public void paidTradeEndsInSuccess() throws Exception {
		LePayInfo trade = trade("u-1", "G-1", "18.00", "金币礼包");
		CashierAcitivity cashier = pay(trade);
		// The stub keeps each order under the trade number that StartPayOath set on trade.
		Map<String, String> order = OrderService.order(trade.getTrade_no());
		assertEquals("10086", order.get("appid"));
		assertEquals("7", order.get("cpchannel"));
		assertEquals("G-1", order.get("order"));
		assertEquals(trade.getTrade_no(), text(cashier, "lepay_cashier_trade_no"));
		assertEquals("金币礼包", text(cashier, "lepay_cashier_product_name"));
		assertEquals("18.00", text(cashier, "lepay_cashier_moeny"));

		PayTask.setPaid(true);
		String[] r = payWithAlipay(cashier, "支付成功");
		assertEquals("success", r[0]);
		// The message is the URL-encoded cooperator_order_no pair, not plain text.
		assertEquals(URLEncoder.encode("cooperator_order_no=G-1", "UTF-8"), r[1]);
	}

	@Test
	public void unpaidTradeEndsInFailed() throws Exception {
		CashierAcitivity cashier = pay(trade("u-2", "G-2", "6.00", "体力药水"));
		assertEquals("体力药水", text(cashier, "lepay_cashier_product_name"));
		assertEquals("6.00", text(cashier, "lepay_cashier_moeny"));
		// PayTask's flag stays false, so the dialog reads 支付失败 and the game gets "failed".
		assertEquals("failed", payWithAlipay(cashier, "支付失败")[0]);
	}

	@Test
	public void refusedOrderCallsBackEmpty() throws Exception {
		// With an empty user id the order is refused: the callback gets two empty strings and no
		// cashier is started.
		LetvPayOathSDK.StartPayOath(game, trade("", "G-3", "1.00", "金币"), callback);
		String[] r = await(new Callable<String[]>() {
			@Override
			public String[] call() {
				return result;
			}
		});
		assertEquals("", r[0]);
		assertEquals("", r[1]);
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	/** The older gateway's card calls log their service name, not the card data or the trade's token. */
	@Test
	public void gatewayCardCallsKeepCardDataOutOfTheLog() throws Exception {
		NetworkManager manager = new NetworkManager(game);
		TradeInfo trade = manager.requestTradeToken("merchant_no=M-1&out_trade_no=V-1&price=1.00&user_id=u-5");
		// Cleared after requestTradeToken, so only the card calls' log lines are searched.
		ShadowLog.clear();
		String card = "6222020000000001";
		manager.checkBankNumber(card, "4");
		assertEquals("success", manager.verifyDebitcard(trade.getAccess_token(), "4", card, "13900000005", "张三", "110101199001011234").getStatus());
		manager.queryCreditcard("3", "", card, trade.getAccess_token());
		manager.bindOrUnbind(card, "u-5", "60000005", "M-1", "unbind", trade.getAccess_token());
		// Every line logged under the SDK's tag must leave out each of the four values.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Constants.TAG)) {
			for (String secret : new String[] {card, "13900000005", "110101199001011234", trade.getAccess_token()}) {
				assertFalse(item.msg, item.msg.contains(secret));
			}
		}
	}

	@Test
	public void orderValidationSendsThePayMode() throws Exception {
		NetworkManager manager = new NetworkManager(game);
		TradeInfo trade = manager.requestTradeToken("merchant_no=M-1&out_trade_no=V-2&price=1.00&user_id=u-6");
		// Validation returns the stub's unpaid-order message even though a resultStatus is sent.
		ResultStatus status = manager.validateOrder(trade.getAccess_token(), "V-2", "alipaySecurityAppPay", "resultStatus=9000");
		assertEquals("订单未支付", status.getMessage());
	}
}

/*
 * Covers overseas payment by token through LePayApi.doPayHW and LePayEntryActivity, opening the
 * HK/US cashier. The Hw helpers open the cashier, pick a row, press pay, follow the web page an
 * intent points to, and close the status dialog. The HwPayService and Paytm stubs decide whether a
 * payment succeeds, fails or hits maintenance, and the callback or the entry activity's result
 * intent holds how each payment ended. The stub flags and the chosen network host are reset after
 * each test because several tests switch country or mark orders paid.
 */
package com.letv.lepaysdk.hw;

import static com.letv.lepaysdk.ChinaCashierTest.await;
import static com.letv.lepaysdk.ChinaCashierTest.awaitCallback;
import static com.letv.lepaysdk.hw.Hw.browse;
import static com.letv.lepaysdk.hw.Hw.choose;
import static com.letv.lepaysdk.hw.Hw.closeStatus;
import static com.letv.lepaysdk.hw.Hw.dialog;
import static com.letv.lepaysdk.hw.Hw.payButton;
import static com.letv.lepaysdk.hw.Hw.payHW;
import static com.letv.lepaysdk.hw.Hw.started;
import static com.letv.lepaysdk.hw.Hw.text;
import static com.letv.lepaysdk.hw.Hw.view;
import static com.letv.lepaysdk.hw.Hw.webEnds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;

import com.letv.lepaysdk.ChinaCashierTest.Callback;
import com.letv.lepaysdk.Constants;
import com.letv.lepaysdk.ELePayCountry;
import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.LePayApi;
import com.letv.lepaysdk.LePayConfig;
import com.letv.lepaysdk.activity.AbroadPayActivity;
import com.letv.lepaysdk.activity.HKCashierAcitivity;
import com.letv.lepaysdk.activity.LePayEntryActivity;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.stubs.HwPayService;
import com.paytm.pgsdk.PaytmPGService;
import com.letv.stubs.StubServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

/**
 * Overseas payment by token in Hong Kong and the US (LePayApi.doPayHW, LePayEntryActivity):
 * the HK/US cashier, each way to pay, and how each payment ends at the app.
 */
@RunWith(RobolectricTestRunner.class)
public class HkCashierTest {

	/**
	 * A plain resumed activity that stands in for the paying app; doPayHW starts the cashier from
	 * it.
	 */
	private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
	private final Callback callback = new Callback();

	/**
	 * The stub server and HwPayService are started once for the whole class.
	 */
	@BeforeClass
	public static void server() {
		StubServer.start();
		HwPayService.register();
	}

	@After
	public void payNoMore() {
		// The paid and maintenance flags are static in the stubs, so they are cleared here or a
		// later test would inherit them.
		HwPayService.setPaid(false);
		HwPayService.setMaintenance(false);
		PaytmPGService.setPaid(false);
		// Tests that pay in HK, US or IN switch the host; CN is restored so the next test starts
		// from the same host.
		Constants.NetWorkURl.chooseHost(ELePayCountry.CN);
	}

	private HKCashierAcitivity hk(String token) throws Exception {
		// payHW sets the config for the given country and starts the cashier with this token and
		// the shared callback.
		return payHW(game, ELePayCountry.HK, token, callback);
	}

	@Test
	public void emptyTokenReturnsWithoutACallAndAnUnknownOneFails() throws Exception {
		// An empty token starts no activity and never calls back; the unknown token below reaches
		// the server and fails with its message.
		LePayApi.doPayHW(game, "", callback);
		assertNull(shadowOf(game).getNextStartedActivity());
		assertNull(callback.state);

		LePayApi.initConfig(game, Hw.config(ELePayCountry.HK));
		LePayApi.doPayHW(game, "no-such-token", callback);
		assertEquals(ELePayState.FAILT, awaitCallback(callback).state);
		assertEquals("订单不存在", callback.message);
	}

	@Test
	public void paypalPaysOnItsPageAndTheStatusDialogEndsThePayment() throws Exception {
		// The stub returns a token for an HK order of 88.00 HKD; the cashier reads the order id,
		// currency and amount back from it.
		String token = HwPayService.createOrder("HK", "HK-1001", "88.00", "HKD");
		HKCashierAcitivity cashier = hk(token);
		assertEquals("HK-1001", text(cashier, "tv_order_id"));
		assertEquals("HKD", text(cashier, "tv_price"));
		assertEquals("88.00 ", text(cashier, "tv_price_no"));
		assertEquals(View.GONE, view(cashier, "rl_tax").getVisibility());
		// HK orders show four pay rows and no tax row; the US order below shows the tax row.
		assertEquals(4, Hw.rows(cashier).getChildCount());

		choose(cashier, "PayPal");
		payButton(cashier);
		Intent toPaypal = started(cashier);
		// The flag is set after the PayPal intent starts, so the payment counts as paid only when
		// the page ends.
		HwPayService.setPaid(true); // the buyer approves on PayPal's page
		// Browses the checkout address the intent carries and feeds the page it ends on to
		// AbroadPayActivity, whose result returns to the cashier.
		webEnds(cashier, toPaypal, AbroadPayActivity.class, browse(toPaypal.getStringExtra("TAG_POSTURL"), null, null));

		assertEquals("Payment successful / Amount paid: HKD 88.00", closeStatus(cashier));
		assertEquals(ELePayState.OK, awaitCallback(callback).state);
		assertEquals("88.00", callback.message);
		assertTrue(HwPayService.isPaid(token));
		assertTrue(cashier.isFinishing());
	}

	@Test
	public void thePaypalPageTakesItsResultOnlyFromThePageItEndsOn() throws Exception {
		HKCashierAcitivity cashier = hk(HwPayService.createOrder("HK", "HK-1007", "66.00", "HKD"));
		choose(cashier, "PayPal");
		payButton(cashier);
		Intent toPaypal = started(cashier);
		AbroadPayActivity page = Robolectric.buildActivity(AbroadPayActivity.class, toPaypal).setup().get();
		WebView web = (WebView) await(() -> view(page, "lepay_webview"));
		// The pay page is checked to refuse mixed content, so http resources are not loaded into
		// the https checkout.
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
		// the checkout page loads its script with the address it returns to once paid
		String checkout = toPaypal.getStringExtra("TAG_POSTURL");
		String returnTo = "https://hk.shop.example/hk/pay/result?trade_result=success&price=66.00";
		// Keeps the checkout address up to "/checkout" and loads a script there whose encoded
		// return parameter holds a success address; that address appears only as a resource query,
		// not as a page the view ended on.
		shadowOf(web).getWebViewClient().onLoadResource(web, checkout.substring(0, checkout.indexOf("/checkout")) + "/checkout.js?return=" + URLEncoder.encode(returnTo, "UTF-8"));
		assertFalse(page.isFinishing());
		// No result intent is set, so the embedded success address was not taken as the payment's
		// result.
		assertNull(shadowOf(page).getResultIntent());
	}

	@Test
	public void aResultWithoutExtrasLeavesTheCashierOpen() throws Exception {
		HKCashierAcitivity cashier = hk(HwPayService.createOrder("HK", "HK-1008", "10.00", "HKD"));
		choose(cashier, "PayPal");
		payButton(cashier);
		// A cancel result with an empty intent carries no pay result, so neither the callback nor
		// the cashier's finish follows.
		shadowOf(cashier).receiveResult(started(cashier), Activity.RESULT_CANCELED, new Intent());
		assertNull(callback.state);
		assertFalse(cashier.isFinishing());
	}

	@Test
	public void aSavedCardAnsweredByAMaintenancePageFails() throws Exception {
		HKCashierAcitivity cashier = hk(HwPayService.createOrder("HK", "HK-1009", "45.00", "HKD"));
		((EditText) view(choose(cashier, "American Express"), "et_code")).setText("1234");
		// With maintenance on, the stub answers the saved-card payment with a maintenance page,
		// which the cashier shows as a failure.
		HwPayService.setMaintenance(true);
		payButton(cashier);
		assertEquals("Payment failed", closeStatus(cashier));
		// A failed payment closes only the dialog and leaves the callback unset, so the user can
		// try again.
		assertNull(callback.state);
	}

	@Test
	public void paypalExpressPaysWithTheSavedAccountOnceConfirmed() throws Exception {
		HKCashierAcitivity cashier = hk(HwPayService.createOrder("HK", "HK-1002", "120.50", "HKD"));
		choose(cashier, "PayPal Express");
		payButton(cashier);
		Dialog confirm = dialog(cashier, "tv_confirm");
		assertEquals("buyer.hk@example.com", text(confirm, "tv_dialog_email"));
		confirm.findViewById(ResourceUtil.getIdResource(cashier, "tv_confirm")).performClick();
		// The first confirm runs while the stub is unpaid and fails; the same cashier is then paid
		// again after setPaid.
		assertEquals("Payment failed", closeStatus(cashier));
		assertNull(callback.state);

		HwPayService.setPaid(true);
		payButton(cashier);
		dialog(cashier, "tv_confirm").findViewById(ResourceUtil.getIdResource(cashier, "tv_confirm")).performClick();
		assertEquals("Payment successful / Amount paid: HKD 120.50", closeStatus(cashier));
		assertEquals(ELePayState.OK, awaitCallback(callback).state);
	}

	@Test
	public void savedAmexCardTakesAFourDigitCvv() throws Exception {
		HKCashierAcitivity cashier = hk(HwPayService.createOrder("HK", "HK-1003", "45.00", "HKD"));
		View row = choose(cashier, "American Express");
		assertEquals("**** 1005", text(row, "tv_cardnumber"));
		EditText cvv = (EditText) view(row, "et_code");
		// A three-digit CVV for American Express is refused with a tip on the row; four digits
		// pass.
		cvv.setText("123");
		payButton(cashier);
		assertEquals("Invalid CVV", text(row, "tv_tip"));
		assertEquals(View.VISIBLE, view(row, "tv_tip").getVisibility());

		cvv.setText("1234");
		HwPayService.setPaid(true);
		payButton(cashier);
		assertEquals("Payment successful / Amount paid: HKD 45.00", closeStatus(cashier));
		assertEquals(ELePayState.OK, awaitCallback(callback).state);
		assertEquals("45.00", callback.message);
	}

	@Test
	public void newCardDeclinedShowsTheFailureAndBackCancels() throws Exception {
		HKCashierAcitivity cashier = hk(HwPayService.createOrder("HK", "HK-1004", "300.00", "HKD"));
		choose(cashier, "Credit / debit card");
		payButton(cashier);
		Intent toCardPage = started(cashier);
		// The form posts a card number, expiry and four-digit CVV; with the stub unpaid, the page
		// ends on a decline.
		String end = browse(toCardPage.getStringExtra("TAG_POSTURL"), null, "card_number=378282246310005&expiry_date=12/30&cvv=1234");
		webEnds(cashier, toCardPage, AbroadPayActivity.class, end);
		assertEquals("Payment failed", closeStatus(cashier));
		assertNull(callback.state);

		view(view(cashier, "lepay_actionbar"), "lepay_actionbar_left").performClick();
		assertEquals(ELePayState.CANCEL, callback.state);
		// Back from the action bar ends the payment as CANCEL and finishes the cashier with
		// RESULT_CANCELED.
		assertEquals("用户取消", callback.message);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cashier).getResultCode());
	}

	@Test
	public void anOrderAlreadyPaidEndsPayed() throws Exception {
		String token = HwPayService.createOrder("HK", "HK-1005", "16.00", "HKD");
		// The order is marked paid before the cashier opens, so pay reports it already paid and
		// the callback gets PAYED rather than OK.
		HwPayService.markPaid(token);
		HKCashierAcitivity cashier = hk(token);
		choose(cashier, "PayPal");
		payButton(cashier);
		assertEquals("Payment successful / This order has been paid", closeStatus(cashier));
		assertEquals(ELePayState.PAYED, awaitCallback(callback).state);
		assertEquals("16.00", callback.message);
	}

	@Test
	public void entryActivityWithLocateUsPaysAnOrderWithTax() throws Exception {
		// "locate" us routes the entry activity to the US cashier, which adds a tax row for this
		// USD order.
		Intent start = new Intent().putExtra("lepayinfo", "merchant_no=M-US&out_trade_no=US-7001&price=19.99&currency=USD")
				.putExtra("locate", "us");
		LePayEntryActivity entry = Robolectric.buildActivity(LePayEntryActivity.class, start).setup().get();
		Intent toCashier = started(entry);
		HKCashierAcitivity cashier = Hw.showing(Robolectric.buildActivity(HKCashierAcitivity.class, toCashier).setup().get());
		assertEquals("US-7001", text(cashier, "tv_order_id"));
		assertEquals("USD", text(cashier, "tv_price"));
		assertEquals(View.VISIBLE, view(cashier, "rl_tax").getVisibility());

		choose(cashier, "PayPal");
		payButton(cashier);
		Intent toPaypal = started(cashier);
		HwPayService.setPaid(true);
		webEnds(cashier, toPaypal, AbroadPayActivity.class, browse(toPaypal.getStringExtra("TAG_POSTURL"), null, null));
		Dialog status = dialog(cashier, "lepay_tv_ok");
		// 19.99 plus 1.77 tax makes the 21.76 that the entry activity returns as its content
		// below.
		assertEquals("USD19.99 + USD1.77(tax)", text(status, "lepay_tv_tax"));
		closeStatus(cashier);

		// The cashier's result code and intent are passed to the entry activity by hand, as
		// Robolectric does not deliver them between the two activities.
		shadowOf(entry).receiveResult(toCashier, shadowOf(cashier).getResultCode(), shadowOf(cashier).getResultIntent());
		assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
		assertEquals("OK", shadowOf(entry).getResultIntent().getStringExtra("ePayStatus"));
		assertEquals("21.76", shadowOf(entry).getResultIntent().getStringExtra("content"));
	}

	@Test
	public void withTheSuccessScreenOffPaidOrdersReachTheAppAtOnce() throws Exception {
		LePayConfig config = Hw.config(ELePayCountry.US);
		// With the success screen off, a paid order calls back without the status dialog and the
		// cashier finishes.
		config.hasShowPaySuccess = false;
		LePayApi.initConfig(game, config);
		LePayApi.doPayHW(game, HwPayService.createOrder("US", "US-7002", "19.99", "USD"), callback);
		HKCashierAcitivity us = Hw.showing(Robolectric.buildActivity(HKCashierAcitivity.class, started(game)).setup().get());
		((EditText) view(choose(us, "Visa"), "et_code")).setText("123");
		HwPayService.setPaid(true);
		payButton(us);
		assertEquals(ELePayState.OK, awaitCallback(callback).state);
		// The callback message is the taxed total, 19.99 + 1.77 = 21.76.
		assertEquals("21.76", callback.message); // with tax
		assertTrue(us.isFinishing());

		Callback india = new Callback();
		// The same config object is reused with India as the country and sent again through
		// initConfig before the next doPayHW.
		config.eLePayCountry = ELePayCountry.IN;
		LePayApi.initConfig(game, config);
		LePayApi.doPayHW(game, HwPayService.createOrder("IN", "IN-3005", "499.00", "INR"), india);
		HKCashierAcitivity in = Hw.showing(Robolectric.buildActivity(HKCashierAcitivity.class, started(game)).setup().get());
		choose(in, "Wallets");
		// Wallets pays through the stub Paytm service, whose own paid flag decides the result.
		PaytmPGService.setPaid(true);
		payButton(in);
		assertEquals(ELePayState.OK, awaitCallback(india).state);
		assertEquals("499.00", india.message);

		// LePayEntryActivity always turns the success screen off
		Intent start = new Intent().putExtra("lepayinfo", "merchant_no=M-HK&out_trade_no=HK-1006&price=45.00&currency=HKD")
				.putExtra("locate", "hk");
		LePayEntryActivity entry = Robolectric.buildActivity(LePayEntryActivity.class, start).setup().get();
		Intent toCashier = started(entry);
		final HKCashierAcitivity hk = Hw.showing(Robolectric.buildActivity(HKCashierAcitivity.class, toCashier).setup().get());
		((EditText) view(choose(hk, "American Express"), "et_code")).setText("1234");
		// No setPaid here: HwPayService still holds the paid flag from the US order, since
		// payNoMore clears it only after the test.
		payButton(hk);
		// With no status dialog, the cashier finishing is the sign that the result is ready to
		// hand to the entry activity.
		await(() -> hk.isFinishing());
		shadowOf(entry).receiveResult(toCashier, shadowOf(hk).getResultCode(), shadowOf(hk).getResultIntent());
		assertEquals("OK", shadowOf(entry).getResultIntent().getStringExtra("ePayStatus"));
		assertEquals("45.00", shadowOf(entry).getResultIntent().getStringExtra("content"));
	}
}

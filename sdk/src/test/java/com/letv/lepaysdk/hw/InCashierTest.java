/*
 * Drives the India cashier end to end against stub services. Each test creates an order at
 * HwPayService, opens the cashier through Hw.payHW, picks a pay row, fills its fields and presses
 * pay. Card and net-banking payments open a web pay screen. Hw.browse posts that screen's form to
 * the stub server, and webEnds hands the screen's result back to the cashier. The Paytm wallet
 * path ends without a web screen. Paid flags on HwPayService and PaytmPGService decide whether a
 * payment succeeds; they and the network host are static state, reset after every test.
 */
package com.letv.lepaysdk.hw;

import static com.letv.lepaysdk.ChinaCashierTest.await;
import static com.letv.lepaysdk.ChinaCashierTest.awaitCallback;
import static com.letv.lepaysdk.hw.Hw.browse;
import static com.letv.lepaysdk.hw.Hw.choose;
import static com.letv.lepaysdk.hw.Hw.closeStatus;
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
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.letv.lepaysdk.ChinaCashierTest.Callback;
import com.letv.lepaysdk.Constants;
import com.letv.lepaysdk.ELePayCountry;
import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.activity.HKCashierAcitivity;
import com.letv.lepaysdk.activity.LepayCyberPayWebActivity;
import com.letv.lepaysdk.utils.StringUtil;
import com.letv.stubs.HwPayService;
import com.letv.stubs.StubServer;
import com.paytm.pgsdk.PaytmPGService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Overseas payment by token in India (LePayApi.doPayHW): the India cashier, each way to pay, and
 * how each payment ends at the app.
 */
@RunWith(RobolectricTestRunner.class)
public class InCashierTest {

	/**
	 * JUnit builds this per test instance, so each test starts with an empty queue of started
	 * activities, and Hw.started finds this test's cashier intent.
	 */
	private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Collects the state and message the SDK reports. awaitCallback waits for them; reading
	 * callback.state directly checks whether anything has been reported yet.
	 */
	private final Callback callback = new Callback();

	/**
	 * The stub server and the pay-service routes start once for the class; only the paid flags and
	 * the host are reset between tests.
	 */
	@BeforeClass
	public static void server() {
		StubServer.start();
		HwPayService.register();
	}

	@After
	public void payNoMore() {
		// Both paid flags are static, so without this reset a test that paid would make the next
		// test's payment succeed too.
		HwPayService.setPaid(false);
		PaytmPGService.setPaid(false);
		// Puts the network host back to CN so the host chosen for this test's country does not
		// carry over.
		Constants.NetWorkURl.chooseHost(ELePayCountry.CN);
	}

	private HKCashierAcitivity in(String merchantOrderNo) throws Exception {
		// Every order is 499.00 INR, which is why the price fields and every success text below
		// expect INR 499.00; each test passes its own merchant order number.
		return payHW(game, ELePayCountry.IN, HwPayService.createOrder("IN", merchantOrderNo, "499.00", "INR"), callback);
	}

	/** The web pay screen the cashier opened posts its form; the user's browsing ends on the result page. */
	private void webPayEnds(HKCashierAcitivity cashier) throws Exception {
		// Waits until pressing pay has started the web screen for a result, then reads the intent
		// that started it.
		Intent toWeb = started(cashier);
		// The URL and the form come from the web screen's intent extras. browse submits each stub
		// page's form with no typed fields until a redirect, and the redirect target is the page
		// the payment ends on.
		String end = browse(toWeb.getStringExtra("TAG_CYBER_PAY_URL"), toWeb.getStringExtra("TAG_CYBER_PAY_POSTDATA"), null);
		// webEnds tells the web view's client that this URL started and loaded, then passes the
		// web screen's result code and intent to the cashier.
		webEnds(cashier, toWeb, LepayCyberPayWebActivity.class, end);
	}

	@Test
	public void savedCardWithCvvPaysOnTheBankPage() throws Exception {
		// A saved card paid with its CVV: a two-digit CVV is refused on the row itself, and three
		// digits go through the bank page.
		HKCashierAcitivity cashier = in("IN-3001");
		assertEquals("INR", text(cashier, "tv_price"));
		assertEquals("499.00", text(cashier, "tv_price_no"));
		View row = choose(cashier, "HDFC Bank Visa");
		assertEquals("12/30", text(row, "tx_code_valid_thru"));
		((EditText) view(row, "et_code")).setText("12");
		payButton(cashier);
		// The short CVV is rejected with the row's own tip.
		assertEquals("Invalid CVV", text(row, "tv_tip"));

		((EditText) view(row, "et_code")).setText("123");
		// The paid flag is set only before the second press. The stub then answers as paid, and
		// the success dialog depends on that order of steps.
		HwPayService.setPaid(true);
		payButton(cashier);
		webPayEnds(cashier);
		// closeStatus joins the dialog's title and message with " / ", which gives this text.
		assertEquals("Payment successful / Amount paid: INR 499.00", closeStatus(cashier));
		assertEquals(ELePayState.OK, awaitCallback(callback).state);
		// A successful payment reports no message to the app.
		assertNull(callback.message);
	}

	@Test
	public void newCardIsCheckedAndAnExpiredDateKeepsItFromPaying() throws Exception {
		HKCashierAcitivity cashier = in("IN-3002");
		View row = choose(cashier, "Credit / debit card");
		// Choosing the new-card row expands its form.
		assertEquals(View.VISIBLE, view(row, "ll_item_cyber_other").getVisibility());
		EditText number = (EditText) view(row, "et_cyber_card_number");
		EditText name = (EditText) view(row, "et_cyber_card_name");
		number.requestFocus();
		number.setText("9999 0000 0000 0000");
		name.requestFocus(); // leaving the number checks its first 6 digits
		// The number check answers asynchronously, hence the wait for the error to show.
		await(() -> view(row, "tx_card_number_error").getVisibility() == View.VISIBLE);
		assertEquals("Invalid card number", text(row, "tx_card_number_error"));

		number.requestFocus();
		number.setText("4111 1111 1111 1111");
		name.requestFocus();
		// A supported number shows the card logo and hides the earlier error.
		await(() -> view(row, "img_cbyer_suport_card_logo").getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, view(row, "tx_card_number_error").getVisibility());
		name.setText("Asha Rao");
		EditText expiry = (EditText) view(row, "et_cyber_expiry_date");
		// Types January of the year before the current suffix year, an expiry that has already
		// passed.
		expiry.setText(String.format("01/%02d", StringUtil.getSuffixYear() - 1));
		assertEquals("Invalid expiry date", text(row, "tx_cyber_expiry_date_error"));
		((EditText) view(row, "et_cyber_code")).setText("123");
		payButton(cashier);
		// With the expiry error showing and the agreement box not yet ticked, pressing pay starts
		// no web screen.
		assertNull(shadowOf(cashier).peekNextStartedActivityForResult());

		expiry.setText(String.format("01/%02d", StringUtil.getSuffixYear() + 2));
		assertEquals(View.GONE, view(row, "tx_cyber_expiry_date_error").getVisibility());
		// The agreement box is ticked only before the press that succeeds.
		view(row, "checkbox_cyber_agree").performClick();
		HwPayService.setPaid(true);
		payButton(cashier);
		webPayEnds(cashier);
		assertEquals("Payment successful / Amount paid: INR 499.00", closeStatus(cashier));
		assertEquals(ELePayState.OK, awaitCallback(callback).state);
	}

	@Test
	public void aCardExpiringThisMonthIsStillValid() throws Exception {
		HKCashierAcitivity cashier = in("IN-3006");
		View row = choose(cashier, "Credit / debit card");
		((EditText) view(row, "et_cyber_expiry_date")).setText(String.format("%02d/%02d", StringUtil.getSuffixMonth(), StringUtil.getSuffixYear()));
		assertEquals(View.GONE, view(row, "tx_cyber_expiry_date_error").getVisibility());
	}

	@Test
	public void netBankingPaidEndsOkWithTheSignedFormIntact() throws Exception {
		HKCashierAcitivity cashier = in("IN-3007");
		choose(cashier, "Net banking");
		HwPayService.setPaid(true);
		payButton(cashier);
		Intent toWeb = started(cashier);
		String end = browse(toWeb.getStringExtra("TAG_CYBER_PAY_URL"), toWeb.getStringExtra("TAG_CYBER_PAY_POSTDATA"), null);
		Activity page = webEnds(cashier, toWeb, LepayCyberPayWebActivity.class, end);
		// The web pay screen's WebView is set never to allow mixed content.
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) view(page, "lepay_webview")).getSettings().getMixedContentMode());
		assertEquals("Payment successful / Amount paid: INR 499.00", closeStatus(cashier));
		assertEquals(ELePayState.OK, awaitCallback(callback).state);
	}

	@Test
	public void netBankingWithABankFromTheChooserDeclinedFailsAndBackCancels() throws Exception {
		HKCashierAcitivity cashier = in("IN-3003");
		View row = choose(cashier, "Net banking");
		assertEquals(View.VISIBLE, view(row, "ll_item_net_banking").getVisibility());
		// Tapping the second top-bank image selects it, and the "more banking" label shows that
		// bank's name.
		view(row, "lepay_india_banking_image2").performClick();
		assertEquals("HDFC Bank", text(row, "lepay_india_tv_moreBanking"));
		// The label opens the bank chooser over the cashier.
		view(row, "lepay_india_tv_moreBanking").performClick();
		View chooser = view(cashier, "in_choosebankview");
		assertEquals(View.VISIBLE, chooser.getVisibility());
		ListView banks = (ListView) view(chooser, "lv_choose_bank");
		// performItemClick takes a view, a position and an id; the adapter's view for position 2
		// is passed with id 2. The chooser then hides, and the row names that bank.
		banks.performItemClick(banks.getAdapter().getView(2, null, banks), 2, 2);
		assertEquals(View.GONE, chooser.getVisibility());
		assertEquals("Canara Bank", text(row, "lepay_india_tv_moreBanking"));

		// The paid flag stays false, so the stub declines the payment.
		payButton(cashier);
		webPayEnds(cashier);
		assertEquals("Payment failed", closeStatus(cashier));
		// A failed payment reports nothing while the cashier stays open. Only leaving with back
		// reports CANCEL to the app.
		assertNull(callback.state);
		cashier.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ELePayState.CANCEL, callback.state);
	}

	@Test
	public void paytmWalletPaidEndsOk() throws Exception {
		HKCashierAcitivity cashier = in("IN-3004");
		View row = choose(cashier, "Wallets");
		assertEquals(View.VISIBLE, view(row, "ll_item_wallet").getVisibility());
		// Only the Paytm stub's flag is set; this path ends without a web screen.
		PaytmPGService.setPaid(true);
		payButton(cashier);
		assertEquals("Payment successful / Amount paid: INR 499.00", closeStatus(cashier));
		assertEquals(ELePayState.OK, awaitCallback(callback).state);
		// The cashier finishes once the success dialog is closed.
		assertTrue(cashier.isFinishing());
		// the merchant's checksum page signs the order over https
		assertTrue(StubServer.requests().contains("https://pay.example/paytmChecksum/paytmCheckSumGenerator.jsp"));
		// Checks that the plain-http form of the same checksum URL was never requested.
		assertFalse(StubServer.requests().contains("http://pay.example/paytmChecksum/paytmCheckSumGenerator.jsp"));
	}
}

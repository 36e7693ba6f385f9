/*
 * Drives an overseas order (locale hk or America) through the China cashier: the cashier lists two
 * pay modes, the chosen one opens a web pay page, and that page's result is handed back to the
 * cashier. payPage must run first, because it sets the cashier and page fields that closeStatus
 * and the tests read. Each test then either marks the stub order paid or leaves it unpaid, submits
 * the card form, and checks the page's result code, the cashier's status dialog and what reaches
 * the app's callback.
 */
package com.letv.lepaysdk.cnside;

import static com.letv.lepaysdk.ChinaCashierTest.await;
import static com.letv.lepaysdk.ChinaCashierTest.awaitCallback;
import static com.letv.lepaysdk.ChinaCashierTest.text;
import static com.letv.lepaysdk.ChinaCashierTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.LePayApi;
import com.letv.lepaysdk.LePayConfig;
import com.letv.lepaysdk.activity.AbroadPayActivity;
import com.letv.lepaysdk.activity.CashierAcitivity;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.stubs.PayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * An order with an overseas locale (hk, America) in the China flow: the overseas cashier, its pay
 * page, and the order state the cashier then reads.
 */
@RunWith(RobolectricTestRunner.class)
public class OverseasCashierTest extends CashierJobs {

	/**
	 * Set by payPage, or directly by the last test; closeStatus resolves its resource ids through
	 * this activity, so it must be set before any dialog is checked.
	 */
	CashierAcitivity cashier;
	AbroadPayActivity page;

	/** The overseas cashier shows the order; the user picks a pay mode and goes to its page. */
	WebView payPage(String merchantNo, String locale, int mode) throws Exception {
		cashier = pay("merchant_no=" + merchantNo + "&price=20.00&locale=" + locale, true, "tv_order_id");
		assertEquals(merchantNo, text(cashier, "tv_order_id"));
		ListView modes = (ListView) view(cashier, "lv_pay_type");
		// Exactly two modes are expected, so mode is a child index of 0 or 1; getChildAt returns
		// null for any other index.
		assertEquals(2, modes.getAdapter().getCount());
		modes.getChildAt(mode).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the list shows the choice
		view(cashier, "btn_continue").performClick();
		// The pay page is built from what started(cashier) returns, so the continue click above
		// must come before this line.
		page = open(AbroadPayActivity.class, started(cashier));
		assertEquals("收银台", text(page, "lepay_actionbar_main_title"));
		return (WebView) view(page, "lepay_webview");
	}

	/** The user pays on the page. */
	static void submit(WebView web) throws Exception {
		// Fills the page's form with a card number, navigates the web view to where that form
		// leads, then browses the page it lands on.
		navigate(web, submit(browse(web), "card_no=4111111111111111"));
		browse(web);
	}

	/** Waits for the overseas cashier's status dialog, checks its title and presses its button. */
	void closeStatus(String title) throws Exception {
		// The callable returns null until the latest dialog is showing and holds lepay_tv_ok, so
		// other dialogs that may appear first are skipped.
		final Dialog status = await(new Callable<Dialog>() {
			@Override
			public Dialog call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(ResourceUtil.getIdResource(cashier, "lepay_tv_ok")) != null ? d : null;
			}
		});
		assertEquals(title, ((TextView) status.findViewById(ResourceUtil.getIdResource(cashier, "lepay_tv_state"))).getText().toString());
		status.findViewById(ResourceUtil.getIdResource(cashier, "lepay_tv_ok")).performClick();
	}

	@Test
	public void aPaidPageEndsOkAtTheCallback() throws Exception {
		WebView web = payPage("M-HW-1", "hk", 1);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("channel_id=202")); // PayPal
		// Marking the order paid before submitting makes the stub service report it paid when the
		// page ends; the unpaid test skips this and gets 17 instead of 16.
		PayService.markPaid(PayService.lastOrderNo());
		submit(web);
		assertEquals(16, shadowOf(page).getResultCode());
		assertEquals("20.00", shadowOf(page).getResultIntent().getStringExtra("price"));

		// The page's result code and intent go back to the cashier, which then checks the order
		// and shows the status dialog that closeStatus waits for.
		answer(cashier, page);
		closeStatus("支付成功");
		assertEquals(ELePayState.OK, awaitCallback(callback).state);
		assertEquals("20.00", callback.message);
		assertEquals(Activity.RESULT_OK, shadowOf(cashier).getResultCode());
	}

	@Test
	public void anUnpaidPageLeavesTheUserAtTheCashier() throws Exception {
		WebView web = payPage("M-HW-2", "America", 0);
		assertEquals("US$ ", text(cashier, "tv_price"));
		submit(web);
		assertEquals(17, shadowOf(page).getResultCode());
		answer(cashier, page);
		closeStatus("支付未完成");
		// An unfinished payment leaves the callback unset and the cashier open; only the back
		// arrow below ends it, with CANCEL.
		assertNull(callback.state);
		assertFalse(cashier.isFinishing());
		view(cashier, "lepay_actionbar_left").performClick();
		assertEquals(ELePayState.CANCEL, callback.state);
	}

	@Test
	public void aPageAddressWithAStrayPercentSignIsNoResult() throws Exception {
		WebView web = payPage("M-HW-3", "hk", 1);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// '%' followed by "of" is not a valid percent escape, so the page must cope with an
		// address it cannot decode without finishing.
		String url = shadowOf(web).getLastLoadedUrl() + "&note=50%off";
		client.onPageStarted(web, url, null);
		client.onLoadResource(web, url);
		assertFalse(page.isFinishing());
		submit(web);
		// No markPaid in this test, so the page ends with the same code as the unpaid case once
		// the form is submitted.
		assertEquals(17, shadowOf(page).getResultCode());
	}

	@Test
	public void leavingWhileThePaymentIsCheckedEndsNothingMore() throws Exception {
		LePayConfig config = new LePayConfig();
		config.hasShowPaySuccess = false;
		LePayApi.initConfig(game, config);
		LePayApi.doPay(game, "merchant_no=M-HW-4&price=20.00&locale=hk", callback);
		// A controller is kept so the cashier can be paused, stopped and destroyed while its order
		// check is still running.
		ActivityController<CashierAcitivity> screen = Robolectric.buildActivity(CashierAcitivity.class, started(game)).setup();
		cashier = screen.get();
		await(() -> view(cashier, "lv_pay_type") != null);
		((ListView) view(cashier, "lv_pay_type")).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		view(cashier, "btn_continue").performClick();
		page = open(AbroadPayActivity.class, started(cashier));
		PayService.markPaid(PayService.lastOrderNo());
		submit((WebView) view(page, "lepay_webview"));
		answer(cashier, page); // the cashier checks the order state, which takes a while
		view(cashier, "lepay_actionbar_left").performClick();
		screen.pause().stop().destroy();
		// Idles the main looper 60 times, 100 ms apart, about 6 seconds, so a late answer from the
		// order check has time to arrive after the cashier is gone.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		// The back arrow's CANCEL must still stand, so an answer arriving after destroy did not
		// overwrite the state.
		assertEquals(ELePayState.CANCEL, callback.state);
	}
}

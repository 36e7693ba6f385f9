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

import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.activity.AbroadPayActivity;
import com.letv.lepaysdk.activity.CashierAcitivity;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.stubs.PayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * An order with an overseas locale (hk, America) in the China flow: the overseas cashier, its pay
 * page, and the order state the cashier then reads.
 */
@RunWith(RobolectricTestRunner.class)
public class OverseasCashierTest extends CashierJobs {

	CashierAcitivity cashier;
	AbroadPayActivity page;

	/** The overseas cashier shows the order; the user picks a pay mode and goes to its page. */
	WebView payPage(String merchantNo, String locale, int mode) throws Exception {
		cashier = pay("merchant_no=" + merchantNo + "&price=20.00&locale=" + locale, true, "tv_order_id");
		assertEquals(merchantNo, text(cashier, "tv_order_id"));
		ListView modes = (ListView) view(cashier, "lv_pay_type");
		assertEquals(2, modes.getAdapter().getCount());
		modes.getChildAt(mode).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the list shows the choice
		view(cashier, "btn_continue").performClick();
		page = open(AbroadPayActivity.class, started(cashier));
		assertEquals("收银台", text(page, "lepay_actionbar_main_title"));
		return (WebView) view(page, "lepay_webview");
	}

	/** The user pays on the page. */
	static void submit(WebView web) throws Exception {
		navigate(web, submit(browse(web), "card_no=4111111111111111"));
		browse(web);
	}

	/** Waits for the overseas cashier's status dialog, checks its title and presses its button. */
	void closeStatus(String title) throws Exception {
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
		PayService.markPaid(PayService.lastOrderNo());
		submit(web);
		assertEquals(16, shadowOf(page).getResultCode());
		assertEquals("20.00", shadowOf(page).getResultIntent().getStringExtra("price"));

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
		assertNull(callback.state);
		assertFalse(cashier.isFinishing());
		view(cashier, "lepay_actionbar_left").performClick();
		assertEquals(ELePayState.CANCEL, callback.state);
	}
}

/*
 * Pays through the China cashier as an app does, with LePayApi.initConfig and doPay from a bare
 * host activity. It runs against the stub server and the stub Alipay, WeChat and UnionPay SDKs,
 * and checks what the screen shows and what reaches the app's callback. It also holds the static
 * helpers that CashierPayModesTest imports. await drives the main looper while network work runs
 * on other threads. openStarted and showing open the cashier the SDK started, and rows, choose,
 * closeStatus and awaitCallback act on its pay list, its status dialog and the Callback.
 */
package com.letv.lepaysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.letv.lepaysdk.activity.CashierAcitivity;
import com.letv.lepaysdk.activity.LePayEntryActivity;
import com.letv.lepaysdk.model.LePayTradeInfo;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.view.MProgressDialog;
import com.letv.lepaysdk.wxpay.WXPay;
import com.letv.stubs.PayService;
import com.letv.stubs.StubServer;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The China cashier, from LePayApi as an app pays: the order, its pay list, and each way the
 * payment ends at the app's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class ChinaCashierTest {

	/** What the app's callback received. */
	public static class Callback implements LePay.ILePayCallback {
		/**
		 * Both fields keep only the last call; tests set state back to null when they need to wait
		 * for a later call.
		 */
		public ELePayState state;
		public String message;

		@Override
		public void payResult(ELePayState state, String message) {
			this.state = state;
			this.message = message;
		}
	}

	/**
	 * JUnit makes a new instance for each test, so every test gets a fresh host activity and
	 * Callback.
	 */
	private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
	private final Callback callback = new Callback();

	@BeforeClass
	public static void server() {
		StubServer.start();
		PayService.register();
	}

	/**
	 * Clears the three stub SDKs' static paid flags, so no test starts with a payment that
	 * succeeds by itself.
	 */
	@After
	public void payNoMore() {
		PayTask.setPaid(false);
		WXAPIFactory.setPaid(false);
		UPPayAssistEx.setPaid(false);
	}

	/** Runs the main looper, its clock 100 ms a step, until what is there (network work runs on its own threads). */
	public static <T> T await(Callable<T> what) throws Exception {
		// The loop runs at most 400 steps; each moves the looper clock 100 ms and sleeps 50 ms of
		// real time so that network threads can finish. A value counts as found when it is
		// non-null and not Boolean.FALSE, so a Callable<Boolean> waits for true. After 400 steps,
		// which is 40 s of looper time, await fails with an AssertionError.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			T t = what.call();
			if (t != null && !Boolean.FALSE.equals(t)) {
				return t;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	static LePayConfig config(boolean showPaySuccess, boolean multiTask) {
		LePayConfig config = new LePayConfig();
		// hasShowPaySuccess decides whether the outcome first appears in a status dialog; with it
		// off, the UnionPay test gets its callback without any dialog.
		config.hasShowPaySuccess = showPaySuccess;
		config.hasMultiTask = multiTask;
		return config;
	}

	/** Pays from the game as an app does, and opens the cashier screen that LePay starts. */
	CashierAcitivity pay(String params, LePayConfig config) throws Exception {
		LePayApi.initConfig(game, config);
		LePayApi.doPay(game, params, callback);
		return openStarted(game);
	}

	static CashierAcitivity openStarted(final Activity from) throws Exception {
		// peek leaves the intent queued while waiting; getNextStartedActivity then removes it, so
		// a second pay from the same host finds the next intent rather than this one.
		Intent intent = await(new Callable<Intent>() {
			@Override
			public Intent call() {
				return shadowOf(from).peekNextStartedActivity();
			}
		});
		shadowOf(from).getNextStartedActivity();
		return showing(Robolectric.buildActivity(CashierAcitivity.class, intent).setup().get());
	}

	/** The cashier once its screen shows the order (it may fetch the order first). */
	static CashierAcitivity showing(final CashierAcitivity cashier) throws Exception {
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The order number view exists only once the cashier shows the order, which may
				// come after it has fetched the order.
				return view(cashier, "lepay_cashier_trade_no") != null;
			}
		});
		return cashier;
	}

	public static View view(Activity a, String id) {
		return a.findViewById(ResourceUtil.getIdResource(a, id));
	}

	public static String text(Activity a, String id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	/** The pay rows the cashier shows (folded ones too), by their titles. */
	static List<String> rows(Activity a) {
		// choose takes a title's position in this list as the Integer tag of its row.
		ViewGroup list = (ViewGroup) view(a, "lepay_cashier_paytype_list");
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (!(row.getTag() instanceof Integer)) {
				continue; // the "other pay types" row
			}
			titles.add(((TextView) row.findViewById(ResourceUtil.getIdResource(a, "lepay_paychannel_item_title"))).getText().toString());
		}
		return titles;
	}

	/** Picks the row with this title and presses the pay button. */
	static void choose(final CashierAcitivity cashier, String title) throws Exception {
		ViewGroup list = (ViewGroup) view(cashier, "lepay_cashier_paytype_list");
		// A title missing from the list gives -1; findViewWithTag then finds no row unless one is
		// tagged -1, and the chained call throws a NullPointerException.
		int index = rows(cashier).indexOf(title);
		// Clicking the row layout selects the mode, and the shared pay button then starts the
		// payment.
		list.findViewWithTag(index).findViewById(ResourceUtil.getIdResource(cashier, "lepay_cashier_paytype_layout")).performClick();
		view(cashier, "lepay_pay_ok").performClick();
	}

	/** Waits for the status dialog, checks its text and closes it. */
	public static void closeStatus(final Activity cashier, String status) throws Exception {
		// Only the newest dialog is checked, and only a dialog with the status OK button counts,
		// so a progress dialog on top keeps await polling.
		Dialog dialog = await(new Callable<Dialog>() {
			@Override
			public Dialog call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(ResourceUtil.getIdResource(cashier, "lepay_pay_status_ok")) != null ? d : null;
			}
		});
		assertEquals(status, ((TextView) dialog.findViewById(ResourceUtil.getIdResource(cashier, "lepay_pay_status_text"))).getText().toString());
		dialog.findViewById(ResourceUtil.getIdResource(cashier, "lepay_pay_status_ok")).performClick();
	}

	public static Callback awaitCallback(final Callback callback) throws Exception {
		return await(new Callable<Callback>() {
			@Override
			public Callback call() {
				return callback.state != null ? callback : null;
			}
		});
	}

	@Test
	public void configAndOrderReachTheCashier() throws Exception {
		LePayConfig config = config(true, false);
		config.lepaymentCenterTitle = "游戏充值";
		CashierAcitivity cashier = pay("merchant_no=M-1001&price=30.00&product_name=金币&product_urls=http://cms.example/p.png", config);
		assertEquals("游戏充值", text(cashier, "lepay_actionbar_main_title"));
		assertEquals("M-1001", text(cashier, "lepay_cashier_trade_no"));
		assertEquals("金币", text(cashier, "lepay_cashier_product_name"));
		// Nine rows, counting the folded ones.
		assertEquals(9, rows(cashier).size());

		// This is a second pay from the same host; openStarted already took the first intent off
		// the queue, so the new cashier is returned, and this order shows only three rows.
		CashierAcitivity other = pay("merchant_no=M-1002&price=6.00&merchant_business_id=mb_app_only", config(true, true));
		assertEquals("M-1002", text(other, "lepay_cashier_trade_no"));
		assertEquals("[支付宝, 微信支付, 银联支付]", rows(other).toString());
		assertEquals(View.GONE, view(other, "lepay_cashier_one_orderinfo").getVisibility());
	}

	@Test
	public void alipayPaidEndsInTheStatusDialogAndTheCallback() throws Exception {
		CashierAcitivity cashier = pay("merchant_no=M-2001&price=12.50", config(true, false));
		// The flag is set after the cashier is already open, so it only needs to hold by the time
		// the row is chosen.
		PayTask.setPaid(true);
		choose(cashier, "支付宝");
		closeStatus(cashier, "支付成功");
		assertEquals(ELePayState.OK, awaitCallback(callback).state);
		assertEquals("12.50", callback.message);
		// Once the dialog is closed, the cashier has set RESULT_OK and is finishing.
		assertEquals(Activity.RESULT_OK, shadowOf(cashier).getResultCode());
		assertTrue(cashier.isFinishing());
	}

	@Test
	public void wechatCancelledEndsAsFailure() throws Exception {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// Installs the WeChat package in the shadow package manager, as installed() does in
		// CashierPayModesTest.
		shadowOf(game.getPackageManager()).installPackage(wechat);
		CashierAcitivity cashier = pay("merchant_no=M-2002&price=8.00", config(true, false));
		choose(cashier, "微信支付");
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return WXAPIFactory.getLastReq() != null;
			}
		});
		// WeChat answers the host app's entry activity, which hands the answer on.
		WXPay.getInstance(game).onResp(WXAPIFactory.answerLastReq());
		// The stub's answer does not pay the order, so the status dialog shows failure and the
		// callback gets FAILT.
		closeStatus(cashier, "支付失败");
		assertEquals(ELePayState.FAILT, awaitCallback(callback).state);
	}

	@Test
	public void unionPayPaidReturnsAtOnceWithoutTheDialog() throws Exception {
		// With the success dialog off, the UnionPay result reaches the callback without any status
		// dialog.
		CashierAcitivity cashier = pay("merchant_no=M-2003&price=99.00", config(false, false));
		UPPayAssistEx.setPaid(true);
		choose(cashier, "银联支付");
		// The plugin is started for result; its intent is taken only once the peek shows it, so it
		// stays queued while waiting.
		Intent plugin = await(new Callable<Intent>() {
			@Override
			public Intent call() {
				return shadowOf(cashier).peekNextStartedActivityForResult() == null ? null
						: shadowOf(cashier).getNextStartedActivityForResult().intent;
			}
		});
		// Feeds the plugin's result back to the cashier in the same way onActivityResult would
		// receive it.
		shadowOf(cashier).receiveResult(plugin, Activity.RESULT_OK, UPPayAssistEx.resultData());
		assertEquals(ELePayState.OK, awaitCallback(callback).state);
		assertEquals("99.00", callback.message);
		assertEquals(Activity.RESULT_OK, shadowOf(cashier).getResultCode());
	}

	@Test
	public void eachProgressDialogShownOverAnotherIsClosedByTheDismiss() throws Exception {
		CashierAcitivity cashier = pay("merchant_no=M-3003&price=1.00", config(true, false));
		// Three progress dialogs are opened one over another, and the single dismiss must close
		// each of them, the newest included.
		MProgressDialog.showProgressDialog(cashier, "支付中");
		Dialog first = ShadowDialog.getLatestDialog();
		MProgressDialog.showProgressDialog(cashier, false);
		Dialog second = ShadowDialog.getLatestDialog();
		MProgressDialog.showProgressDialog(cashier, "支付中");
		MProgressDialog.dismissProgressDialog();
		assertFalse(first.isShowing());
		assertFalse(second.isShowing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void backAndTitleBarBackCancel() throws Exception {
		CashierAcitivity cashier = pay("merchant_no=M-3001&price=1.00", config(true, false));
		// The back key cancels at once, with no dialog to close.
		cashier.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ELePayState.CANCEL, callback.state);
		assertEquals("用户取消", callback.message);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cashier).getResultCode());

		// Cleared so that the second assertion sees a new CANCEL and not the first one.
		callback.state = null;
		CashierAcitivity again = pay("merchant_no=M-3002&price=1.00", config(true, false));
		ViewGroup actionBar = (ViewGroup) view(again, "lepay_actionbar");
		actionBar.findViewById(ResourceUtil.getIdResource(again, "lepay_actionbar_left")).performClick();
		assertEquals(ELePayState.CANCEL, callback.state);
		assertTrue(again.isFinishing());
	}

	@Test
	public void anOrderAlreadyPaidEndsAsPayed() throws Exception {
		// The first cashier only creates the order and is finished at once; the order is then
		// marked paid in the stub.
		pay("merchant_no=M-4001&price=5.00&out_trade_no=T-4001", config(true, false)).finish();
		PayService.markPaid(PayService.lastOrderNo());
		// The same out_trade_no is paid again, so the cashier finds the order already paid and the
		// payment ends as PAYED.
		CashierAcitivity cashier = pay("merchant_no=M-4001&price=5.00&out_trade_no=T-4001", config(true, false));
		closeStatus(cashier, "订单已支付");
		assertEquals(ELePayState.PAYED, awaitCallback(callback).state);
	}

	@Test
	public void serverRefusalAndNoNetworkReachTheCallback() throws Exception {
		LePayApi.initConfig(game, config(true, false));
		// Without a price the order is refused: the callback gets FAILT and no cashier is started.
		LePayApi.doPay(game, "merchant_no=M-5001", callback);
		assertEquals(ELePayState.FAILT, awaitCallback(callback).state);
		assertNull(shadowOf(game).getNextStartedActivity());

		callback.state = null;
		// With the server down, doPay ends as NONETWORK; finally restarts the server because
		// @BeforeClass runs only once and later tests need it.
		StubServer.stop();
		try {
			LePayApi.doPay(game, "merchant_no=M-5002&price=1.00", callback);
			assertEquals(ELePayState.NONETWORK, awaitCallback(callback).state);
		} finally {
			StubServer.start();
		}
	}

	@Test(expected = RuntimeException.class)
	public void emptyParamsAreRejected() {
		// An empty parameter string throws at once.
		LePayApi.doPay(game, "", callback);
	}

	@Test
	public void tradeInfoPaysThroughTheSameCashier() throws Exception {
		// The order comes as a LePayTradeInfo instead of a parameter string, and the cashier shows
		// the same fields.
		LePayTradeInfo trade = new LePayTradeInfo();
		trade.setMerchant_no("M-6001");
		trade.setPrice("66.00");
		trade.setApp_key("key-6001");
		LePayApi.initConfig(game, config(true, false));
		LePayApi.doPay(game, trade, callback);
		CashierAcitivity cashier = openStarted(game);
		assertEquals("M-6001", text(cashier, "lepay_cashier_trade_no"));
		assertEquals("66.00", text(cashier, "lepay_cashier_moeny"));
	}

	@Test
	public void entryActivityRunsTheCashierAndReturnsTheResult() throws Exception {
		// The two extras LePayEntryActivity reads: the pay parameters and locate.
		Intent start = new Intent().putExtra("lepayinfo", "merchant_no=M-7001&price=3.00").putExtra("locate", "cn");
		LePayEntryActivity entry = Robolectric.buildActivity(LePayEntryActivity.class, start).setup().get();
		// The entry screen starts the cashier for result during its own setup, so the intent is
		// already queued without any waiting.
		Intent toCashier = shadowOf(entry).getNextStartedActivityForResult().intent;
		CashierAcitivity cashier = showing(Robolectric.buildActivity(CashierAcitivity.class, toCashier).setup().get());
		assertEquals("M-7001", text(cashier, "lepay_cashier_trade_no"));
		cashier.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The cashier's cancel result is handed to the entry screen by hand, and the entry screen
		// turns it into its own result intent with ePayStatus and content.
		shadowOf(entry).receiveResult(toCashier, shadowOf(cashier).getResultCode(), shadowOf(cashier).getResultIntent());
		assertEquals("CANCEL", shadowOf(entry).getResultIntent().getStringExtra("ePayStatus"));
		assertEquals("用户取消", shadowOf(entry).getResultIntent().getStringExtra("content"));
	}
}

/*
 * Drives CashierAcitivity through its less common pay modes against the stub server and the stub
 * Alipay and WeChat SDKs. Each test calls LePayApi.initConfig and then doPay from a bare host
 * activity, opens the cashier that starts, and picks a row by its title. It then settles the
 * payment by having PayService mark the newest payment paid, or by feeding a return link or a
 * WeChat answer, and checks what reaches the Callback. await, choose, closeStatus and the other
 * helpers come from ChinaCashierTest. The static PayTask paid flag and the export-flag system
 * property are reset after every test.
 */
package com.letv.lepaysdk;

import static com.letv.lepaysdk.ChinaCashierTest.await;
import static com.letv.lepaysdk.ChinaCashierTest.awaitCallback;
import static com.letv.lepaysdk.ChinaCashierTest.choose;
import static com.letv.lepaysdk.ChinaCashierTest.closeStatus;
import static com.letv.lepaysdk.ChinaCashierTest.config;
import static com.letv.lepaysdk.ChinaCashierTest.openStarted;
import static com.letv.lepaysdk.ChinaCashierTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.letv.lepaysdk.ChinaCashierTest.Callback;
import com.letv.lepaysdk.activity.AlipayReturnActivity;
import com.letv.lepaysdk.activity.CashierAcitivity;
import com.letv.lepaysdk.activity.ProtocolActivity;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.wxpay.WXPay;
import com.letv.stubs.PayService;
import com.letv.stubs.StubServer;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * The China cashier's other pay modes: the Alipay contract, one-click quick pay, the WeChat
 * contract, the bound card with its SMS code, the custom pay type and continuous-month orders.
 */
@RunWith(RobolectricTestRunner.class)
public class CashierPayModesTest {

	/**
	 * A bare activity stands in for the host app; JUnit makes a new instance for each test, so
	 * every test gets its own host activity and its own Callback.
	 */
	private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
	private final Callback callback = new Callback();

	/**
	 * Runs once before any test, so the stub server keeps running across all tests of the class.
	 */
	@BeforeClass
	public static void server() {
		StubServer.start();
		PayService.register();
	}

	/**
	 * Resetting these after every test keeps a test that set them from making the next one pay at
	 * once or check receiver flags.
	 */
	@After
	public void payNoMore() {
		PayTask.setPaid(false);
		System.clearProperty(EXPORT_FLAGS);
	}

	/** Makes Robolectric refuse, as Android 14 does, a receiver registered without an export flag. */
	static final String EXPORT_FLAGS = "robolectric.validateReceiverExportFlags";

	/**
	 * initConfig has to come before doPay, which starts the cashier from the host activity;
	 * openStarted waits for that start, opens the cashier and returns it once its order shows.
	 */
	CashierAcitivity pay(String params, LePayConfig config) throws Exception {
		LePayApi.initConfig(game, config);
		LePayApi.doPay(game, params, callback);
		return openStarted(game);
	}

	/** Opens the folded "other pay types" the way a user does. */
	static void unfold(CashierAcitivity cashier) {
		// Pay rows carry Integer tags, while the folded row is the one tagged with the Boolean
		// false; it is clicked as a user would click it.
		View others = ((View) view(cashier, "lepay_cashier_paytype_list")).findViewWithTag(false);
		others.performClick();
	}

	/**
	 * Only the newest dialog is looked at, so a dialog covered by a later one is never returned;
	 * await fails after its 400 steps if no match appears.
	 */
	static Dialog latestDialogWith(final Activity a, final String id) throws Exception {
		return await(new Callable<Dialog>() {
			@Override
			public Dialog call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(ResourceUtil.getIdResource(a, id)) != null ? d : null;
			}
		});
	}

	/**
	 * Records the package in Robolectric's package manager so the SDK sees that app as installed.
	 */
	void installed(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(game.getPackageManager()).installPackage(info);
	}

	@Test
	public void alipayContractReturnsThroughTheLinkAndPollsTheOrderState() throws Exception {
		// With this property set, a receiver registered on this path without an export flag makes
		// the test fail; payNoMore clears it again.
		System.setProperty(EXPORT_FLAGS, "true");
		installed("com.eg.android.AlipayGphone");
		final CashierAcitivity cashier = pay("merchant_no=M-4601&price=15.00", config(true, false));
		unfold(cashier);
		choose(cashier, "支付宝签约支付");
		// The cashier hands the payment over by starting an ACTION_VIEW intent, and await polls
		// the cashier's started-activity queue until that intent appears.
		Intent alipay = await(new Callable<Intent>() {
			@Override
			public Intent call() {
				return shadowOf(cashier).getNextStartedActivity();
			}
		});
		assertEquals(Intent.ACTION_VIEW, alipay.getAction());
		// The return link sits encoded inside the data string, so it is decoded before the check.
		assertTrue(Uri.decode(alipay.getDataString()).contains("lepaysdk://lepaysdk_alipayreturn_page"));
		// Alipay comes back through the return link; the order is not settled yet (2005).
		Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("lepaysdk://lepaysdk_alipayreturn_page?is_success=T&trade_status=TRADE_SUCCESS"));
		// Checks that the manifest routes this link to AlipayReturnActivity; the next line starts
		// that activity with the link, as happens when Alipay opens it.
		assertEquals(AlipayReturnActivity.class.getName(), game.getPackageManager().resolveActivity(back, 0).activityInfo.name);
		Robolectric.buildActivity(AlipayReturnActivity.class, back).setup();
		// This advances the looper 31 steps (3.1 s of looper time) with no condition, giving the
		// cashier's order queries time to run; an empty callback afterwards shows the cashier is
		// still waiting on the unsettled order.
		ChinaCashierTest.await(new Callable<Boolean>() {
			int steps;

			@Override
			public Boolean call() {
				return ++steps > 30;
			}
		});
		assertNull(callback.state);
		// Only after the stub marks the newest payment paid can a later query find it settled and
		// bring up the success dialog.
		PayService.markPaid(PayService.lastPaymentNo());
		closeStatus(cashier, "支付成功");
		assertEquals(ELePayState.OK, awaitCallback(callback).state);
		// The callback message carries the price from the pay parameters.
		assertEquals("15.00", callback.message);
	}

	@Test
	public void alipayContractThatFailsEndsAsFailure() throws Exception {
		// No export-flag property is set here, so receiver flags are not checked in this test.
		installed("com.eg.android.AlipayGphone");
		CashierAcitivity cashier = pay("merchant_no=M-4602&price=15.00", config(true, false));
		unfold(cashier);
		choose(cashier, "支付宝签约支付");
		await(new Callable<Intent>() {
			@Override
			public Intent call() {
				return shadowOf(cashier).getNextStartedActivity();
			}
		});
		// The return link reports is_success=F and no payment is marked paid, so the cashier shows
		// the failure status.
		Robolectric.buildActivity(AlipayReturnActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("lepaysdk://lepaysdk_alipayreturn_page?is_success=F"))).setup();
		closeStatus(cashier, "支付失败");
		assertEquals(ELePayState.FAILT, awaitCallback(callback).state);
	}

	@Test
	public void quickPayConfirmsBySmsAndPollsOnRequest() throws Exception {
		CashierAcitivity cashier = pay("merchant_no=M-4701&price=20.00", config(true, false));
		unfold(cashier);
		choose(cashier, "支付宝免密支付");
		// Choosing this mode first shows a confirmation dialog; pressing its OK button leads on to
		// the waiting dialog that holds lepay_tv_ok.
		latestDialogWith(cashier, "lepay_select_btn_ok").findViewById(ResourceUtil.getIdResource(cashier, "lepay_select_btn_ok")).performClick();
		Dialog waiting = latestDialogWith(cashier, "lepay_tv_ok");
		// The payment is marked paid before the waiting dialog's button is pressed, so the query
		// that the press starts finds it paid.
		PayService.markPaid(PayService.lastPaymentNo());
		waiting.findViewById(ResourceUtil.getIdResource(cashier, "lepay_tv_ok")).performClick();
		closeStatus(cashier, "支付成功");
		assertEquals(ELePayState.OK, awaitCallback(callback).state);
	}

	@Test
	public void wechatContractThenRetryPaysByQuickPayWithTheNewContract() throws Exception {
		installed("com.tencent.mm");
		// Unlike the two Alipay modes, this row is chosen without unfolding.
		CashierAcitivity cashier = pay("merchant_no=M-5601&price=30.00&merchant_business_id=mb_wx_contract", config(true, false));
		choose(cashier, "微信免密支付");
		// WXAPIFactory's last request becomes non-null once the cashier has sent its request to
		// WeChat.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return WXAPIFactory.getLastReq() != null;
			}
		});
		// WeChat answers the host app's entry activity, which hands the answer on; the order
		// stays unpaid, so the polling ends in the failure dialog that offers to pay again.
		WXPay.getInstance(game).onResp(WXAPIFactory.answerLastReq());
		latestDialogWith(cashier, "lepay_pay_status_repay").findViewById(ResourceUtil.getIdResource(cashier, "lepay_pay_status_repay")).performClick();
		// Pressing repay leaves the cashier open and the callback untouched.
		assertNull(callback.state);

		// The current payment number is kept so that payTheNewPayment can wait for the payment the
		// retry makes.
		final String before = PayService.lastPaymentNo();
		choose(cashier, "微信免密支付");
		// The second choice of the mode brings up the confirmation dialog, and its OK button
		// starts the retry.
		latestDialogWith(cashier, "lepay_select_btn_ok").findViewById(ResourceUtil.getIdResource(cashier, "lepay_select_btn_ok")).performClick();
		payTheNewPayment(before, cashier);
	}

	/** Waits for the payment made after the one given, pays it and closes the success dialog: OK. */
	void payTheNewPayment(final String before, CashierAcitivity cashier) throws Exception {
		// Polls until the stub's newest payment number is non-null and differs from before, so the
		// payment marked paid is the one the retry made and not the earlier one.
		String payment = await(new Callable<String>() {
			@Override
			public String call() {
				String no = PayService.lastPaymentNo();
				return no != null && !no.equals(before) ? no : null;
			}
		});
		PayService.markPaid(payment);
		closeStatus(cashier, "支付成功");
		assertEquals(ELePayState.OK, awaitCallback(callback).state);
	}

	@Test
	public void boundCardPaysWithTheSmsCode() throws Exception {
		CashierAcitivity cashier = pay("merchant_no=M-0301&price=88.00", config(true, false));
		// verifyCode below looks the SMS code up by this order number.
		String orderNo = PayService.lastOrderNo();
		choose(cashier, "招商银行储蓄卡");
		// A row's tag is its index among the titled rows, the same index choose used, so this
		// finds the row just chosen together with its code button and fields.
		View row = ((View) view(cashier, "lepay_cashier_paytype_list")).findViewWithTag(ChinaCashierTest.rows(cashier).indexOf("招商银行储蓄卡"));
		View getCode = row.findViewById(ResourceUtil.getIdResource(cashier, "lepay_paychannel_item_bt_checkcode"));
		getCode.performClick();
		// Waits until the stub holds a code for the order, that is, until the code request has
		// reached it.
		String code = await(new Callable<String>() {
			@Override
			public String call() {
				return PayService.verifyCode(orderNo);
			}
		});
		final TextView tip = (TextView) row.findViewById(ResourceUtil.getIdResource(cashier, "lepay_paychannel_item_sendMessage_tips1"));
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "已向手机".equals(tip.getText().toString()); // the 60 s countdown runs
			}
		});
		getCode.performClick(); // a second request within the 60 s is refused: no new code
		assertEquals(code, PayService.verifyCode(orderNo));

		TextView edit = (TextView) row.findViewById(ResourceUtil.getIdResource(cashier, "lepay_paychannel_item_edit"));
		// Whichever of the two fixed codes differs from the real one is typed, so the code is
		// wrong whatever the stub sent.
		edit.setText("000000".equals(code) ? "111111" : "000000");
		view(cashier, "lepay_pay_ok").performClick();
		// This runs 21 looper steps with no condition, giving the wrong code time to be answered.
		await(new Callable<Boolean>() {
			int steps;

			@Override
			public Boolean call() {
				return ++steps > 20;
			}
		});
		assertNull(callback.state); // a wrong code: the cashier stays open

		// This is kept before the right code is sent, so payTheNewPayment waits for the payment
		// that this second press makes.
		final String before = PayService.lastPaymentNo();
		edit.setText(code);
		view(cashier, "lepay_pay_ok").performClick();
		payTheNewPayment(before, cashier);
	}

	@Test
	public void customPayTypePaysAtOnceWithTheFirstMatchingMode() throws Exception {
		LePayConfig config = config(true, false);
		// With a custom pay type the cashier pays at once with that type's first mode; PayTask is
		// set to report paid, so no row has to be chosen.
		config.eCustomPayType = ECustomPayType.Alipay;
		PayTask.setPaid(true);
		CashierAcitivity cashier = openStartedCustom(config);
		closeStatus(cashier, "支付成功");
		assertEquals(ELePayState.OK, awaitCallback(callback).state);
		// 9.90 is the price that openStartedCustom puts in its pay parameters.
		assertEquals("9.90", callback.message);
	}

	@Test
	public void customAlipayContractStopsPollingWhenTheUserLeaves() throws Exception {
		System.setProperty(EXPORT_FLAGS, "true");
		installed("com.eg.android.AlipayGphone");
		// The success dialog is off here, so no status dialog has to be closed.
		LePayConfig config = config(false, false);
		config.eCustomPayType = ECustomPayType.Alipay;
		LePayApi.initConfig(game, config);
		LePayApi.doPay(game, "merchant_no=M-4603&price=15.00", callback);
		// The cashier intent is taken from the host's queue by hand, not through openStarted, so
		// the trade's pay list can be changed before the cashier reads it.
		Intent intent = await(new Callable<Intent>() {
			@Override
			public Intent call() {
				return shadowOf(game).getNextStartedActivity();
			}
		});
		// a cashier whose first Alipay mode is the contract (46): the app pay (1) is not offered
		TradeManager.getInstance().getTradeInfo(intent.getStringExtra("lepay_context")).getPaylist().remove(0);
		// Because the cashier is built after the removal, its custom Alipay payment starts the
		// contract mode, and that start is caught below.
		ActivityController<CashierAcitivity> cashier = Robolectric.buildActivity(CashierAcitivity.class, intent).setup();
		await(new Callable<Intent>() {
			@Override
			public Intent call() {
				return shadowOf(cashier.get()).getNextStartedActivity();
			}
		});
		Robolectric.buildActivity(AlipayReturnActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("lepaysdk://lepaysdk_alipayreturn_page?is_success=T&trade_status=TRADE_SUCCESS"))).setup();
		steps(10); // the order is not settled yet (2005): the next query is scheduled
		// Back and then destroying the cashier end the payment as CANCEL at once.
		cashier.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		cashier.pause().stop().destroy();
		assertEquals(ELePayState.CANCEL, callback.state);
		// Marking the payment paid and then running 61 more steps checks that no query still
		// scheduled turns the result into OK.
		PayService.markPaid(PayService.lastPaymentNo());
		steps(60);
		assertEquals(ELePayState.CANCEL, callback.state);
	}

	/** Lets the main looper run for this many steps of the await loop. */
	static void steps(final int count) throws Exception {
		await(new Callable<Boolean>() {
			int steps;

			@Override
			public Boolean call() {
				return ++steps > count;
			}
		});
	}

	/**
	 * Takes the cashier intent from the host and opens it without waiting for the order view to
	 * show.
	 */
	CashierAcitivity openStartedCustom(LePayConfig config) throws Exception {
		LePayApi.initConfig(game, config);
		LePayApi.doPay(game, "merchant_no=M-9901&price=9.90", callback);
		Intent intent = await(new Callable<Intent>() {
			@Override
			public Intent call() {
				return shadowOf(game).getNextStartedActivity();
			}
		});
		return Robolectric.buildActivity(CashierAcitivity.class, intent).setup().get();
	}

	@Test
	public void continuousMonthNeedsTheAgreementWhoseLinkOpensTheProtocol() throws Exception {
		PayTask.setPaid(true);
		// isContinuousmonth=1 makes this a continuous-month order, whose agreement box must be
		// ticked before paying.
		CashierAcitivity cashier = pay("merchant_no=M-1201&price=25.00&isContinuousmonth=1", config(true, false));
		choose(cashier, "支付宝");
		// PayTask reports paid, so had the cashier paid during these 11 steps, the callback would
		// already be set.
		await(new Callable<Boolean>() {
			int steps;

			@Override
			public Boolean call() {
				return ++steps > 10;
			}
		});
		assertNull(callback.state); // not ticked: nothing paid

		view(cashier, "lepay_continuous_month_tx").performClick();
		// No await is needed here: the click on the agreement text starts ProtocolActivity
		// synchronously.
		Intent protocol = shadowOf(cashier).getNextStartedActivity();
		assertEquals(ProtocolActivity.class.getName(), protocol.getComponent().getClassName());
		ProtocolActivity page = Robolectric.buildActivity(ProtocolActivity.class, protocol).setup().get();
		assertEquals("连续包月服务协议", ((TextView) view(page, "lepay_actionbar_main_title")).getText().toString());

		// Once the box is ticked, the pay button pays with the Alipay row still chosen.
		view(cashier, "lepay_continuous_monthly_checkbox").performClick();
		view(cashier, "lepay_pay_ok").performClick();
		closeStatus(cashier, "支付成功");
		assertEquals(ELePayState.OK, awaitCallback(callback).state);
	}
}

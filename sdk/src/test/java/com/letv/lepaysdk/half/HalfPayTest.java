/*
 * Exercises LePayApi.doHalfPay from a FragmentActivity: a bottom-sheet dialog fragment tagged
 * "lepay_half" shows the order, a pay mode is chosen and paid through stub Alipay, WeChat or
 * PayService, and a result page may follow before the callback fires. The callback lambda stores
 * its state and message in fields that the tests poll through await. The stub server is started
 * once per class, and the stub paid flags are reset after each test so one test's payment does not
 * carry into the next. The helpers find dialogs by fragment tag and views by resource name, then
 * read their text, visibility and drawable.
 */
package com.letv.lepaysdk.half;

import static com.letv.lepaysdk.ChinaCashierTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.LePay;
import com.letv.lepaysdk.LePayApi;
import com.letv.lepaysdk.LePayConfig;
import com.letv.lepaysdk.model.Paymodes;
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
import org.robolectric.shadows.ShadowDialog;


/**
 * Half-screen payment from LePayApi.doHalfPay as an app pays: the bottom sheet with the order,
 * the payment, the result page, and what reaches the app's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class HalfPayTest {

	/**
	 * Built and brought to the resumed state by Robolectric, so its fragment manager can show the
	 * half-pay dialogs.
	 */
	private final FragmentActivity game = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	/**
	 * Null until the SDK calls back; tests assert null to prove no callback has fired yet.
	 */
	private ELePayState state;
	private String message;
	private final LePay.ILePayCallback callback = (s, m) -> {
		state = s;
		message = m;
	};

	@BeforeClass
	public static void server() {
		// The stub server and PayService registration are shared by every test and started only
		// once per class.
		StubServer.start();
		PayService.register();
	}

	@After
	public void payNoMore() {
		// PayTask and WXAPIFactory are stubs whose paid flag is static, so it is cleared here or a
		// later test would see a paid payment.
		PayTask.setPaid(false);
		WXAPIFactory.setPaid(false);
		// Set only by the Alipay contract test; cleared so Robolectric's receiver export check
		// does not apply to the tests that run after it.
		System.clearProperty("robolectric.validateReceiverExportFlags");
	}


	/** Pays half-screen from the game; the sheet once it shows the order. */
	Dialog pay(String lepayinfo, boolean showPaySuccess) throws Exception {
		// The config is set before doHalfPay; hasShowPaySuccess decides whether a paid order shows
		// the result page or calls back at once.
		LePayConfig config = new LePayConfig();
		config.hasShowPaySuccess = showPaySuccess;
		LePayApi.initConfig(game, config);
		LePayApi.doHalfPay(game, lepayinfo, callback);
		// The sheet counts as ready only once the pay-now button is visible, which means the order
		// has loaded.
		return dialog("lepay_half", "lepay_tv_paynow");
	}

	/** The dialog of the fragment with this tag, once it shows the view with this id. */
	Dialog dialog(String tag, String shownId) throws Exception {
		// Returns null until the tagged fragment exists, has a dialog that is showing, and shows
		// the given view; await keeps polling while the value is null.
		return await(() -> {
			DialogFragment f = (DialogFragment) game.getSupportFragmentManager().findFragmentByTag(tag);
			Dialog d = f != null ? f.getDialog() : null;
			return d != null && d.isShowing() && view(d, shownId).getVisibility() == View.VISIBLE ? d : null;
		});
	}

	View view(Dialog d, String id) {
		return d.findViewById(ResourceUtil.getIdResource(game, id));
	}

	String text(Dialog d, String id) {
		return ((TextView) view(d, id)).getText().toString();
	}

	/** The drawable the result page's GifImageView shows. */
	int picture(Dialog page) {
		// Compares by the resource id the drawable was created from, which tests match against
		// getDrawableResource for "succeed" or "failed".
		return shadowOf(((ImageView) view(page, "lepay_gifImageView")).getDrawable()).getCreatedFromResId();
	}

	ELePayState awaitState() throws Exception {
		// Polls the state field until the callback has set it.
		return await(() -> state);
	}

	/** Opens the pay list and picks the pay mode with this name. */
	void choose(Dialog sheet, String name) {
		view(sheet, "lepay_tv_paylist").performClick();
		assertEquals("选择支付方式", text(sheet, "lepay_halfpay_title"));
		assertEquals("返回", text(sheet, "lepay_tv_cancel"));
		ListView list = (ListView) view(sheet, "lepay_paytype_list");
		// Clicks every row whose Paymodes name matches; if none matches, nothing is clicked and
		// the title assertion below fails.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((Paymodes) list.getAdapter().getItem(i)).getName())) {
				// getView is passed the list so the click goes through the list's item listener
				// with a real row view.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		assertEquals(name, text(sheet, "lepay_tv_title"));
		assertEquals(View.VISIBLE, view(sheet, "lepay_tv_paynow").getVisibility());
	}

	@Test
	public void paidWithoutTheResultPageReturnsOkAtOnce() throws Exception {
		Dialog sheet = pay("merchant_no=H-1001&price=12.50", false);
		assertEquals("支付宝", text(sheet, "lepay_tv_title"));
		assertEquals("H-1001", text(sheet, "lepay_tv_orderno"));
		assertEquals("￥12.50", text(sheet, "lepay_tv_money"));
		// The stub Alipay reports a payment as paid only while this flag is set, which happens
		// just before pay now is pressed.
		PayTask.setPaid(true);
		view(sheet, "lepay_tv_paynow").performClick();
		assertEquals(ELePayState.OK, awaitState());
		// The message carries the order's price, so "12.50" from the lepayinfo string comes back
		// unchanged.
		assertEquals("12.50", message);
		assertFalse(sheet.isShowing());
		assertNull(game.getSupportFragmentManager().findFragmentByTag("lepay_paySuccess"));
	}

	@Test
	public void paidWithTheResultPageShowsTheAmountThenOk() throws Exception {
		Dialog sheet = pay("merchant_no=H-1002&price=6.00", true);
		PayTask.setPaid(true);
		view(sheet, "lepay_tv_paynow").performClick();
		Dialog page = dialog("lepay_paySuccess", "lepay_tv_paysuccess");
		// With the result page on, the callback waits for its confirm button, so the state is
		// still null while the page shows.
		assertNull(state);
		assertEquals("支付成功", text(page, "lepay_tv_success_title"));
		assertEquals("支付金额：￥6.00", text(page, "lepay_tv_paysuccess"));
		assertEquals("确定", text(page, "lepay_tv_rePay"));
		assertEquals(ResourceUtil.getDrawableResource(game, "succeed"), picture(page));
		view(page, "lepay_tv_rePay").performClick();
		assertEquals(ELePayState.OK, state);
		assertEquals("6.00", message);
		assertFalse(page.isShowing());
	}

	@Test
	public void cancelledPaymentShowsTheFailedPageAndEndsAsCancel() throws Exception {
		Dialog sheet = pay("merchant_no=H-2001&price=8.00", false);
		// No paid flag is set, so the stub Alipay leaves the payment unpaid and the failed page
		// appears.
		view(sheet, "lepay_tv_paynow").performClick();
		Dialog page = dialog("lepay_payFailt", "lepay_tv_paysuccess");
		assertEquals("支付失败", text(page, "lepay_tv_success_title"));
		assertEquals("重新支付", text(page, "lepay_tv_rePay"));
		assertEquals(ResourceUtil.getDrawableResource(game, "failed"), picture(page));
		// Confirms the stub server never recorded the order as paid.
		assertFalse(PayService.isPaid(PayService.lastOrderNo()));
		view(page, "lepay_tv_cancel").performClick();
		assertEquals(ELePayState.CANCEL, state);
		assertEquals("cancel", message);
	}

	@Test
	public void retryReopensTheSheetWhoseCancelEndsThePayment() throws Exception {
		Dialog sheet = pay("merchant_no=H-2002&price=3.00&out_trade_no=T-2002", false);
		view(sheet, "lepay_tv_paynow").performClick();
		view(dialog("lepay_payFailt", "lepay_tv_rePay"), "lepay_tv_rePay").performClick();
		Dialog again = dialog("lepay_half", "lepay_tv_paynow");
		// Retry builds a new sheet dialog rather than reshowing the old one, yet it loads the same
		// order number.
		assertNotSame(sheet, again);
		assertEquals("H-2002", text(again, "lepay_tv_orderno"));
		assertNull(state);
		view(again, "lepay_tv_cancel").performClick();
		assertEquals(ELePayState.CANCEL, state);
		assertEquals("cancel", message);
		assertFalse(again.isShowing());
	}

	@Test
	public void refusedOrderShowsTheErrorAndEndsAsFailure() throws Exception {
		LePayApi.initConfig(game, new LePayConfig());
		// lepayinfo without a price is refused; the sheet shows the server's message and its error
		// layout, with lepay_tv_cancel2 in place of pay now.
		LePayApi.doHalfPay(game, "merchant_no=H-3001", callback);
		Dialog sheet = dialog("lepay_half", "lepay_tv_cancel2");
		assertEquals("缺少参数 merchant_no 或 price", text(sheet, "lepay_tv_networkerror"));
		assertEquals("重试", text(sheet, "lepay_tv_cancel"));
		view(sheet, "lepay_tv_cancel2").performClick();
		// The FAILT callback carries the same message the sheet showed.
		assertEquals(ELePayState.FAILT, state);
		assertEquals("缺少参数 merchant_no 或 price", message);
	}

	@Test
	public void anOrderWithoutAPayModeOffersNoPayButton() throws Exception {
		// the merchant's pay types (1, 2, 115) are none of those offered in Hong Kong
		LePayApi.initConfig(game, new LePayConfig());
		LePayApi.doHalfPay(game, "merchant_no=H-3002&price=5.00&locale=hk&merchant_business_id=mb_app_only", callback);
		// Waits on the pay-now container, since the pay button itself stays hidden when no pay
		// mode is available.
		Dialog sheet = dialog("lepay_half", "lepay_paynow_ll");
		assertEquals("H-3002", text(sheet, "lepay_tv_orderno"));
		assertEquals(View.GONE, view(sheet, "lepay_tv_paynow").getVisibility());
	}

	@Test
	public void emptyLepayinfoReturnsWithoutACall() throws Exception {
		LePayApi.doHalfPay(game, "", callback);
		// Runs any posted work before checking, so the absence of the sheet is not just a timing
		// effect.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(game.getSupportFragmentManager().findFragmentByTag("lepay_half"));
		assertNull(state);
	}

	@Test
	public void wechatChosenFromTheListPays() throws Exception {
		// Installing a package named com.tencent.mm makes the app appear installed to the package
		// manager, which lets the WeChat mode be chosen.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(game.getPackageManager()).installPackage(wechat);
		Dialog sheet = pay("merchant_no=H-4001&price=2.00", false);
		choose(sheet, "微信支付");
		WXAPIFactory.setPaid(true);
		view(sheet, "lepay_tv_paynow").performClick();
		// Waits until a request has been handed to the stub WeChat API before answering it.
		await(WXAPIFactory::getLastReq);
		// WeChat answers the host app's entry activity, which hands the answer on.
		WXPay.getInstance(game).onResp(WXAPIFactory.answerLastReq());
		assertEquals(ELePayState.OK, awaitState());
		assertEquals("2.00", message);
	}

	@Test
	public void alipayQuickPayConfirmedBySmsPays() throws Exception {
		Dialog sheet = pay("merchant_no=H-5001&price=15.00", false);
		choose(sheet, "支付宝免密支付");
		view(sheet, "lepay_tv_paynow").performClick();
		// The confirmation dialog is the latest showing dialog other than the sheet itself.
		Dialog waiting = await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d != sheet && d.isShowing() ? d : null;
		});
		assertEquals("您将收到一条确认支付短信，\n请回复验证码完成支付！", text(waiting, "lepay_tv_state"));
		// Marking the payment paid before pressing OK makes the following status check find it
		// paid.
		PayService.markPaid(PayService.lastPaymentNo()); // the user replied to the SMS
		view(waiting, "lepay_tv_ok").performClick();
		assertEquals(ELePayState.OK, awaitState());
		assertEquals("15.00", message);
	}

	@Test
	public void alipayContractPaysThroughTheAlipayApp() throws Exception {
		// Robolectric refuses, as Android 14 does, a receiver registered without an export flag
		System.setProperty("robolectric.validateReceiverExportFlags", "true");
		PackageInfo alipay = new PackageInfo();
		alipay.packageName = "com.eg.android.AlipayGphone";
		shadowOf(game.getPackageManager()).installPackage(alipay);
		Dialog sheet = pay("merchant_no=H-6001&price=20.00", false);
		choose(sheet, "支付宝签约支付");
		view(sheet, "lepay_tv_paynow").performClick();
		// Waits for the Intent that opens the Alipay app; its data string must carry the payment
		// number of this order.
		Intent toAlipay = await(() -> shadowOf(game).getNextStartedActivity());
		assertEquals(Intent.ACTION_VIEW, toAlipay.getAction());
		assertTrue(toAlipay.getDataString().contains(PayService.lastPaymentNo()));
		PayService.markPaid(PayService.lastPaymentNo()); // signed and paid in Alipay
		// Alipay returns through AlipayReturnActivity, which broadcasts the trade status.
		game.sendBroadcast(new Intent("cn.lepaysdk.alipay.action.broadcast").putExtra("alipay_trade_status", "success"));
		assertEquals(ELePayState.OK, awaitState());
		assertEquals("20.00", message);
	}
}

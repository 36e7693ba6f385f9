package com.letv.lepaysdk.cnside;

import static com.letv.lepaysdk.ChinaCashierTest.await;
import static com.letv.lepaysdk.ChinaCashierTest.awaitCallback;
import static com.letv.lepaysdk.ChinaCashierTest.closeStatus;
import static com.letv.lepaysdk.ChinaCashierTest.text;
import static com.letv.lepaysdk.ChinaCashierTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.activity.CashierAcitivity;
import com.letv.lepaysdk.activity.PhoneBillPayActivity;
import com.letv.lepaysdk.activity.PhoneBillPayPreActivity;
import com.letv.stubs.PayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Phone bill (pay_type 68) from the China cashier: the number, its operator, and the pay on China
 * Mobile's web page or by the SMS code the other operators send.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneBillTest extends CashierJobs {

	CashierAcitivity cashier;

	/** The cashier's phone-bill row opens the number screen, where the number is typed and sent. */
	PhoneBillPayPreActivity number(String merchantNo, String typed) throws Exception {
		cashier = pay("merchant_no=" + merchantNo + "&price=10.00&merchant_business_id=mb_phone_bill", true, "lepay_cashier_trade_no");
		choose(cashier, "话费支付");
		final PhoneBillPayPreActivity pre = open(PhoneBillPayPreActivity.class, started(cashier));
		// The number is typed only after the screen shows its note.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(pre, "phone_bill_note").startsWith("话费支付将从您的手机话费中扣除");
			}
		});
		type(pre, typed);
		return pre;
	}

	static void type(PhoneBillPayPreActivity pre, String typed) {
		((EditText) view(pre, "lepay_et_mobile")).setText(typed);
		view(pre, "btn_next").performClick();
	}

	/** The pay screen's answer goes back through the number screen to the cashier and the app. */
	void paid(final PhoneBillPayPreActivity pre, PhoneBillPayActivity payScreen) throws Exception {
		// The number screen must finish with the pay screen's answer before the cashier reads its
		// own answer.
		answer(pre, payScreen);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pre.isFinishing();
			}
		});
		answer(cashier, pre);
		closeStatus(cashier, "支付成功");
		assertEquals(ELePayState.OK, awaitCallback(callback).state);
		assertEquals("10.00", callback.message);
	}

	@Test
	public void chinaMobileNumberPaysOnTheOperatorPage() throws Exception {
		PhoneBillPayPreActivity pre = number("M-PB-1", "13800138000");
		PhoneBillPayActivity payScreen = open(PhoneBillPayActivity.class, started(pre));
		WebView web = (WebView) view(payScreen, "lepay_webview");
		String page = browse(web);
		assertTrue(page.contains("手机号码 13800138000，支付金额 10.00 元"));
		PayService.markPaid(PayService.lastPaymentNo()); // the operator confirms the payment
		// The operator page's form goes out with no fields added.
		navigate(web, submit(page, ""));
		navigate(web, link(browse(web), "返回"));
		// The web path ends the pay screen with 18, the SMS path with 19; paid() forwards either.
		assertEquals(18, shadowOf(payScreen).getResultCode());
		paid(pre, payScreen);
	}

	@Test
	public void unicomNumberPaysWithTheSmsCode() throws Exception {
		// 1201234567 is refused: a hint shows and no pay screen starts.
		PhoneBillPayPreActivity pre = number("M-PB-2", "1201234567");
		assertEquals(View.VISIBLE, view(pre, "lepay_tv_mobile_hint").getVisibility());
		assertEquals("请输入正确的手机号码", text(pre, "lepay_tv_mobile_hint"));
		assertNull(shadowOf(pre).peekNextStartedActivity());

		// Spaces are dropped: the pay screen shows 18600001234.
		type(pre, "186 0000 1234");
		final PhoneBillPayActivity payScreen = open(PhoneBillPayActivity.class, started(pre));
		assertEquals("验证码已发送至手机 18600001234", text(payScreen, "tv_verify_tip"));
		assertEquals("10.00", text(payScreen, "lepay_cashier_moeny"));
		String paymentNo = PayService.lastPaymentNo();
		PayService.markPaid(paymentNo); // the operator takes the payment once the code is right
		((EditText) view(payScreen, "ce_code")).setText(PayService.verifyCode(paymentNo));
		view(payScreen, "cb_protocol").performClick(); // unticked
		view(payScreen, "lepay_pay_ok").performClick();
		assertTrue(view(payScreen, "lepay_pay_ok").isEnabled()); // nothing sent: no request to wait for
		view(payScreen, "cb_protocol").performClick(); // ticked again
		view(payScreen, "lepay_pay_ok").performClick();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return payScreen.isFinishing();
			}
		});
		assertEquals(19, shadowOf(payScreen).getResultCode());
		paid(pre, payScreen);
	}
}

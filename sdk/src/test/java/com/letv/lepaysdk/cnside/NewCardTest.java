/*
 * Walks the new-card path. The cashier starts a card screen, the test types the card's fields, and
 * submitting starts the SMS screen. smsCode reads the code the gateway service recorded for the
 * phone, enters a wrong code and then the right one, and hands results back from the SMS screen to
 * the card screen to the cashier. Payment is checked through the callback and PayService. The last
 * test skips the card screens and feeds the cashier a token directly.
 */
package com.letv.lepaysdk.cnside;

import static com.letv.lepaysdk.ChinaCashierTest.await;
import static com.letv.lepaysdk.ChinaCashierTest.awaitCallback;
import static com.letv.lepaysdk.ChinaCashierTest.closeStatus;
import static com.letv.lepaysdk.ChinaCashierTest.text;
import static com.letv.lepaysdk.ChinaCashierTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.activity.CardInfoVerifyActivity;
import com.letv.lepaysdk.activity.CardNoteVerifyActivity;
import com.letv.lepaysdk.activity.CashierAcitivity;
import com.letv.lepaysdk.activity.DebitCardInfoVerifyActivity;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.view.DialogUtils;
import com.letv.stubs.GatewayService;
import com.letv.stubs.PayService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A new credit card (pay_type 31) or debit card (32) from the China cashier: the older version's
 * card screens take and verify the card on the pay gateway, then the SMS code, and the cashier
 * pays the order with the card's token on the gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class NewCardTest extends CashierJobs {

	/**
	 * JUnit runs this after the inherited server(), so the gateway is registered once the server
	 * has started.
	 */
	@BeforeClass
	public static void gateway() {
		GatewayService.register();
	}

	static void type(Activity screen, String id, String text) {
		EditText field = (EditText) view(screen, id);
		// Focus goes here first so that focusing another field afterwards, as the tests do, takes
		// focus off this one; the card-number checks below happen at that moment.
		field.requestFocus();
		field.setText(text);
	}

	/** The text of the last toast the SDK showed. */
	static String toast(Activity screen) {
		// getLatestToast is null before any toast, so pollers test for null before calling this.
		// The text sits in the SDK's own toast layout.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(ResourceUtil.getIdResource(screen, "lepay_toast_textview"))).getText().toString();
	}

	/**
	 * The SMS step: a wrong code is refused, the code the gateway sent to the phone is taken; the
	 * card screen hands the card's token to the cashier.
	 */
	void smsCode(CashierAcitivity cashier, Activity card, final String mobile) throws Exception {
		final CardNoteVerifyActivity note = open(CardNoteVerifyActivity.class, started(card));
		assertEquals("验证码已发送至手机 " + mobile, text(note, "lepay_et_mobile"));
		final String[] sms = new String[1];
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Polls until the gateway has recorded an SMS for this phone, keeping it in the
				// one-slot array the inner class can write to.
				return (sms[0] = GatewayService.sms(mobile)) != null;
			}
		});
		// About one second of 50 ms pauses, idling the main looper each time so the work the SMS
		// screen posted has run before the code is typed.
		for (int i = 0; i < 20; i++) { // the SMS takes a moment to arrive; the screen has its answer by then
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Matcher code = Pattern.compile("\\d{6}").matcher(sms[0]);
		code.find();
		// Types a code sure to differ from the real one: 111111 if the real code is 000000,
		// otherwise 000000.
		type(note, "lepay_et_validity", code.group().equals("000000") ? "111111" : "000000");
		view(note, "lepay_bt_cardbindverify_submit").performClick();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getLatestToast() != null && toast(note).equals("验证码错误，请重新输入");
			}
		});
		type(note, "lepay_et_validity", code.group());
		view(note, "lepay_bt_cardbindverify_submit").performClick();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return note.isFinishing();
			}
		});
		answer(card, note);
		// Result code 10 is what the card screen returns with the token; the last test sends the
		// cashier the same code by hand.
		assertEquals(10, shadowOf(card).getResultCode());
		answer(cashier, card);
	}

	@Test
	public void newCreditCardPaysAfterTheSmsCode() throws Exception {
		CashierAcitivity cashier = pay("merchant_no=M-CC-1&price=88.00", true, "lepay_cashier_trade_no");
		choose(cashier, "信用卡");
		final CardInfoVerifyActivity card = open(CardInfoVerifyActivity.class, started(cashier));
		assertEquals("银行卡支付", text(card, "lepay_actionbar_main_title"));
		assertEquals("88.00元", text(card, "lepay_tv_paymoneyvalue"));

		type(card, "lepay_et_cardNo", "62258801");
		view(card, "lepay_et_mobile").requestFocus();
		// Moving focus off the card field checks the eight-digit number and refuses it as a credit
		// card.
		assertEquals("信用卡号输入有误，请重新输入", toast(card));

		// a debit card is no credit card: the banks the gateway takes show, and the number is cleared
		type(card, "lepay_et_cardNo", "6222020200001111");
		view(card, "lepay_et_mobile").requestFocus();
		Dialog banks = await(new Callable<Dialog>() {
			@Override
			public Dialog call() {
				// The dialog is a shared static in DialogUtils; polling waits until it exists and
				// is showing.
				return DialogUtils.commonDialog != null && DialogUtils.commonDialog.isShowing() ? DialogUtils.commonDialog : null;
			}
		});
		assertEquals("您绑定的银行暂不支持，请更换其他银行。", ((TextView) banks.findViewById(ResourceUtil.getIdResource(card, "lepay_common_dialog_desc"))).getText().toString());
		banks.findViewById(ResourceUtil.getIdResource(card, "lepay_common_dialog_positive_btn")).performClick();
		assertEquals("", text(card, "lepay_et_cardNo"));

		type(card, "lepay_et_cardNo", "6225880123456781");
		// The field groups the digits in fours as they are typed.
		assertEquals("6225 8801 2345 6781", text(card, "lepay_et_cardNo"));
		type(card, "lepay_et_mobile", "13800000001");
		type(card, "lepay_et_validity", "0828");
		type(card, "lepay_et_cvv2", "123");
		view(card, "lepay_bt_cardbind_submit").performClick();
		smsCode(cashier, card, "13800000001");
		closeStatus(cashier, "支付成功");
		assertEquals(ELePayState.OK, awaitCallback(callback).state);
		assertEquals("88.00", callback.message);
		assertTrue(PayService.isPaid(PayService.lastOrderNo()));
	}

	@Test
	public void newDebitCardPaysAfterTheSmsCode() throws Exception {
		// showPaySuccess is false here, so no closeStatus step follows the SMS code.
		CashierAcitivity cashier = pay("merchant_no=M-DC-1&price=66.00", false, "lepay_cashier_trade_no");
		choose(cashier, "储蓄卡");
		DebitCardInfoVerifyActivity card = open(DebitCardInfoVerifyActivity.class, started(cashier));
		type(card, "lepay_et_cardNo", "6222020200002222");
		type(card, "lepay_et_mobile", "13900000009");
		type(card, "lepay_et_real_name", "张三");
		type(card, "lepay_et_id_card_number", "11010519491231002X");
		view(card, "lepay_bt_debit_cardbind_submit").performClick();
		smsCode(cashier, card, "13900000009");
		// the app shows no SDK result page: the cashier ends at once
		assertEquals(ELePayState.OK, awaitCallback(callback).state);
		assertEquals("66.00", callback.message);
		assertEquals(Activity.RESULT_OK, shadowOf(cashier).getResultCode());
		assertTrue(PayService.isPaid(PayService.lastOrderNo()));
	}

	@Test
	public void aTokenTheGatewayRefusesPaysNothing() throws Exception {
		final CashierAcitivity cashier = pay("merchant_no=M-CC-2&price=9.00", true, "lepay_cashier_trade_no");
		choose(cashier, "信用卡");
		// Acts as if a card screen returned code 10 with a token the gateway never verified, so
		// the cashier tries to pay with it.
		shadowOf(cashier).receiveResult(started(cashier), 10, new Intent().putExtra("credittoken", "CT-not-checked"));
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getLatestToast() != null && toast(cashier).equals("creditcard_token无效");
			}
		});
		// A null state means the callback was never called.
		assertNull(callback.state);
		assertFalse(cashier.isFinishing());
		assertFalse(PayService.isPaid(PayService.lastOrderNo()));
	}
}

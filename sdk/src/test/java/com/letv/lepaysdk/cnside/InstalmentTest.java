/*
 * Drives the Huabei instalment path under Robolectric. Each test pays an order through the
 * cashier, picks the Huabei row, and opens the plan screen from the intent the cashier started.
 * The plan screen lists three plans and shows the total and fee of the chosen one.
 * PayTask.setPaid(true) makes the Alipay step succeed before the pay button is pressed. The plan
 * screen's result is then handed back with answer, so the cashier shows its own status and closes.
 */
package com.letv.lepaysdk.cnside;

import static com.letv.lepaysdk.ChinaCashierTest.awaitCallback;
import static com.letv.lepaysdk.ChinaCashierTest.closeStatus;
import static com.letv.lepaysdk.ChinaCashierTest.text;
import static com.letv.lepaysdk.ChinaCashierTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.alipay.sdk.app.PayTask;
import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.activity.CashierAcitivity;
import com.letv.lepaysdk.fragment.CNhbzfFragment;
import com.letv.lepaysdk.fragment.FragmentContainerActivity;
import com.letv.lepaysdk.utils.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Huabei instalments (pay_type 4) from the China cashier: a plan, then Alipay. */
@RunWith(RobolectricTestRunner.class)
public class InstalmentTest extends CashierJobs {

	@Test
	public void aChosenPlanPaysThroughAlipay() throws Exception {
		CashierAcitivity cashier = pay("merchant_no=M-HB-1&price=300.00", true, "lepay_cashier_trade_no");
		choose(cashier, "蚂蚁花呗");
		FragmentContainerActivity plans = open(FragmentContainerActivity.class, started(cashier));
		assertEquals("花呗分期", text(plans, "lepay_actionbar_main_title"));
		ViewGroup list = (ViewGroup) view(plans, "lepay_hbfq_list");
		// Three plan rows. The first is chosen at the start, so its fee of 300.00 × 2.3 % = 6.90
		// gives the total of 306.90 checked next.
		assertEquals(3, list.getChildCount());
		// the first plan (3 periods at 2.3 %) is chosen at first
		assertEquals("306.90", text(plans, "lepay_cashier_moeny"));
		assertEquals("含手续费￥6.90", text(plans, "lepay_tv_sxf"));

		list.getChildAt(1).performClick(); // 6 periods at 4.5 %
		CheckBox six = (CheckBox) list.getChildAt(1).findViewById(ResourceUtil.getIdResource(plans, "lepay_cb_hbfq"));
		assertTrue(six.isChecked());
		// 300.00 × 4.5 % = 13.50, so choosing the six-period row changes both the total and the
		// fee line.
		assertEquals("313.50", text(plans, "lepay_cashier_moeny"));
		assertEquals("含手续费￥13.50", text(plans, "lepay_tv_sxf"));

		PayTask.setPaid(true);
		view(plans, "lepay_pay_ok").performClick();
		closeStatus(plans, "支付成功");
		assertEquals(ELePayState.OK, awaitCallback(callback).state);
		// The callback carries the order's own price, 300.00, not the total with the fee.
		assertEquals("300.00", callback.message);
		assertEquals(Activity.RESULT_OK, shadowOf(plans).getResultCode());

		// Without the plan screen's RESULT_OK handed back, the cashier would not move on to its
		// success status or finish.
		answer(cashier, plans);
		closeStatus(cashier, "支付成功");
		assertTrue(cashier.isFinishing());
	}

	@Test
	public void plansWithoutAFeeShowNoneAndTheButtonWaitsForThePayment() throws Exception {
		CashierAcitivity cashier = pay("merchant_no=M-HB-2&price=0.10", true, "lepay_cashier_trade_no");
		choose(cashier, "蚂蚁花呗");
		FragmentContainerActivity plans = open(FragmentContainerActivity.class, started(cashier));
		ViewGroup list = (ViewGroup) view(plans, "lepay_hbfq_list");
		assertEquals(3, list.getChildCount());
		// 3 periods of 0.10 cost no fee (it rounds to 0.00): no fee line
		assertEquals(View.GONE, view(plans, "lepay_tv_sxf").getVisibility());
		// 0.10 × 2.3 % = 0.0023, which rounds to 0.00, so the row's description is hidden as well
		// as the fee line.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(ResourceUtil.getIdResource(plans, "lepay_tv_hbfq_decription")).getVisibility());

		PayTask.setPaid(true);
		View next = view(plans, "lepay_pay_ok");
		next.performClick();
		assertFalse(next.isClickable()); // a second tap sends no second order
		assertEquals(View.VISIBLE, view(plans, "progress").getVisibility());
		closeStatus(plans, "支付成功");
		assertEquals(ELePayState.OK, awaitCallback(callback).state);
		// The button is clickable again once the payment has ended.
		assertTrue(next.isClickable());
	}

	@Test
	public void aFragmentStartedByNameShowsWithItsArguments() throws Exception {
		CashierAcitivity cashier = pay("merchant_no=M-HB-3&price=300.00", true, "lepay_cashier_trade_no");
		choose(cashier, "蚂蚁花呗");
		CNhbzfFragment fragment = new CNhbzfFragment();
		// started consumes the plan screen's intent here, so the started call below returns the
		// intent that startFragmentForResult sends with request code 5.
		fragment.setArguments(started(cashier).getExtras());
		FragmentContainerActivity.startFragmentForResult(cashier, fragment, 5);
		FragmentContainerActivity plans = open(FragmentContainerActivity.class, started(cashier));
		assertFalse(plans.isFinishing());
		assertEquals(3, ((ViewGroup) view(plans, "lepay_hbfq_list")).getChildCount());
	}
}

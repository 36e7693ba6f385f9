/*
 * Drives the older pay screens against stub gateway and coupon services on the stub server; each
 * screen is opened with an intent that carries trade_key and state. trade() gets a TradeInfo from
 * NetworkManager.requestTradeToken and stores it in TradeManager, which is where the screens look
 * it up by key. The helpers click views, type into fields and password dialogs, answer common
 * dialogs, and wait with ChinaCashierTest.await. When a screen starts another, next opens the
 * started one and returns hands a finished child's result back to its parent, so flows across
 * several screens run in order. A ContentProvider registered under the sms authority lets SMS
 * codes reach the SMS screen.
 */
package com.letv.lepaysdk.activity;

import static com.letv.lepaysdk.ChinaCashierTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.lepaysdk.Constants;
import com.letv.lepaysdk.ChinaCashierTest.Callback;
import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.LePay;
import com.letv.lepaysdk.TradeManager;
import com.letv.lepaysdk.model.CouponInfo;
import com.letv.lepaysdk.model.TradeInfo;
import com.letv.lepaysdk.network.NetworkManager;
import com.letv.lepaysdk.smart.LePayInfo;
import com.letv.lepaysdk.smart.LePayManager;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.stubs.CouponService;
import com.letv.stubs.GatewayService;
import com.letv.stubs.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * The older pay screens of 001 (fast pay, bound cards, pay password, forgotten password, game
 * coupons), each started as the older LePay started them: with the key of a trade that
 * NetworkManager.requestTradeToken got from the older gateway and that TradeManager keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderPayScreensTest {

	/** The phone's SMS inbox that SmsObserver reads (content://sms/): received messages, newest first. */
	public static class SmsInbox extends ContentProvider {
		/**
		 * The list is static so that the test and the provider instance Robolectric creates share
		 * it; gateway() clears it before each test.
		 */
		static final List<String> BODIES = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Rows are built newest first, from the end of the list; only the body column is
			// filled, so the projection must name body and every other column reads null.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (int i = BODIES.size() - 1; i >= 0; i--) {
				Object[] row = new Object[projection.length];
				row[Arrays.asList(projection).indexOf("body")] = BODIES.get(i);
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// After appending, it notifies observers of the uri so that a content observer on the
			// inbox reads it again.
			BODIES.add(values.getAsString("body"));
			getContext().getContentResolver().notifyChange(uri, null);
			return uri;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Delete and update change nothing and report zero rows.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * The counter is static and never reset, so every trade in the run gets a new out_trade_no:
	 * G1, G2 and so on.
	 */
	private static int seq;
	private final Application app = RuntimeEnvironment.getApplication();
	/** password dialogs already typed into */
	private final Set<Dialog> typed = new HashSet<Dialog>();

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	/**
	 * Before each test the two stub services are registered afresh, the inbox is emptied, and the
	 * inbox provider is registered again for the sms authority.
	 */
	@Before
	public void gateway() {
		GatewayService.register();
		CouponService.register();
		SmsInbox.BODIES.clear();
		Robolectric.setupContentProvider(SmsInbox.class, "sms");
	}

	/**
	 * A trade as the older LePay.pay made one (and GameCouponActivity.rePay makes the second):
	 * the gateway's trade for a trade-info string from NetworkManager.requestTradeToken, with the
	 * user, name and key the screens read, kept in TradeManager under its key.
	 */
	TradeInfo trade(String userId, String price) throws Exception {
		// For seq 1 and user 70001, this gives out_trade_no=G1 and user_name=player70001; the
		// fixed timestamp is parsed back out below.
		String info = "merchant_no=M-1001&out_trade_no=G" + (++seq) + "&price=" + price + "&user_id=" + userId
				+ "&user_name=player" + userId + "&product_name=coins&timestamp=20240101120000";
		TradeInfo t = NetworkManager.getInstance(app).requestTradeToken(info);
		// A status other than success means the stub gateway refused the trade, and the test stops
		// here.
		assertEquals("success", t.getStatus());
		// The fields the screens read are filled in from the info string and the arguments. The
		// key is the out_trade_no, for example G1, and the trade is stored under it so that
		// trade_key finds it.
		t.setTimestamp(TradeInfo.getTimesTamp(info));
		t.setUserName(TradeInfo.getUserName(info));
		t.setUserid(userId);
		t.setKey(t.getOut_trade_no());
		TradeManager.getInstance().putTradeInfo(t.getKey(), t);
		return t;
	}


	<T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup takes the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	<T extends Activity> T open(Class<T> screen, TradeInfo t, int state) {
		// Every screen opened this way gets the TradeManager key and the int state the caller
		// passes.
		return open(screen, new Intent().putExtra("trade_key", t.getKey()).putExtra("state", state));
	}

	/** The screen `from` starts next (after its network call, if any), opened. */
	<T extends Activity> T next(final Activity from, Class<T> screen) throws Exception {
		Intent intent = await(new Callable<Intent>() {
			@Override
			public Intent call() {
				// getNextStartedActivity takes the intent off the queue, so each call to next sees
				// the following start.
				return shadowOf(from).getNextStartedActivity();
			}
		});
		// Fails at once if the screen that was started is not the one the flow expects.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return open(screen, intent);
	}

	/** The finished child's result, handed to the screen that started it. */
	static void returns(final Activity child, Activity parent) throws Exception {
		// Waits until the child calls finish, then gives the parent the child's own intent as the
		// request, with the child's result code and data, as onActivityResult would receive them.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return child.isFinishing();
			}
		});
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	int id(String name) {
		return ResourceUtil.getIdResource(app, name);
	}

	String str(String name) {
		return app.getString(ResourceUtil.getStringResource(app, name));
	}

	View view(Activity a, String id) {
		return a.findViewById(id(id));
	}

	void click(Activity a, String id) {
		view(a, id).performClick();
	}

	void type(Activity a, String id, String text) {
		((TextView) view(a, id)).setText(text);
	}

	String toast() {
		Toast toast = ShadowToast.getLatestToast();
		// The SDK's toasts use a custom view, so the text is read from lepay_toast_textview;
		// before any toast this returns null.
		return toast == null ? null : ((TextView) toast.getView().findViewById(id("lepay_toast_textview"))).getText().toString();
	}

	Callable<Boolean> toastIs(final String name) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The message is compared with the text of a string resource, so tests name it by
				// the resource name.
				return str(name).equals(toast());
			}
		};
	}

	Callable<Boolean> shown(final Activity a, final String id) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// True only once the view exists and is shown, so await waits through loading.
				return view(a, id) != null && view(a, id).isShown();
			}
		};
	}

	/** The rows of a card list as "bank number", once there are n. */
	Callable<List<String>> rows(final Activity a, final String list, final int n) {
		return new Callable<List<String>>() {
			@Override
			public List<String> call() {
				ViewGroup rows = (ViewGroup) view(a, list);
				// Returns null until the list holds exactly n rows, so await waits for a load or
				// reload to finish; after that each row reads as its title, a space and its
				// description.
				if (rows.getChildCount() != n) {
					return null;
				}
				List<String> texts = new ArrayList<String>();
				for (int i = 0; i < n; i++) {
					View row = rows.getChildAt(i);
					texts.add(((TextView) row.findViewById(id("lepay_banklist_item_title"))).getText() + " "
							+ ((TextView) row.findViewById(id("lepay_banklist_item_desc"))).getText());
				}
				return texts;
			}
		};
	}

	/** The showing dialog with this title (a string name) in the view `titleId`. */
	Dialog dialog(final String titleId, final String title) throws Exception {
		return await(new Callable<Dialog>() {
			@Override
			public Dialog call() {
				// Searches newest first and skips dialogs already typed into, so when two password
				// dialogs with the same title appear in turn, the second one is found.
				List<Dialog> dialogs = ShadowDialog.getShownDialogs();
				for (int i = dialogs.size() - 1; i >= 0; i--) {
					Dialog d = dialogs.get(i);
					TextView t = (TextView) d.findViewById(id(titleId));
					if (d.isShowing() && !typed.contains(d) && t != null && str(title).equals(t.getText().toString())) {
						return d;
					}
				}
				return null;
			}
		});
	}

	/** Types a password into the password dialog with this title. */
	void password(String title, String password) throws Exception {
		Dialog d = dialog("lepay_tv_password_dialog_title", title);
		// The dialog is marked before the text is set, so later dialog() calls never return it
		// even if it stays showing.
		typed.add(d);
		((TextView) d.findViewById(id("lepay_passworeview"))).setText(password);
	}

	void answer(String title, String button) throws Exception {
		// Finds the common dialog by its title resource and presses the named button.
		dialog("lepay_common_dialog_title", title).findViewById(id(button)).performClick();
	}

	/** The SMS the gateway sent, delivered to the phone; SmsObserver puts its code into the field. */
	void receiveSms(final Activity note, String mobile) throws Exception {
		// Waits until the stub gateway has sent an SMS to this mobile and then puts that text in
		// the inbox; the wait ends once the code field holds six characters that occur in the SMS.
		final String sms = await(new Callable<String>() {
			@Override
			public String call() {
				return GatewayService.sms(mobile);
			}
		});
		ContentValues values = new ContentValues();
		values.put("body", sms);
		app.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				String code = ((TextView) view(note, "lepay_et_validity")).getText().toString();
				return code.length() == 6 && sms.contains(code);
			}
		});
	}

	@Test
	public void fastPayManageOpensCardsAndPasswordAndBackCancelsThePayment() throws Exception {
		TradeInfo t = trade("70001", "10.00");
		Callback callback = new Callback();
		// The callback is stored in LePay's callback map under the trade key, and cancelling on
		// this screen reaches it there.
		LePay.getInstance(app).getmCallbackMap().put(t.getKey(), callback);
		FastPayManageActivity a = open(FastPayManageActivity.class, t, 10);

		click(a, "lepay_fastpay_cardmanage_area");
		// Each click starts its screen synchronously, so no await is needed before reading the
		// intent.
		Intent cards = shadowOf(a).getNextStartedActivity();
		assertEquals(BindManageActivity.class.getName(), cards.getComponent().getClassName());
		assertEquals(t.getKey(), cards.getStringExtra("trade_key"));
		click(a, "lepay_fastpay_pwdset_area");
		Intent pwd = shadowOf(a).getNextStartedActivity();
		assertEquals(FastPayPwdManageActivity.class.getName(), pwd.getComponent().getClassName());
		// The password screen gets the same state the manage screen was opened with.
		assertEquals(10, pwd.getIntExtra("state", 0));

		// The title-bar back cancels the payment with the message cancel_pay and closes the
		// screen.
		click(a, "lepay_actionbar_left");
		assertEquals(ELePayState.CANCEL, callback.state);
		assertEquals("cancel_pay", callback.message);
		assertTrue(a.isFinishing());
	}

	@Test
	public void bindManageListsTheUsersCardsUnbindsOneAndAddsOne() throws Exception {
		// User 70002's list is loaded first, which shows that each screen lists only its own
		// user's cards.
		BindManageActivity other = open(BindManageActivity.class, trade("70002", "10.00"), 0);
		assertEquals(Arrays.asList("中国建设银行 4367421234567890"), await(rows(other, "lepay_ll_bind_bankcard", 1)));
		BindManageActivity b = open(BindManageActivity.class, trade("70001", "10.00"), 0);
		assertEquals(Arrays.asList("招商银行 6225880123456781", "中国工商银行 6222020200001111"),
				await(rows(b, "lepay_ll_bind_bankcard", 2)));

		// With no row chosen, the button only shows the select-card toast.
		click(b, "lepay_btn_bind_addbankcard");
		assertEquals(str("lepay_toast_selectcard"), toast());
		((ViewGroup) view(b, "lepay_ll_bind_bankcard")).getChildAt(1).performClick();
		// With the second row chosen, the same button asks to unbind that card; confirming removes
		// it and the list reloads to one row.
		click(b, "lepay_btn_bind_addbankcard");
		answer("lepay_activity_dialog_desc_isunbind", "lepay_common_dialog_positive_btn");
		assertEquals(Arrays.asList("招商银行 6225880123456781"), await(rows(b, "lepay_ll_bind_bankcard", 1)));
		assertEquals(str("lepay_toast_unbindsuccess"), toast());

		// a row chosen before the list reloads is chosen no more
		((ViewGroup) view(b, "lepay_ll_bind_bankcard")).getChildAt(0).performClick();
		// Adding a card runs through two more screens, the card details and then the SMS code, and
		// submitting the code finishes both in turn.
		click(b, "lepay_ll_addbancard");
		CardInfoVerifyActivity card = next(b, CardInfoVerifyActivity.class);
		type(card, "lepay_et_cardNo", "4367420011112222");
		type(card, "lepay_et_mobile", "13800000001");
		type(card, "lepay_et_validity", "1230");
		type(card, "lepay_et_cvv2", "789");
		click(card, "lepay_bt_cardbind_submit");
		CardNoteVerifyActivity note = next(card, CardNoteVerifyActivity.class);
		// The SMS code reaches the field through the inbox provider, not by typing.
		receiveSms(note, "13800000001");
		click(note, "lepay_bt_cardbindverify_submit");
		// Results go back child first: the SMS screen to the card screen, then the card screen to
		// the list, which reloads with the new card.
		returns(note, card);
		returns(card, b);
		assertEquals(Arrays.asList("招商银行 6225880123456781", "中国建设银行 4367420011112222"),
				await(rows(b, "lepay_ll_bind_bankcard", 2)));
		assertEquals(str("lepay_toast_addsuccess"), toast());
		// After the reload no row is chosen, so the button shows the select-card toast again.
		click(b, "lepay_btn_bind_addbankcard");
		assertEquals(str("lepay_toast_selectcard"), toast());
	}

	@Test
	public void smsScreenSaysSoWhenTheGatewaySendsNoCode() throws Exception {
		TradeInfo t = trade("70001", "10.00");
		// The screen is opened straight at the SMS step with state 20 and a mobile; no code is
		// sent for this request, so the screen shows the failure toast.
		open(CardNoteVerifyActivity.class, new Intent().putExtra("trade_key", t.getKey()).putExtra("state", 20)
				.putExtra("mobile", "13800000001").putExtra("mCreditcardToken", "CT-not-checked"));
		await(toastIs("lepay_toast_gaincordfail"));
	}

	@Test
	public void payPasswordIsSetChangedAndClosedAndSmallPaySwitched() throws Exception {
		TradeInfo t = trade("70001", "10.00");
		FastPayPwdManageActivity p = open(FastPayPwdManageActivity.class, t, 10);
		// The open area shows while no pay password is set, as it does again after the password is
		// closed below.
		await(shown(p, "lepay_fastpay_pwd_open_area"));

		click(p, "lepay_fastpay_pwd_open_area");
		password("lepay_activity_dialog_title_setpassword", "135790");
		// A different second entry gives the mismatch toast, and setting the password starts over
		// with a new set-password dialog.
		password("lepay_activity_dialog_title_inputpasswordagen", "135791");
		assertEquals(str("lepay_activity_dialog_desc_diffpassword"), toast());
		password("lepay_activity_dialog_title_setpassword", "135790");
		password("lepay_activity_dialog_title_inputpasswordagen", "135790");
		answer("lepay_activity_dialog_title_setpasswordok", "lepay_common_dialog_positive_btn");
		final CheckBox smallPay = (CheckBox) view(p, "lepay_cb_smallpayinfo_icon_extension");
		// Once the password is set, small pay starts unchecked.
		assertFalse(smallPay.isChecked());

		// Switching small pay asks for the password first, and the box is checked only after the
		// password is verified.
		click(p, "lepay_fastpay_pwd_smallpayinfo_area");
		password("lepay_activity_dialog_title_inputpassword", "135790");
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return smallPay.isChecked();
			}
		});

		// Changing the password takes the old one, then the new one twice.
		click(p, "lepay_fastpay_pwd_edit_area");
		password("lepay_activity_dialog_title_inputoldpassword", "135790");
		password("lepay_activity_dialog_title_setpassword", "246802");
		password("lepay_activity_dialog_title_inputpasswordagen", "246802");
		answer("lepay_activity_dialog_title_setpasswordok", "lepay_common_dialog_positive_btn");

		click(p, "lepay_fastpay_pwd_forget_area");
		Intent forget = shadowOf(p).getNextStartedActivity();
		assertEquals(FastPayPwdEditForgetActivity.class.getName(), forget.getComponent().getClassName());
		assertEquals(40, forget.getIntExtra("state", 0));

		click(p, "lepay_fastpay_pwd_close_area");
		// After the change the old password no longer works, so closing fails with a toast; the
		// new password closes it and the open area shows again.
		password("lepay_activity_dialog_title_inputpassword", "135790");
		await(toastIs("lepay_toast_password_verifyfail"));
		click(p, "lepay_fastpay_pwd_close_area");
		password("lepay_activity_dialog_title_inputpassword", "246802");
		await(shown(p, "lepay_fastpay_pwd_open_area"));
		assertEquals(str("lepay_toast_closepasswordsuccess"), toast());

		// A new screen for the same trade also shows the open area, so the closed state is not
		// held by the first screen alone.
		FastPayPwdManageActivity again = open(FastPayPwdManageActivity.class, t, 10);
		await(shown(again, "lepay_fastpay_pwd_open_area"));
	}

	@Test
	public void forgottenPasswordIsClosedAfterTheCardAndAnSmsCodeProveTheUser() throws Exception {
		// User 70002 has one bound card, the only card offered for proving the user.
		TradeInfo t = trade("70002", "10.00");
		FastPayPwdManageActivity p = open(FastPayPwdManageActivity.class, t, 10);
		await(shown(p, "lepay_fastpay_pwd_forget_area"));
		click(p, "lepay_fastpay_pwd_forget_area");
		FastPayPwdEditForgetActivity f = next(p, FastPayPwdEditForgetActivity.class);
		assertEquals(Arrays.asList("中国建设银行 4367421234567890"),
				await(rows(f, "lepay_fastpay_pwd_edit_forget_list", 1)));
		((ViewGroup) view(f, "lepay_fastpay_pwd_edit_forget_list")).getChildAt(0).performClick();
		click(f, "lepay_fastpay_pwd_selectcard_button");
		FastPayPwdEditForgetVerifyActivity v = next(f, FastPayPwdEditForgetVerifyActivity.class);
		// The verify screen shows the last four digits of the chosen card.
		assertEquals("7890", ((TextView) view(v, "lepay_verifyCard")).getText().toString());

		// With no card number, the toast asks for the full details and no screen starts.
		type(v, "lepay_et_pwdverify_mobile", "13900000002");
		type(v, "lepay_et_pwdverify_cvv2", "456");
		click(v, "lepay_fastpay_pwd_verify_button");
		assertEquals(str("lepay_toast_inputfullinfo"), toast());
		assertNull(shadowOf(v).getNextStartedActivity());
		// A partial card number with a ten-digit mobile is refused as well.
		type(v, "lepay_et_pwdverify_cardNo", "4367 4212 3456");
		type(v, "lepay_et_pwdverify_mobile", "1390000000");
		type(v, "lepay_et_pwdverify_cvv2", "456");
		click(v, "lepay_fastpay_pwd_verify_button");
		assertEquals(str("lepay_toast_inputfullinfo"), toast());
		assertNull(shadowOf(v).getNextStartedActivity());
		type(v, "lepay_et_pwdverify_mobile", "13900000002");
		click(v, "lepay_fastpay_pwd_verify_button");
		CardNoteVerifyActivity note = next(v, CardNoteVerifyActivity.class);
		// Once the mobile has eleven digits the check passes, and the SMS screen gets the full
		// number of the chosen card rather than the partial one that was typed.
		assertEquals("4367421234567890", note.getIntent().getStringExtra("cardnum"));

		await(new Callable<String>() {
			@Override
			public String call() {
				return GatewayService.sms("13900000002");
			}
		});
		// A wrong code gives the SMS error toast and the screen stays open.
		type(note, "lepay_et_validity", "000000");
		click(note, "lepay_bt_cardbindverify_submit");
		await(toastIs("lepay_activity_toast_desc_sms_err"));
		receiveSms(note, "13900000002");
		click(note, "lepay_bt_cardbindverify_submit");
		returns(note, v);
		// The identity-confirmed dialog is left through its negative button, after which the
		// verify screen finishes with result 1.
		answer("lepay_activity_dialog_title_identityok", "lepay_common_dialog_negative_btn");
		returns(v, f);
		assertEquals(1, shadowOf(v).getResultCode());
		// The forget screen passes the same 1 back to the manage screen, which then shows the open
		// area, as it does when no password is set.
		returns(f, p);
		assertEquals(1, shadowOf(f).getResultCode());
		assertTrue(view(p, "lepay_fastpay_pwd_open_area").isShown());
		FastPayPwdManageActivity again = open(FastPayPwdManageActivity.class, t, 10);
		await(shown(again, "lepay_fastpay_pwd_open_area"));
	}

	@Test
	public void gameCouponMakesTheSecondOrderForTheChosenCouponOrGoesBackToTheFirst() throws Exception {
		Bundle meta = new Bundle();
		// The app id and key are set as the app's manifest meta-data before the coupon screen
		// opens.
		meta.putInt("lepay_appid", 100123);
		meta.putString("lepay_appkey", "appkey-100123");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
		// the first order, its callback and the game's pay info, as the older LePay and StartPayOath kept them
		TradeInfo first = trade("70001", "20.00");
		// The first order is also stored under Constants.LETV_FIRST_ORDER, and the game's pay info
		// carries the same trade number.
		TradeManager.getInstance().putTradeInfo(Constants.LETV_FIRST_ORDER, first);
		LePay.getInstance(app).getmCallbackMap().put(first.getKey(), new Callback());
		LePayInfo game = new LePayInfo();
		game.setLetv_user_id("le_70001");
		game.setLetv_user_access_token("le-token-70001");
		game.setTrade_no(first.getOut_trade_no());
		LePayManager.getInstance().addLePayInfo(game);

		GameCouponActivity g = open(GameCouponActivity.class, first, 0);
		final ListView list = (ListView) view(g, "lepay_coupon_listview");
		// Waits until the list has an adapter, which happens once the coupons have loaded.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		assertEquals(2, list.getAdapter().getCount());
		// The second coupon shows 8.0 with the zhe view visible.
		View discount = list.getAdapter().getView(1, null, list);
		assertEquals("8.0", ((TextView) discount.findViewById(id("lepay_coupon_price"))).getText().toString());
		assertEquals(View.VISIBLE, discount.findViewById(id("zhe")).getVisibility());
		// When row 0's view is reused for row 1, its conditions text must come back empty, so
		// nothing from the first coupon is left behind.
		View recycled = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		assertEquals("", ((TextView) recycled.findViewById(id("lepay_coupon_conditions"))).getText().toString());

		// Confirming with no coupon chosen only shows the choose-coupon toast.
		click(g, "lepay_confirm_btn");
		assertEquals(str("lepay_title_choose_coupon"), toast());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		click(g, "lepay_confirm_btn");
		// Confirming with coupon 0 chosen makes the second order and then finishes with 202, the
		// chosen coupon and the new trade.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return g.isFinishing();
			}
		});
		assertEquals(202, shadowOf(g).getResultCode());
		Intent chosen = shadowOf(g).getResultIntent();
		assertEquals(5001, ((CouponInfo) chosen.getSerializableExtra("current_coupon")).getCoupon_KeyId());
		TradeInfo second = (TradeInfo) chosen.getSerializableExtra("current_tradeinfo");
		// The second order's out_trade_no is the first one with C and the coupon key 5001
		// appended; it costs 15.00, carries coupon id 301, and is also stored in TradeManager
		// under 301.
		assertEquals(first.getOut_trade_no() + "C5001", second.getOut_trade_no());
		assertEquals("15.00", second.getPrice());
		assertEquals(301, second.getCouponId());
		assertEquals(second.getOut_trade_no(), TradeManager.getInstance().getTradeInfo("301").getOut_trade_no());

		final GameCouponActivity back = open(GameCouponActivity.class, first, 0);
		// Cancel finishes with 404 and hands back the first trade, so the payment goes back to the
		// first order.
		click(back, "lepay_cancle_btn");
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return back.isFinishing();
			}
		});
		assertEquals(404, shadowOf(back).getResultCode());
		assertEquals(first.getOut_trade_no(),
				((TradeInfo) shadowOf(back).getResultIntent().getSerializableExtra("current_tradeinfo")).getOut_trade_no());
	}
}

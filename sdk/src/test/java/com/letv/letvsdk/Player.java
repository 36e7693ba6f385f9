package com.letv.letvsdk;

import static com.letv.lepaysdk.ChinaCashierTest.await;
import static com.letv.lepaysdk.ChinaCashierTest.view;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.letv.accountoathsdk.activity.OathAccountActivity;
import com.letv.accountoathsdk.activity.OathLoginLetvAccountActivity;
import com.letv.lepaysdk.activity.CashierAcitivity;
import com.letv.lepaysdk.utils.ResourceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the game's user under Robolectric: runs the main looper while the stand-ins answer, opens
 * the screens the SDK starts, signs in on the sign-in service's page, and reads toasts and the
 * floating icon. Shared by the tests and the example (com.example.game.ExampleGame).
 */
public class Player {

	/** the game of stubs' signinservice.json and gameservice.json */
	public static final int APPID = 10000001;
	public static final String APPKEY = "a1f21ceeaab95adb242958711c60b9f0";

	/** The host app's meta-data, as a game declares it in its manifest (set before init). */
	public static void hostApp(Context context, int appid) {
		Bundle meta = new Bundle();
		meta.putInt("lepay_appid", appid);
		meta.putString("lepay_appkey", APPKEY);
		meta.putString("lepaysdk_version", "0.0.3.0");
		meta.putInt("LP_CHANNEL_ID", 7);
		// Replaces the package's whole meta-data bundle, so any meta-data set on it before is
		// lost.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = meta;
	}


	/** Lets the main looper's clock run on. */
	public static void idle(long millis) {
		// Advances the main looper's clock by millis and runs every task due by then; 0 runs only
		// tasks already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Screens started and not opened yet, oldest first. */
	private static final List<Intent> pending = new ArrayList<Intent>();

	/** Forgets the screens started and not opened (a new test or run). */
	public static void forget() {
		pending.clear();
		// Each call takes one intent off the shadow application's queue; the empty loop drains it
		// so old starts never reach the next started().
		while (shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/** The screens started (by the SDK or from its screens) and not opened yet, by class name. */
	public static List<String> started() {
		Intent intent;
		// An intent read from the queue is gone from it, so it stays in pending until next() takes
		// it.
		while ((intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			pending.add(intent);
		}
		List<String> names = new ArrayList<String>();
		for (Intent i : pending) {
			// Drops everything up to the last dot:
			// "com.letv.accountoathsdk.activity.OathAccountActivity" and
			// ".activity.OathAccountActivity" both give "OathAccountActivity".
			names.add(i.getComponent().getShortClassName().replaceFirst(".*\\.", ""));
		}
		return names;
	}

	/** Waits for a {@code type} screen to be started; returns its intent. */
	public static Intent next(final Class<? extends Activity> type) throws Exception {
		return await(() -> {
			// null keeps await waiting; the oldest match leaves pending, so a second next() waits
			// for a second start. Removing inside the loop holds only because it returns at once.
			started();
			for (Intent i : pending) {
				if (type.getName().equals(i.getComponent().getClassName())) {
					pending.remove(i);
					return i;
				}
			}
			return null;
		});
	}

	/** Waits for a {@code type} screen to be started and opens it. */
	public static <A extends Activity> ActivityController<A> open(Class<A> type) throws Exception {
		// setup() takes the screen through create, start and resume with the started intent, so
		// its extras reach it.
		return Robolectric.buildActivity(type, next(type)).setup();
	}

	/** Lets the stand-ins answer what was asked (about 1 s), running the main looper. */
	public static void settle() throws InterruptedException {
		// Ten rounds give 1000 ms of looper time and about 300 ms of real time; the sleeps let
		// work on other threads post back before the looper runs on.
		for (int i = 0; i < 10; i++) {
			idle(100);
			Thread.sleep(30);
		}
	}

	/**
	 * The first login of a game: the SDK's account screen goes to the sign-in page, where the user
	 * signs in; the page reaches the game's redirect with the code and returns to the account screen.
	 */
	public static void signIn(String username, String password) throws Exception {
		signIn(open(OathAccountActivity.class).get(), username, password);
	}

	/** Switches account: the account list's drop-down, its "other account" row, the sign-in page. */
	public static void switchAccount(String username, String password) throws Exception {
		OathAccountActivity account = open(OathAccountActivity.class).get();
		account.findViewById(ResourceUtil.getIdResource(account, "spinner_text")).performClick();
		idle(0);
		// idle(0) above lets the popup show; the last row is the one clicked, so the account rows
		// must come before it.
		ListView list = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(ResourceUtil.getIdResource(account, "drop_down_list"));
		list.getChildAt(list.getChildCount() - 1).performClick();
		signIn(account, username, password);
	}

	private static void signIn(OathAccountActivity account, String username, String password) throws Exception {
		Intent intent = next(OathLoginLetvAccountActivity.class);
		OathLoginLetvAccountActivity web = Robolectric.buildActivity(OathLoginLetvAccountActivity.class, intent).setup().get();
		WebView page = web.findViewById(ResourceUtil.getIdResource(web, "other_accoint_webview"));
		String url = shadowOf(page).getLastLoadedUrl();
		// The URL must hold a '?', or q is -1 and substring throws. The part before it is posted
		// to; the query becomes the form body.
		int q = url.indexOf('?');
		HttpURLConnection conn = (HttpURLConnection) new URL(url.substring(0, q)).openConnection();
		// Not following redirects keeps the game's redirect, with the code, in the Location
		// header.
		conn.setInstanceFollowRedirects(false);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		// E.g. user "a@b c" is sent as "username=a%40b+c".
		out.write((url.substring(q + 1) + "&username=" + URLEncoder.encode(username, "UTF-8") + "&password="
				+ URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
		out.close();
		// Reading a header sends the request and waits for the answer.
		String redirect = conn.getHeaderField("Location");
		// The shadow WebView loads nothing, so the page's client is driven by hand in a real
		// load's order: override check, started, finished.
		WebViewClient client = shadowOf(page).getWebViewClient();
		client.shouldOverrideUrlLoading(page, redirect);
		client.onPageStarted(page, redirect, null);
		client.onPageFinished(page, redirect);
		await(web::isFinishing);
		// Robolectric does not hand a finished screen's result to its caller; it is passed on with
		// the starting intent and no data.
		shadowOf(account).receiveResult(intent, shadowOf(web).getResultCode(), null);
		await(account::isFinishing);
	}

	/**
	 * The cashier the pay SDK opened: the user picks Alipay, pays (the stand-in Alipay answers paid
	 * or not as told) and closes the status dialog.
	 */
	public static void payWithAlipay(boolean paid) throws Exception {
		CashierAcitivity cashier = open(CashierAcitivity.class).get();
		// The pay rows are read only once the order shows its trade number.
		await(() -> view(cashier, "lepay_cashier_trade_no") != null);
		// Set before the pay click and set back to false at the end, since the flag is static and
		// outlives this payment.
		PayTask.setPaid(paid);
		ViewGroup rows = (ViewGroup) view(cashier, "lepay_cashier_paytype_list");
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView title = rows.getChildAt(i).findViewById(ResourceUtil.getIdResource(cashier, "lepay_paychannel_item_title"));
			// Matched by the shown title, so it depends on that Chinese string; rows without a
			// title view are skipped.
			if (title != null && "支付宝".equals(title.getText().toString())) {
				rows.getChildAt(i).findViewById(ResourceUtil.getIdResource(cashier, "lepay_cashier_paytype_layout")).performClick();
			}
		}
		view(cashier, "lepay_pay_ok").performClick();
		Dialog status = await(() -> {
			// Other dialogs shown meanwhile are passed over until the latest showing one holds the
			// status button.
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(ResourceUtil.getIdResource(cashier, "lepay_pay_status_ok")) != null ? d : null;
		});
		status.findViewById(ResourceUtil.getIdResource(cashier, "lepay_pay_status_ok")).performClick();
		PayTask.setPaid(false);
	}

	/** The texts of every toast shown so far, each toast's lines joined by " / ". */
	public static List<String> toasts() {
		List<String> texts = new ArrayList<String>();
		for (Toast toast : shadowOf((Application) RuntimeEnvironment.getApplication()).getShownToasts()) {
			List<String> lines = new ArrayList<String>();
			collect(toast.getView(), lines);
			texts.add(String.join(" / ", lines));
		}
		return texts;
	}

	private static void collect(View view, List<String> lines) {
		// Only a TextView's own visibility is checked: text inside a hidden group is still
		// collected; empty or hidden TextViews add nothing.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
			lines.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), lines);
			}
		}
	}

	/** The floating icons in the window manager (the SDK adds one per login). */
	public static List<View> floating() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		List<View> icons = new ArrayList<View>();
		for (View root : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			View icon = root.findViewById(ResourceUtil.getIdResource(root.getContext(), "floating_imageView"));
			if (icon != null) {
				icons.add(icon);
			}
		}
		return icons;
	}

	/** The drawable a view's background was made from, by name (the floating icon's state). */
	public static String background(View view) {
		// The background must have been made from a resource, whose id the shadow drawable keeps.
		return view.getResources().getResourceEntryName(shadowOf(view.getBackground()).getCreatedFromResId());
	}

	/** A finger on the view: down at the first x, moves through the others, up at the last; y 200. */
	public static void touch(View view, int... xs) {
		// xs needs at least one value. E.g. touch(v, 100, 300): down at x 100 at t, move to 300 at
		// t+20, up at 300 at t+40.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], 200, 0));
		for (int i = 1; i < xs.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, xs[i], 200, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * xs.length, MotionEvent.ACTION_UP, xs[xs.length - 1], 200, 0));
		// Runs the view's delayed work after the finger lifts.
		idle(400);
	}
}

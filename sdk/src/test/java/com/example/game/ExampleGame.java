/*
 * Drives the example game end to end in one test: the server and its four services are started,
 * the game's manifest meta-data is written into the package info before the game activity is
 * built, and then each step presses the game's buttons or the SDK's screens and prints what
 * appears. The steps depend on one another, since later ones use the account signed in and the
 * floating icon created earlier. Helpers print a step heading, the texts of an opened screen, and
 * the toasts that are new since the previous print.
 */
package com.example.game;

import static com.letv.lepaysdk.ChinaCashierTest.await;
import static com.letv.lepaysdk.ChinaCashierTest.view;
import static com.letv.letvsdk.Player.open;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.letv.accountoathsdk.activity.OathAccountActivity;
import com.letv.letvsdk.Player;
import com.letv.letvsdk.activity.AboutUsActivity;
import com.letv.letvsdk.activity.CouponActivity;
import com.letv.letvsdk.activity.ExitDialogActivity;
import com.letv.letvsdk.activity.MessageActivity;
import com.letv.letvsdk.activity.NoticeDialogActivity;
import com.letv.letvsdk.activity.UserCenterActivity;
import com.letv.stubs.GameService;
import com.letv.stubs.OrderService;
import com.letv.stubs.PayService;
import com.letv.stubs.SignInService;
import com.letv.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the example game under Robolectric against the stand-in servers, playing its user, and
 * prints the screens the SDK opens, the callbacks the game receives, the toasts and the floating
 * icon (the stand-in statistics library logs the SDK's events as "LPAgent: ..."). Started by the
 * README's command: mvn -B -q test -Dtest=ExampleGame -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExampleGame {

	@Test
	public void play() throws Exception {
		StubServer.start();
		GameService.register();
		SignInService.register();
		OrderService.register();
		PayService.register();
		// the host app's manifest <application> meta-data (the game's id and key at the pay service)
		Bundle meta = new Bundle();
		meta.putInt("lepay_appid", 10000001);
		meta.putString("lepay_appkey", "a1f21ceeaab95adb242958711c60b9f0");
		meta.putString("lepaysdk_version", "0.0.3.0");
		meta.putInt("LP_CHANNEL_ID", 7);
		meta.putInt("CP_CHANNEL_ID", 3);
		Context host = RuntimeEnvironment.getApplication();
		// Written into the package info the package manager hands out for the host, before the
		// activity is built, because its onCreate calls LetvSDK.init.
		shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName()).applicationInfo.metaData = meta;

		step("the game starts: LetvSDK.init in onCreate");
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		GameActivity game = controller.get();
		// Init opens a notice screen, which is closed before the game goes on.
		NoticeDialogActivity notice = screen(NoticeDialogActivity.class);
		view(notice, "close_button").performClick();

		step("the player taps \"log in\": LetvSDK.login; first login: the sign-in page");
		game.login();
		System.out.println("  screen    OathAccountActivity, then OathLoginLetvAccountActivity: signs in as 13800000001");
		Player.signIn("13800000001", "lele2016");
		// Sign-in finishes on background work, so the test waits until two toasts and one floating
		// icon exist before printing them.
		await(() -> Player.toasts().size() == 2 && Player.floating().size() == 1);
		Player.settle();
		toasts();
		View icon = Player.floating().get(0);
		System.out.println("  floating  " + Player.background(icon) + ", after a 3 s rest:");
		// The icon is printed, then the looper runs 3000 ms and it is printed again, so any change
		// of its background after the rest shows up.
		Player.idle(3000);
		System.out.println("  floating  " + Player.background(icon));

		step("the game goes to the background and back: LetvSDK.pause / resume");
		controller.pause();
		// Reads the visibility of the root view of the icon's window, after pause and again after
		// resume.
		System.out.println("  floating  " + (icon.getRootView().getVisibility() == View.VISIBLE ? "shown" : "hidden"));
		controller.resume();
		System.out.println("  floating  " + (icon.getRootView().getVisibility() == View.VISIBLE ? "shown" : "hidden"));

		step("the player taps the docked icon (it comes out) and taps it again: the user centre");
		// Two touches: the first brings the docked icon out, the second opens the user centre.
		Player.touch(icon, 5);
		Player.touch(icon, 5);
		UserCenterActivity centre = screen(UserCenterActivity.class);
		// Waits until the message red spot is visible before the line reporting it is printed.
		await(() -> view(centre, "message_red_spots").getVisibility() == View.VISIBLE);
		System.out.println("  red spots on coupons and messages");
		view(centre, "coupon_layout").performClick();
		CouponActivity coupons = screen(CouponActivity.class);
		view(coupons, "return_btn").performClick();
		view(centre, "message_layout").performClick();
		MessageActivity messages = screen(MessageActivity.class);
		view(messages, "return_btn").performClick();
		view(centre, "aboutus_layout").performClick();
		screen(AboutUsActivity.class);
		view(centre, "close_btn").performClick();

		step("the player buys 60 gold: LetvSDK.pay; the pay SDK's cashier, paid with (stand-in) Alipay");
		// Order number, product name and price as text; buy also uses the order number as the
		// product id.
		game.buy("G-20160701-1", "60金币", "6.00");
		System.out.println("  screen    CashierAcitivity: pays 6.00 with Alipay");
		Player.payWithAlipay(true);
		// The pay result adds a third toast; waiting on the count avoids printing before it
		// exists.
		await(() -> Player.toasts().size() == 3);
		toasts();

		step("an app that pays directly: LePayApi.doPay with its order");
		// The order goes as one string of key=value pairs joined by &.
		game.buyDirectly("merchant_no=M-1001&out_trade_no=D-1&price=30.00&product_name=月卡");
		System.out.println("  screen    CashierAcitivity: pays 30.00 with Alipay");
		Player.payWithAlipay(true);
		Player.settle();

		step("the player logs out and in again: LetvSDK.logout, then LetvSDK.login with the remembered account");
		game.logout();
		// Prints how many floating icons remain after logout.
		System.out.println("  floating  " + Player.floating().size() + " icons");
		game.login();
		System.out.println("  screen    OathAccountActivity: logs 13800000001 in again");
		// The remembered account is logged in by opening the account screen the SDK started; one
		// floating icon again marks the login as done.
		open(OathAccountActivity.class);
		await(() -> Player.floating().size() == 1);
		Player.settle();
		toasts();
		System.out.println("  floating  " + Player.floating().size() + " icon");

		step("the player presses back: LetvSDK.exit, \"continue\", then again and \"quit\"");
		game.onBackPressed();
		ExitDialogActivity exit = screen(ExitDialogActivity.class);
		// The first dialog is left with continue_game and the second with close_button;
		// isFinishing then shows whether the game's confirmed callback ran finish().
		view(exit, "continue_game").performClick();
		game.onBackPressed();
		exit = screen(ExitDialogActivity.class);
		view(exit, "close_button").performClick();
		System.out.println("  game finishing: " + game.isFinishing());
	}

	/**
	 * Prints a blank line before the heading, so each step's output stands apart.
	 */
	private static void step(String what) {
		System.out.println();
		System.out.println("== " + what);
	}

	/** Opens the screen the SDK started and prints what it shows once it has loaded. */
	private static <A extends Activity> A screen(Class<A> type) throws Exception {
		// open gets the activity the SDK started; settle lets it load before its texts are read.
		A a = open(type).get();
		Player.settle();
		List<String> texts = texts(a.findViewById(android.R.id.content));
		// At most the first 12 texts are printed; taking the minimum keeps subList inside a
		// shorter list.
		System.out.println("  screen    " + type.getSimpleName() + ": " + String.join(" | ", texts.subList(0, Math.min(texts.size(), 12))));
		return a;
	}

	/**
	 * Index of the first toast not yet printed; it only grows, so each toast is printed once.
	 */
	private int toastsShown;

	/** Prints the toasts shown since the last call. */
	private void toasts() {
		List<String> toasts = Player.toasts();
		// Example: with 2 toasts and none printed, indices 0 and 1 print and the count becomes 2;
		// when a third appears, only index 2 prints.
		for (; toastsShown < toasts.size(); toastsShown++) {
			System.out.println("  toast     " + toasts.get(toastsShown));
		}
	}

	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// An invisible or gone view hides its whole subtree, so nothing under it is collected.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		// A TextView with text is taken as a leaf and an empty one adds nothing; other groups are
		// walked depth-first, so texts come in child order.
		if (view instanceof TextView && ((TextView) view).length() > 0) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}

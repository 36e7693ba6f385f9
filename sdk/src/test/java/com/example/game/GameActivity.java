package com.example.game;

import android.app.Activity;
import android.os.Bundle;

import com.letv.lepaysdk.LePayApi;
import com.letv.lepaysdk.smart.LePayInfo;
import com.letv.letvsdk.LetvSDK;

import java.util.HashMap;

/**
 * The example game's activity: it calls the game SDK as a game does (init when it starts,
 * resume/pause with itself, login, pay and exit from its buttons and back key) and prints what
 * the SDK hands back. An app that pays without the game SDK calls LePayApi.doPay.
 */
public class GameActivity extends Activity {

	private HashMap<String, Object> user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LetvSDK.init(this, (result, message) -> say("init: " + result + ", " + message));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// getInstance() may be null here, for example before init has created the instance. Resume
		// and pause are then skipped.
		if (LetvSDK.getInstance() != null) {
			LetvSDK.getInstance().resume(this);
		}
	}

	@Override
	protected void onPause() {
		if (LetvSDK.getInstance() != null) {
			// The SDK is paused before super.onPause, while the activity is still resumed.
			LetvSDK.getInstance().pause(this);
		}
		super.onPause();
	}

	/** The "log in" button. */
	public void login() {
		LetvSDK.getInstance().login(this, new LetvSDK.LoginCallback() {
			@Override
			public void onLoginResult(HashMap<String, Object> u) {
				// Kept for buy(), which reads letv_uid and access_token from it. Calling buy
				// before login throws a NullPointerException.
				user = u;
				say("login: " + u.get("nickname") + " (letv_uid " + u.get("letv_uid") + ")");
			}

			@Override
			public void onLoginQuit() {
				say("login: quit");
			}
		}, false);
	}

	/** The "log out" button. */
	public void logout() {
		LetvSDK.getInstance().logout(this);
	}

	/** The "buy" button: the logged-in user buys a product of the game. */
	public void buy(String orderNo, String product, String price) {
		LePayInfo trade = new LePayInfo();
		trade.setLetv_user_id((String) user.get("letv_uid"));
		trade.setLetv_user_access_token((String) user.get("access_token"));
		trade.setCooperator_order_no(orderNo);
		// The order number doubles as the product id.
		trade.setProduct_id(orderNo);
		trade.setProduct_name(product);
		trade.setPrice(price);
		LetvSDK.getInstance().pay(this, trade, (status, message) -> say("pay: " + status + ", " + message));
	}

	/** How an app that pays without the game SDK pays: the cashier of the pay SDK directly. */
	public void buyDirectly(String params) {
		LePayApi.doPay(this, params, (state, message) -> say("LePayApi.doPay: " + state + ", " + message));
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so the game finishes only when the SDK confirms the
		// exit.
		LetvSDK.getInstance().exit(this, new LetvSDK.ExitCallback() {
			@Override
			public void onSdkExitConfirmed() {
				say("exit: confirmed");
				finish();
			}

			@Override
			public void onSdkExitCanceled() {
				say("exit: canceled");
			}
		});
	}

	/**
	 * Prints with the "callback" label, so ExampleGame's output lines up.
	 */
	static void say(String callback) {
		System.out.println("  callback  " + callback);
	}
}

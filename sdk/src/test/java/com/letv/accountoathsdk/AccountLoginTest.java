/*
 * Runs the account login flow under Robolectric: before each test the server starts with its
 * sign-in routes, a plain game activity is built, and the SDK is called as a game would call it.
 * Robolectric does not start activities by itself, so start() and webLogin() take the intent each
 * screen asked for, build that activity, and hand the web page's result back to the account screen
 * by hand. The web page's browsing is replaced by posting the login form directly and feeding the
 * redirect to the page's WebViewClient. The callback collects results into users and clicks, and
 * stored accounts are read back through ConfigureManager.
 */
package com.letv.accountoathsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.accountoathsdk.activity.OathAccountActivity;
import com.letv.accountoathsdk.activity.OathLoginLetvAccountActivity;
import com.letv.stubs.SignInService;
import com.letv.stubs.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/** The account login as a game starts it and a user goes through it, against the stand-in sign-in service. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

	/** an app and users of stubs' signinservice.json */
	private static final String APPID = "10000001";
	private static final String APPKEY = "a1f21ceeaab95adb242958711c60b9f0";
	/**
	 * Form fields appended to the authorize query when posting; the @ is already written as %40
	 * because the body is sent as URL-encoded form data.
	 */
	private static final String LELE = "username=13800000001&password=lele2016";
	private static final String MING = "username=xiaoming%40example.com&password=ming8888";

	/**
	 * A bare activity built in setUp that plays the game calling the SDK; new screens are found as
	 * intents it started.
	 */
	private Activity game;
	/**
	 * Every onOathResult in order; tests count them to see how many logins succeeded and read the
	 * newest with last().
	 */
	private final List<HashMap<String, Object>> users = new ArrayList<HashMap<String, Object>>();
	/**
	 * Close and back callbacks in the order they fired.
	 */
	private final List<String> clicks = new ArrayList<String>();
	private final LetvAccountOathSDK.OathCallback callback = new LetvAccountOathSDK.OathCallback() {
		@Override
		public void onOathResult(HashMap<String, Object> userMap) {
			users.add(userMap);
		}

		@Override
		public void onOathCloseClick() {
			clicks.add("close");
		}

		@Override
		public void onOathBackClick() {
			clicks.add("back");
		}
	};

	@Before
	public void setUp() {
		// Runs before each test, so each test starts with the sign-in routes registered and a new
		// game activity.
		StubServer.start();
		SignInService.register();
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void firstLoginGoesThroughTheWebPageAndReportsTheUser() throws Exception {
		OathAccountActivity account = start(APPID, false);
		OathLoginLetvAccountActivity web = webLogin(account, LELE);

		// The page loads the authorize address on setup; it is built from the app id and the SDK's
		// redirect_uri.
		WebView page = web.findViewById(R.id.other_accoint_webview);
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://sso.account.example/oauthopen/authorize?")
				&& url.contains("client_id=" + APPID) && url.endsWith("redirect_uri=" + LetvAccountOathSDK.redirect_uri));
		assertEquals("账号登录", ((TextView) web.findViewById(R.id.titleText)).getText().toString());
		// RESULT_OK from the web page together with the account screen finishing means the login
		// completed.
		assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
		assertTrue(account.isFinishing());

		HashMap<String, Object> user = last();
		assertEquals("60000001", user.get("letv_uid"));
		assertEquals("乐乐", user.get("nickname"));
		assertEquals("https://sso.account.example/avatar/60000001/300x300.jpg", user.get("file_300*300"));
		assertEquals("https://sso.account.example/avatar/60000001/50x50.jpg", user.get("file_50*50"));
		// Index 1 of the stored record holds the access token handed to the game.
		assertEquals(user.get("access_token"), stored("60000001")[1]);
	}

	@Test
	public void accountScreenSwitchesAutoLogsInTheLastAndDeletes() throws Exception {
		// The first user logs in, so one account is stored and users holds one result.
		webLogin(start(APPID, false), LELE);

		// a second user: the list (changeAccount), its fixed "other account" row, the web page
		OathAccountActivity account = start(APPID, true);
		assertEquals("乐乐", ((TextView) account.findViewById(R.id.spinner_text)).getText().toString());
		// The drop-down lists the stored accounts plus a fixed last row for logging in with
		// another account.
		ListView list = dropDown(account);
		assertEquals(Arrays.asList("乐乐", "登录其他账号"), rows(list));
		row(list, 1).performClick();
		webLogin(account, MING);
		assertEquals("小明", last().get("nickname"));

		// the last account logs in by itself with its stored tokens
		account = start(APPID, false);
		// The third result: the newest stored account logs in without any web page.
		waitFor(account::isFinishing);
		assertEquals(3, users.size());
		assertEquals("60000002", last().get("letv_uid"));

		// switch: newest first, pick the other one
		account = start(APPID, true);
		list = dropDown(account);
		// Newest account first, so row 1 is the earlier user; picking it makes the fourth result.
		assertEquals(Arrays.asList("小明", "乐乐", "登录其他账号"), rows(list));
		row(list, 1).performClick();
		waitFor(account::isFinishing);
		assertEquals("60000001", last().get("letv_uid"));

		// delete one in the drop-down
		account = start(APPID, true);
		list = dropDown(account);
		// After the switch the earlier user is first, so row 1 is now the second user; deleting
		// removes its stored record and adds no result, leaving four.
		row(list, 1).findViewById(R.id.delete_icon).performClick();
		assertEquals(Arrays.asList("乐乐", "登录其他账号"), rows(list));
		assertNull(stored("60000002"));
		assertEquals(4, users.size());
	}

	@Test
	public void expiredTokenIsRefreshedAndTheNewOneStored() throws Exception {
		webLogin(start(APPID, false), LELE);
		String old = (String) last().get("access_token");
		String oldRefresh = stored("60000001")[3];
		// The token is expired at the service, so the next automatic login has to go through a
		// refresh.
		SignInService.expireAccessToken(old);

		OathAccountActivity account = start(APPID, false);
		waitFor(account::isFinishing);
		String fresh = (String) last().get("access_token");
		assertNotEquals(old, fresh);
		assertEquals("60000001", last().get("letv_uid"));
		assertEquals(fresh, stored("60000001")[1]);
		// Index 3 holds the refresh token, which the refresh replaces as well.
		assertNotEquals(oldRefresh, stored("60000001")[3]);
	}

	@Test
	public void errorsShowTheirLayouts() throws Exception {
		webLogin(start(APPID, false), LELE);

		// a token another app was given: login failure for 2 s, then the list
		OathAccountActivity otherApp = start("10000002", false);
		waitFor(() -> shown(otherApp, R.id.login_failure_layout));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(shown(otherApp, R.id.account_list_layout));
		assertFalse(otherApp.isFinishing());

		// no network: the retry layout; its button retries once the network is back
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the screen shows its retry layout instead of calling the service.
		shadowOf(cm).setActiveNetworkInfo(null);
		OathAccountActivity offline = start(APPID, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(shown(offline, R.id.no_network_layout));
		shadowOf(cm).setActiveNetworkInfo(network);
		// The network is restored before the retry, which logs in and makes the second result.
		offline.findViewById(R.id.btn_no_network_retry).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitFor(offline::isFinishing);
		assertEquals(2, users.size());

		// a code that was already exchanged: the web page fails, the list shows the failure
		OathAccountActivity account = start(APPID, true);
		row(dropDown(account), 1).performClick();
		// A null form replays the previous redirect, whose code the service already exchanged, so
		// the page reports oathFailureBack and no result is added.
		OathLoginLetvAccountActivity web = webLogin(account, null);
		assertEquals(LetvAccountOathSDK.oathFailureBack, shadowOf(web).getResultCode());
		assertTrue(shown(account, R.id.login_failure_layout));
		assertEquals(2, users.size());

		// a user-info reply without the avatar addresses fails as an error reply does
		StubServer.route(SignInService.API_HOST, "/oauthopen/userbasic", r -> StubServer.Response.json(
				"{\"status\":1,\"result\":{\"letv_uid\":\"60000001\",\"nickname\":\"乐乐\"}}"));
		// This login reads the overridden user-info reply, so no result is added and the count
		// stays at two.
		OathAccountActivity noAvatars = start(APPID, false);
		waitFor(() -> shown(noAvatars, R.id.login_failure_layout));
		SignInService.register();
		assertEquals(2, users.size());
	}

	@Test
	public void theWebPageGoesBackAndForthThroughTheSitesPages() throws Exception {
		OathAccountActivity account = start(APPID, false);
		OathLoginLetvAccountActivity web = Robolectric.buildActivity(OathLoginLetvAccountActivity.class,
				shadowOf(account).getNextStartedActivityForResult().intent).setup().get();
		WebView page = web.findViewById(R.id.other_accoint_webview);
		WebViewClient client = shadowOf(page).getWebViewClient();
		// the user follows the site's links: to the registration form, then to the login form
		String login = shadowOf(page).getLastLoadedUrl();
		// The registration form is the same authorize address with display=reg in place of
		// display=mobile.
		String reg = login.replace("display=mobile", "display=reg");
		client.shouldOverrideUrlLoading(page, reg);
		client.shouldOverrideUrlLoading(page, login);
		assertTrue(web.findViewById(R.id.back).isEnabled());
		// With history to go back in, back steps the page to the registration form instead of
		// closing the screen.
		web.onBackPressed();
		assertFalse(web.isFinishing());
		assertEquals(reg, shadowOf(page).getLastLoadedUrl());
		assertTrue(web.findViewById(R.id.forward).isEnabled());
	}

	@Test
	public void closeAndBackAreReported() throws Exception {
		webLogin(start(APPID, false), LELE);
		OathAccountActivity account = start(APPID, true);
		account.findViewById(R.id.close).performClick();
		assertTrue(account.isFinishing());
		account = start(APPID, true);
		account.onBackPressed();
		assertTrue(account.isFinishing());
		// The close button and the back key each finish the screen and are reported in that order.
		assertEquals(Arrays.asList("close", "back"), clicks);
	}

	@Test
	public void enrollRegistersANewUserOnTheWebPage() throws Exception {
		webLogin(start(APPID, false), LELE);
		OathAccountActivity account = start(APPID, true);
		account.findViewById(R.id.btn_enroll).performClick();
		// The nickname is percent-encoded with Uri.encode because the body is URL-encoded form
		// data and the name is not ASCII.
		OathLoginLetvAccountActivity web = webLogin(account, "username=13700000007&password=pw7777&nickname=" + Uri.encode("新玩家"));
		assertTrue(shadowOf((WebView) web.findViewById(R.id.other_accoint_webview)).getLastLoadedUrl().contains("display=reg"));
		assertEquals("注册账号", ((TextView) web.findViewById(R.id.titleText)).getText().toString());
		assertEquals("新玩家", last().get("nickname"));
		// Index 0 of the stored record is the nickname.
		assertEquals("新玩家", stored((String) last().get("letv_uid"))[0]);
	}

	/** The game's call; returns the account screen it opened. */
	private OathAccountActivity start(String appid, boolean changeAccount) {
		// The SDK starts the account screen from the game; the changeAccount extra is 1 for
		// switching and 0 otherwise, and the screen is built from that same intent.
		new LetvAccountOathSDK(game).StartLoginOathAccount(appid, APPKEY, callback, changeAccount);
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(OathAccountActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(changeAccount ? 1 : 0, intent.getExtras().getInt("changeAccount"));
		return Robolectric.buildActivity(OathAccountActivity.class, intent).setup().get();
	}

	/**
	 * Redirect reached by the latest webLogin; JUnit makes a new instance per test, so it starts
	 * null in each test.
	 */
	private String lastRedirect;

	/**
	 * The web page the account screen opened: the user fills in the stand-in's form (posted as the
	 * page posts it; null: the page reaches the last redirect, with its used code, again), the page
	 * then reaches redirect_uri with the code, and the page's result goes back to the account screen.
	 */
	private OathLoginLetvAccountActivity webLogin(OathAccountActivity account, String form) throws Exception {
		// The account screen started the web page for a result; building it from that intent gives
		// it the request it was sent.
		Intent intent = shadowOf(account).getNextStartedActivityForResult().intent;
		OathLoginLetvAccountActivity web = Robolectric.buildActivity(OathLoginLetvAccountActivity.class, intent)
				.setup().get();
		WebView page = web.findViewById(R.id.other_accoint_webview);
		String url = shadowOf(page).getLastLoadedUrl();
		// The redirect is kept so a later call with a null form can replay it.
		String redirect = form == null ? lastRedirect : signIn(url, form);
		lastRedirect = redirect;
		WebViewClient client = shadowOf(page).getWebViewClient();
		// The redirect goes through the page's client the way a WebView would: override check,
		// page started, page finished; the page acts on redirect_uri and finishes.
		client.shouldOverrideUrlLoading(page, redirect);
		client.onPageStarted(page, redirect, null);
		client.onPageFinished(page, redirect);
		waitFor(web::isFinishing);
		// Robolectric does not deliver results between separately built activities, so the web
		// page's result code is passed to the account screen here.
		shadowOf(account).receiveResult(intent, shadowOf(web).getResultCode(), null);
		return web;
	}

	/** POSTs the login form of the authorize page; returns where the service redirects. */
	private static String signIn(String authorizeUrl, String form) throws Exception {
		// Example: for base?client_id=X&redirect_uri=Y and form username=U&password=P, the POST
		// goes to base with body client_id=X&redirect_uri=Y&username=U&password=P.
		int q = authorizeUrl.indexOf('?');
		HttpURLConnection conn = (HttpURLConnection) new URL(authorizeUrl.substring(0, q)).openConnection();
		// Redirects are not followed, so the 302 and its Location, the redirect_uri carrying the
		// code, can be read.
		conn.setInstanceFollowRedirects(false);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write((authorizeUrl.substring(q + 1) + "&" + form).getBytes("UTF-8"));
		out.close();
		assertEquals(302, conn.getResponseCode());
		return conn.getHeaderField("Location");
	}

	private ListView dropDown(OathAccountActivity account) {
		// Clicking the account name opens the drop-down popup; idling the looper lets it show
		// before it is looked up.
		account.findViewById(R.id.spinner_text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.drop_down_list);
	}

	private static View row(ListView list, int position) {
		// getChildAt counts laid-out rows, so positions match list positions only while every row
		// is laid out.
		return list.getChildAt(position);
	}

	private static List<String> rows(ListView list) {
		// Idling first lets the list lay out its rows again after a change such as a delete.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) row(list, i).findViewById(R.id.nike_name)).getText().toString());
		}
		return names;
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private HashMap<String, Object> last() {
		// Throws IndexOutOfBoundsException when no login has succeeded yet.
		return users.get(users.size() - 1);
	}

	private String[] stored(String uid) {
		// Records are keyed by letv_uid; a removed account gives null.
		return new ConfigureManager(false).loadAccountRecords(game).get(uid);
	}

	/** Runs the main looper while the sign-in service answers, up to 10 s. */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		// 500 rounds with a 20 ms sleep come to about 10 s; the sleep lets background requests
		// answer between idles.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}
}

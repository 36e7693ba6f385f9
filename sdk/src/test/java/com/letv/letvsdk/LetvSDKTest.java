/*
 * Drives the SDK's public calls (init, login, logout, pay, exit, pause, resume) under Robolectric
 * on a 360dp by 640dp xhdpi screen. It then walks through the screens those calls start, checking
 * what lands in calls, in toasts, in analytics events, in the floating icons and in the requests
 * the stub services record. The sign-in, order and pay stubs are started once for the class. The
 * game service, analytics and Player's pending screens are reset before every test so that counts
 * start over. The helpers build on each other in order: meta-data then init, then login and
 * sign-in (lele), then the docked icon tapped open (userCentre). The list, row, rows and texts
 * helpers read the coupon and message lists out of their adapters as plain strings.
 */
package com.letv.letvsdk;

import static com.letv.lepaysdk.ChinaCashierTest.text;
import static com.letv.lepaysdk.ChinaCashierTest.await;
import static com.letv.lepaysdk.ChinaCashierTest.view;
import static com.letv.letvsdk.Player.background;
import static com.letv.letvsdk.Player.floating;
import static com.letv.letvsdk.Player.idle;
import static com.letv.letvsdk.Player.open;
import static com.letv.letvsdk.Player.toasts;
import static com.letv.letvsdk.Player.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.leplay.statistics.LPAgent;
import com.letv.accountoathsdk.activity.OathAccountActivity;
import com.letv.lepaysdk.smart.LePayInfo;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.letvsdk.activity.AboutUsActivity;
import com.letv.letvsdk.activity.ActionDetailWebActivity;
import com.letv.letvsdk.activity.CouponActivity;
import com.letv.letvsdk.activity.ExitDialogActivity;
import com.letv.letvsdk.activity.GameCouponFragment;
import com.letv.letvsdk.activity.MessageActivity;
import com.letv.letvsdk.activity.MessageDetailActivity;
import com.letv.letvsdk.activity.NoticeDialogActivity;
import com.letv.letvsdk.activity.UserCenterActivity;
import com.letv.letvsdk.datamodel.ActionPageModel;
import com.letv.letvsdk.datamodel.CouponDataModel;
import com.letv.letvsdk.datamodel.CouponNotifyDataModel;
import com.letv.letvsdk.widget.FragAdapter;
import com.letv.letvsdk.widget.LeListView;
import com.letv.stubs.GameService;
import com.letv.stubs.OrderService;
import com.letv.stubs.PayService;
import com.letv.stubs.SignInService;
import com.letv.stubs.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The game SDK as a game calls it (LetvSDK: init, login, pay, exit, resume, pause) and a user
 * goes through its screens, against the stand-in game, sign-in, order and pay services.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LetvSDKTest {

	/**
	 * An appid other than Player.APPID. Under it, the first test shows that init starts no notice
	 * screen after its getNotice request, and the exit test shows that the quit dialog hides
	 * go_to_detail.
	 */
	private static final int NO_NOTICE_APP = 10000002;

	/**
	 * JUnit builds a fresh test instance for each test, so each test gets a new host activity;
	 * setup() takes it through create, start and resume before any SDK call uses it.
	 */
	private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Set by init to the instance LetvSDK.init returned, and used by the login, pay, logout, exit,
	 * pause and resume calls.
	 */
	private LetvSDK sdk;
	/** What the game's callbacks received. */
	private final List<String> calls = new ArrayList<String>();

	/**
	 * Runs once for the class, so these three registrations last across all tests; only
	 * GameService is registered again in setUp.
	 */
	@BeforeClass
	public static void server() {
		StubServer.start();
		SignInService.register();
		OrderService.register();
		PayService.register();
	}

	/**
	 * The request counts that tests compare against fixed numbers, such as getNotice reaching 1,
	 * are read from GameService. LPAgent.clear lets the event checks, including the last-event
	 * ones, see only this test's events. Player.forget drops intents that an earlier test started
	 * and never opened.
	 */
	@Before
	public void setUp() {
		GameService.register();
		LPAgent.clear();
		Player.forget();
	}

	/**
	 * The meta-data must be in place before LetvSDK.init reads the appid. Clearing the shared
	 * instance first means each init, even a repeated one within one test, begins with no
	 * instance. The callback records "init <result>", for example "init success".
	 */
	private void init(int appid) {
		Player.hostApp(game, appid);
		LetvSDK.setInstance(null);
		sdk = LetvSDK.init(game, (result, message) -> calls.add("init " + result));
	}

	/**
	 * Records "login <letv_uid>" from the user map, or "login quit". Both login() and the test
	 * that logs in from the init callback use it, so both produce the same entries in calls.
	 */
	private final LetvSDK.LoginCallback loginCallback = new LetvSDK.LoginCallback() {
		@Override
		public void onLoginResult(HashMap<String, Object> user) {
			calls.add("login " + user.get("letv_uid"));
		}

		@Override
		public void onLoginQuit() {
			calls.add("login quit");
		}
	};

	/**
	 * Passing true asks for an account change; the greeting test passes it before
	 * Player.switchAccount.
	 */
	private void login(boolean changeAccount) {
		sdk.login(game, loginCallback, changeAccount);
	}

	/** Init, and the first login as 乐乐 (stubs' data: one first-login coupon, one recharge coupon). */
	private void lele() throws Exception {
		init(Player.APPID);
		login(false);
		Player.signIn("13800000001", "lele2016");
		// Login finishes asynchronously, so this waits for one floating icon and exactly one
		// newMessage request. The settle that follows lets the remaining answers, such as the
		// coupon grants, arrive before the caller checks toasts.
		await(() -> floating().size() == 1 && requests("newMessage") == 1);
		Player.settle();
	}

	/**
	 * Counts recorded game-service requests that start with the endpoint followed by a space. The
	 * space keeps a longer endpoint name sharing the same prefix out of the count: three
	 * "getNotice …" entries give 3.
	 */
	private int requests(String endpoint) {
		int n = 0;
		for (String r : GameService.requests()) {
			n += r.startsWith(endpoint + " ") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void initReportsSuccessAndShowsTheEnterNoticeUntilHidden() throws Exception {
		init(NO_NOTICE_APP);
		await(() -> requests("getNotice") == 1);
		Player.settle();
		// started() lists screens that were started and not yet opened, so "[]" means init under
		// this appid started no notice.
		assertEquals("[]", Player.started().toString());

		init(Player.APPID);
		// The first init and this one each added "init success".
		assertEquals(Arrays.asList("init success", "init success"), calls);
		assertEquals("letv_gamecenter", sdk.getChannelNo());
		assertTrue(LPAgent.events().contains("sdk_start {sdk_appid=10000001, sdk_user=, sdk_version=122}"));
		ActivityController<NoticeDialogActivity> controller = open(NoticeDialogActivity.class);
		NoticeDialogActivity notice = controller.get();
		assertEquals("夏日狂欢节", text(notice, "banner_title_textview"));
		assertEquals("立即参与 >>", text(notice, "detail_button"));
		// The banner image arrives later than the text, so the test waits until the ImageView
		// holds a bitmap.
		await(() -> ((ImageView) view(notice, "banner_imageview")).getDrawable() instanceof BitmapDrawable);
		view(notice, "detail_button").performClick();
		// Player.next also removes this intent from the pending list, which keeps it out of the
		// final started() check.
		Intent web = Player.next(ActionDetailWebActivity.class);
		assertEquals("http://promo.shop.example/summer", web.getStringExtra("url"));

		((CheckBox) view(notice, "tips_show_checkbox")).setChecked(true);
		// With tips_show_checkbox checked, the next init still makes the third getNotice request,
		// yet no notice screen is started.
		view(notice, "close_button").performClick();
		controller.pause().stop();
		init(Player.APPID);
		await(() -> requests("getNotice") == 3);
		Player.settle();
		assertEquals("[]", Player.started().toString());
	}

	@Test
	public void withoutNetworkLoginAndPayOnlyToastAndNoNoticeShows() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, login and pay each show the no-network toast (two in all), start
		// no screen and call neither callback, so calls holds only the init entry.
		shadowOf(cm).setActiveNetworkInfo(null);
		init(Player.APPID);
		// The notice request is still made, but no screen follows it.
		await(() -> requests("getNotice") == 1);
		Player.settle();
		login(false);
		sdk.pay(game, trade("60000001", "G-0"), (status, message) -> calls.add("pay " + status));
		assertEquals("[网络不可用，请检查网络设置, 网络不可用，请检查网络设置]", toasts().toString());
		assertEquals("[]", Player.started().toString());
		assertEquals("[init success]", calls.toString());
	}

	@Test
	public void loginGreetsOnceAndToastsTheGrantedCoupons() throws Exception {
		lele();
		assertEquals("[init success, login 60000001]", calls.toString());
		// The greeting toast comes first, then the coupon grant, whose two lines toasts() joins
		// with " / ".
		assertEquals("[欢迎回来，乐乐, 登录成功，送您优惠券 / 新手礼包券]", toasts().toString());
		assertTrue(LPAgent.events().contains("sdk_login {sdk_appid=10000001, sdk_status=success, sdk_user=60000001}"));
		// the game service is called over https
		List<String> seen = StubServer.requests();
		assertTrue(seen.toString(), seen.contains("https://" + GameService.HOST + "/order/couponService/grantCouponFirstLogin"));
		assertTrue(seen.toString(), seen.contains("https://" + GameService.HOST + "/message/messageService/newMessage"));

		login(true);
		Player.switchAccount("xiaoming@example.com", "ming8888");
		// Switching account adds only the third toast, and the new uid becomes the third entry in
		// calls after init and the first login.
		await(() -> toasts().size() == 3);
		assertEquals("登录成功，送您优惠券 / 多张优惠券已放入用户中心", toasts().get(2));
		assertEquals("login 60000002", calls.get(2));
		// There is still exactly one floating icon after the second login.
		assertEquals(1, floating().size());
	}

	@Test
	public void theInitCallbackLogsInAndAfterALogoutTheNextLoginStartsAfresh() throws Exception {
		Player.hostApp(game, Player.APPID);
		LetvSDK.setInstance(null);
		// This callback calls login on the shared instance, so login starts from inside init and
		// the test never calls login itself. The callback adds nothing to calls, so only login
		// entries appear there.
		sdk = LetvSDK.init(game, (result, message) -> LetvSDK.getInstance().login(game, loginCallback, false));
		Player.signIn("13800000001", "lele2016");
		await(() -> floating().size() == 1 && toasts().size() == 2);

		sdk.logout(game);
		// Logout removes the icon and empties getAccount.
		assertTrue(floating().isEmpty());
		assertEquals("", sdk.getAccount());
		// the account screen logs the remembered account in again
		login(false);
		open(OathAccountActivity.class);
		// Opening the account screen without signing in produces a second login with the same uid
		// and repeats the greeting toast.
		await(() -> calls.size() == 2 && floating().size() == 1);
		assertEquals("[login 60000001, login 60000001]", calls.toString());
		assertEquals("欢迎回来，乐乐", toasts().get(toasts().size() - 1));
	}

	@Test
	public void floatingIconDocksDragsSnapsAndOpensTheUserCentre() throws Exception {
		lele();
		View icon = floating().get(0);
		// 360dp at xhdpi (density 2.0) gives 720 pixels.
		int width = game.getResources().getDisplayMetrics().widthPixels;
		// Three seconds without a touch docks the icon at the left edge, shown by the arrow
		// background.
		idle(3000);
		// news (stubs' coupons and messages) puts the red spot on it; docked: the arrow
		assertEquals("sdk_arrow_spots_left", background(icon));
		// A tap at x 5 with no movement undocks it and shows the circle.
		touch(icon, 5);
		assertEquals("sdk_circle_spots_left", background(icon));
		// The drag goes down at 5, through 360, and ends at 540 in the right half, so the icon
		// snaps to the right edge, x = 720.
		touch(icon, 5, width / 2, width * 3 / 4);
		assertEquals("sdk_circle_spots_right", background(icon));
		assertEquals(width, ((android.view.WindowManager.LayoutParams) icon.getRootView().getLayoutParams()).x);
		idle(2000);
		assertEquals("sdk_arrow_spots_right", background(icon));
		// A short drag from 715 to 660 undocks the icon but does not open the user centre.
		touch(icon, width - 5, width - 60);
		assertEquals("sdk_circle_spots_right", background(icon));
		assertFalse(Player.started().contains("UserCenterActivity"));

		// A plain tap on the undocked icon opens the user centre, whose intent carries the
		// nickname and account.
		touch(icon, width - 5);
		Intent centre = Player.next(UserCenterActivity.class);
		assertEquals("乐乐", centre.getStringExtra("sdk_nickname"));
		assertEquals("60000001", centre.getStringExtra("sdk_account"));
	}

	@Test
	public void pauseHidesResumeShowsAndRotationRebuildsTheIcon() throws Exception {
		init(Player.APPID);
		// Before any login there is no icon, so resume and pause add nothing.
		sdk.resume(game);
		sdk.pause(game);
		assertTrue(floating().isEmpty());
		lele();
		View root = floating().get(0).getRootView();
		sdk.pause(game);
		// Pause hides the icon's root view rather than removing it, and resume shows that same
		// view again.
		assertEquals(View.GONE, root.getVisibility());
		sdk.resume(game);
		assertEquals(View.VISIBLE, root.getVisibility());
		idle(2000);
		assertEquals("sdk_arrow_spots_left", background(floating().get(0)));

		// "+land" switches Robolectric's qualifiers to landscape. Resuming with a new activity
		// then leaves one icon, drawn undocked.
		RuntimeEnvironment.setQualifiers("+land");
		Activity rotated = Robolectric.buildActivity(Activity.class).setup().get();
		sdk.resume(rotated);
		assertEquals(1, floating().size());
		assertEquals("sdk_circle_spots_left", background(floating().get(0)));
	}

	@Test
	public void paySuccessPollsForTheRechargeCouponAtMostThreeTimes() throws Exception {
		init(Player.APPID);
		pay(trade("60000001", "G-1"), true);
		assertEquals("[init success, pay success]", calls.toString());
		// paid without a login: no icon, so pause and resume have nothing to do
		sdk.pause(game);
		sdk.resume(game);
		assertTrue(floating().isEmpty());
		assertTrue(LPAgent.events().contains("sdk_pay {sdk_appid=10000001, sdk_billno=G-1, sdk_price=18.00, sdk_status=success, sdk_user=60000001}"));
		// The recharge-coupon toast arrives; ten more seconds pass with no second query, so one
		// answer carrying a coupon stops the polling.
		await(() -> toasts().size() == 1);
		assertEquals("充值成功，送您优惠券 / 充值返利券", toasts().get(0));
		idle(10000);
		assertEquals(1, requests("grantCouponRechargeQuery"));

		// 小明 has no recharge coupon: 3 tries, 3 s apart, then no more
		pay(trade("60000002", "G-2"), true);
		// Each round runs about 1 s of looper time in settle plus 2 s of idle, so six rounds cover
		// 18 s, well past three tries 3 s apart.
		for (int i = 0; i < 6; i++) {
			Player.settle();
			idle(2000);
		}
		// One query from the first payment plus three from this one gives 4, and no new toast
		// appears.
		assertEquals(4, requests("grantCouponRechargeQuery"));
		assertEquals(1, toasts().size());

		pay(trade("60000002", "G-3"), false);
		// calls now holds init, two pay successes and then this failure, so the failure sits at
		// index 3.
		assertEquals("pay failed", calls.get(3));
		assertTrue(LPAgent.events().get(LPAgent.events().size() - 1).contains("sdk_status=failed"));
	}

	@Test
	public void exitShowsTheQuitBannerAndReportsTheChoice() throws Exception {
		LetvSDK.ExitCallback exit = new LetvSDK.ExitCallback() {
			@Override
			public void onSdkExitConfirmed() {
				calls.add("exit confirmed");
			}

			@Override
			public void onSdkExitCanceled() {
				calls.add("exit canceled");
			}
		};
		init(NO_NOTICE_APP);
		sdk.exit(game, exit);
		ExitDialogActivity dialog = open(ExitDialogActivity.class).get();
		// Under NO_NOTICE_APP the dialog hides go_to_detail, and continue_game closes the dialog
		// and reports the exit as canceled.
		await(() -> view(dialog, "go_to_detail").getVisibility() == View.GONE);
		view(dialog, "continue_game").performClick();
		assertTrue(dialog.isFinishing());

		init(Player.APPID);
		sdk.exit(game, exit);
		ExitDialogActivity quit = open(ExitDialogActivity.class).get();
		await(() -> ((ImageView) view(quit, "banner_imageview")).getDrawable() instanceof BitmapDrawable);
		assertEquals("了解更多 >>", text(quit, "go_to_detail"));
		// Tapping the banner opens the web screen with the banner's title; close_button then
		// confirms the exit.
		view(quit, "banner_imageview").performClick();
		assertEquals("明日登录送金币", Player.next(ActionDetailWebActivity.class).getStringExtra("title"));
		view(quit, "close_button").performClick();
		assertEquals("[init success, exit canceled, init success, exit confirmed]", calls.toString());
		// After the confirmed exit the shared instance is gone and the last event is sdk_end.
		assertNull(LetvSDK.getInstance());
		assertEquals("sdk_end {sdk_appid=10000001, sdk_user=}", LPAgent.events().get(LPAgent.events().size() - 1));
	}

	/** After 乐乐's login: the icon docks, a tap undocks it, a tap opens the user centre. */
	private UserCenterActivity userCentre() throws Exception {
		lele();
		// Three seconds dock the icon; the first touch undocks it and the second opens the user
		// centre, as in the floating-icon test.
		idle(3000);
		touch(floating().get(0), 5);
		touch(floating().get(0), 5);
		UserCenterActivity centre = open(UserCenterActivity.class).get();
		// The message spot is set from an answer that arrives later, so the test waits for it
		// before returning.
		await(() -> view(centre, "message_red_spots").getVisibility() == View.VISIBLE);
		return centre;
	}

	@Test
	public void couponsShowBothTabsWithLoadMoreAndRefresh() throws Exception {
		UserCenterActivity centre = userCentre();
		assertEquals("乐乐", text(centre, "user_name"));
		assertEquals(View.VISIBLE, view(centre, "coupon_red_spots").getVisibility());
		view(centre, "coupon_layout").performClick();
		// Opening the coupons clears their red spot.
		assertEquals(View.GONE, view(centre, "coupon_red_spots").getVisibility());
		ActivityController<CouponActivity> screen = open(CouponActivity.class);
		CouponActivity coupons = screen.get();
		ViewPager pager = (ViewPager) view(coupons, "gb_pager");
		FragAdapter tabs = (FragAdapter) pager.getAdapter();
		assertEquals("可使用 已失效", tabs.getPageTitle(0) + " " + tabs.getPageTitle(1));
		// list() returns null until a tab's fragment has a view, so the test waits for tab 1
		// first. The first load fills 20 usable rows and 3 expired ones.
		await(() -> list(tabs, 1) != null && rows(list(tabs, 0)).size() == 20 && rows(list(tabs, 1)).size() == 3);
		LeListView usable = list(tabs, 0);
		LeListView expired = list(tabs, 1);
		assertEquals("5元 无门槛 新手礼包券 全部游戏可用 有效期至2099-12-31", rows(usable).get(0));
		assertEquals("1元 满6元可用 每日签到券 全部游戏可用 有效期至2099-12-31", rows(usable).get(1));

		// scrolling to the end loads page 2
		usable.setSelection(20);
		await(() -> rows(usable).size() == 22);
		assertEquals("8.5折 无门槛 示例游戏八五折券 限示例游戏使用 有效期至2099-06-30", rows(usable).get(21));
		// currentPage counts the pages loaded, and here it reaches 2 after the second load.
		assertEquals(2, usable.currentPage);

		View used = row(expired, 0);
		assertEquals("12.5元 满30元可用 首充满减券 全部游戏可用 有效期至2099-12-31", rows(expired).get(0));
		// Expired rows use the unusable background; their tags tell used, out-of-time and invalid
		// coupons apart, and their names are drawn in grey.
		assertEquals("sdk_coupon_unusable_bg", background(used.findViewById(ResourceUtil.getIdResource(coupons, "coupon_bg"))));
		assertEquals("sdk_coupon_used_img", background(used.findViewById(ResourceUtil.getIdResource(coupons, "unusable_tag"))));
		assertEquals("sdk_coupon_out_time_img", background(row(expired, 1).findViewById(ResourceUtil.getIdResource(coupons, "unusable_tag"))));
		assertEquals("sdk_coupon_invalid_img", background(row(expired, 2).findViewById(ResourceUtil.getIdResource(coupons, "unusable_tag"))));
		assertEquals(0xffc6c6c6, ((TextView) used.findViewById(ResourceUtil.getIdResource(coupons, "lepay_coupon_name"))).getCurrentTextColor());

		// the game went to the background and back, then pulled down from the top: page 1 again
		screen.pause().resume();
		pull(usable);
		// The pull reloads page 1: 20 rows again, with currentPage back at 1.
		await(() -> rows(usable).size() == 20 && usable.currentPage == 1);

		// the other tab chosen from code turns the pager
		((GameCouponFragment) coupons.getSupportFragmentManager().findFragmentById(ResourceUtil.getIdResource(coupons, "frame_container"))).switchToFrag(1, null);
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void couponsPulledBeforeAPauseLoadMoreOnReturnAndARecreatedScreenAsksByTab() throws Exception {
		view(userCentre(), "coupon_layout").performClick();
		ActivityController<CouponActivity> screen = open(CouponActivity.class);
		FragAdapter tabs = (FragAdapter) ((ViewPager) view(screen.get(), "gb_pager")).getAdapter();
		// Wait until the first page of usable coupons has loaded.
		await(() -> list(tabs, 0) != null && rows(list(tabs, 0)).size() == 20);
		// pulled down, and the game goes to the background before the answer, then comes back
		pull(list(tabs, 0));
		screen.pause();
		Player.settle();
		screen.resume();
		list(tabs, 0).setSelection(20);
		// A refresh left pending across the pause still lets loading more reach 22 rows.
		await(() -> rows(list(tabs, 0)).size() == 22);

		// the system recreates the screen (a configuration change)
		screen.recreate();
		Player.settle();
		for (String r : GameService.requests()) {
			// No couponQueryOutSide request recorded in this test, before or after the recreation,
			// contains status=0.
			assertFalse(r, r.startsWith("couponQueryOutSide ") && r.contains("status=0"));
		}
	}

	/** A finger pulls the list down from its top. */
	private static void pull(LeListView list) {
		// Select row 0 and idle so that the list is at its top before the gesture.
		list.setSelection(0);
		idle(100);
		long t = SystemClock.uptimeMillis();
		// y takes the values 20, 70 … 420: down at 20, seven moves from 70 to 370, and up at 420.
		// That is a 400 px drag with steps 50 ms apart.
		for (int y = 20; y <= 420; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, y == 20 ? MotionEvent.ACTION_DOWN : y < 420 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 50, y, 0));
		}
	}

	@Test
	public void theCouponAndPageModelsSerializeWithTheirEntries() throws Exception {
		CouponDataModel coupons = new CouponDataModel();
		// The entries are inner-class instances created through their model, so each one holds a
		// reference back to that model and is written along with it.
		coupons.setCouponlist(new ArrayList<CouponDataModel.CouponData>(Arrays.asList(coupons.new CouponData())));
		coupons.getCouponlist().get(0).setCouponName("新手礼包券");
		CouponNotifyDataModel granted = new CouponNotifyDataModel();
		granted.setCouponlist(new ArrayList<CouponNotifyDataModel.CouponName>(Arrays.asList(granted.new CouponName())));
		ActionPageModel page = new ActionPageModel();
		page.imgurl = page.new Icon();
		page.actionurl = page.new Action();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(coupons);
		out.writeObject(granted);
		out.writeObject(page);
		out.close();
		CouponDataModel back = (CouponDataModel) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("新手礼包券", back.getCouponlist().get(0).getCouponName());
	}

	private static LeListView list(FragAdapter tabs, int tab) {
		// The fragment's view stays null until it is created, in which case this returns null
		// rather than throwing.
		View page = tabs.getItem(tab).getView();
		return page == null ? null : (LeListView) page.findViewById(ResourceUtil.getIdResource(page.getContext(), "coupon_list"));
	}

	private static View row(LeListView list, int i) {
		// The list wraps its adapter in a HeaderViewListAdapter. Building the row with a null
		// convertView gives a fresh view from the current data, independent of what is on screen.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
	}

	/** The rows a list shows, each the texts of its visible TextViews. */
	private static List<String> rows(LeListView list) {
		List<String> rows = new ArrayList<String>();
		// A list without an adapter yields no rows.
		ListAdapter adapter = list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			List<String> texts = new ArrayList<String>();
			texts(row(list, i), texts);
			// Amounts and their units sit in separate TextViews, so the join would give "5 元" or
			// "8.5 折". The regex closes the gap to "5元" or "8.5折".
			rows.add(String.join(" ", texts).replaceAll("(\\d) ([元折])", "$1$2"));
		}
		return rows;
	}

	private static void texts(View view, List<String> texts) {
		// This walks the view tree depth first, keeping visible TextViews in layout order;
		// visibility is checked only on the TextViews themselves.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	@Test
	public void messagesOpenTheirDetailAndCloseClosesEveryScreen() throws Exception {
		UserCenterActivity centre = userCentre();
		view(centre, "message_layout").performClick();
		// Opening the messages clears their red spot.
		assertEquals(View.GONE, view(centre, "message_red_spots").getVisibility());
		MessageActivity messages = open(MessageActivity.class).get();
		LeListView list = (LeListView) view(messages, "coupon_list");
		await(() -> rows(list).size() == 3);
		assertEquals(Arrays.asList("您的充值已到账 16/05/03", "五一活动开启 16/05/01", "版本更新公告 16/04/20"), rows(list));

		// The row here is built fresh rather than attached to the list, so the click can only
		// reach a listener the adapter set on the row view itself.
		row(list, 1).performClick();
		MessageDetailActivity detail = open(MessageDetailActivity.class).get();
		// The detail fills in once its answer arrives, which makes btn_go visible.
		await(() -> view(detail, "btn_go").getVisibility() == View.VISIBLE);
		assertEquals("五一活动开启", text(detail, "banner_title_textview"));
		assertEquals("5月1日至5月3日，充值满50元送10元优惠券。", text(detail, "banner_content_textview"));
		assertEquals("去看看", text(detail, "btn_go"));
		await(() -> ((ImageView) view(detail, "banner_imageview")).getDrawable() instanceof BitmapDrawable);
		view(detail, "btn_go").performClick();
		ActionDetailWebActivity page = open(ActionDetailWebActivity.class).get();
		assertEquals("五一活动开启", text(page, "titleText"));
		// The web screen shows the message's title and loads its action URL.
		assertEquals("http://promo.shop.example/may-day", shadowOf((WebView) view(page, "other_accoint_webview")).getLastLoadedUrl());

		view(detail, "close_btn").performClick();
		idle(100);
		// One close on the detail finishes the detail, the message list and the user centre.
		assertTrue(detail.isFinishing() && messages.isFinishing() && centre.isFinishing());
	}

	@Test
	public void aboutShowsTheVersionAndItsCloseClosesTheUserCentre() throws Exception {
		UserCenterActivity centre = userCentre();
		view(centre, "aboutus_layout").performClick();
		AboutUsActivity about = open(AboutUsActivity.class).get();
		assertEquals("1.2.2版", text(about, "letvsdk_version"));
		// return_btn closes only the about screen, while close_btn below also finishes the user
		// centre.
		view(about, "return_btn").performClick();
		assertFalse(centre.isFinishing());
		view(centre, "aboutus_layout").performClick();
		AboutUsActivity again = open(AboutUsActivity.class).get();
		view(again, "close_btn").performClick();
		idle(100);
		assertTrue(centre.isFinishing());
	}

	static LePayInfo trade(String user, String order) {
		// Every trade costs 18.00, matching sdk_price in the pay event. The token and product id
		// come from the user and order, so user 60000001 and order G-1 give "at-60000001" and
		// "p-G-1".
		LePayInfo trade = new LePayInfo();
		trade.setLetv_user_id(user);
		trade.setLetv_user_access_token("at-" + user);
		trade.setCooperator_order_no(order);
		trade.setPrice("18.00");
		trade.setProduct_id("p-" + order);
		trade.setProduct_name("金币礼包");
		return trade;
	}

	/** Pays the trade from the game, with Alipay at the cashier (paid or not), to the game's callback. */
	private void pay(LePayInfo trade, boolean paid) throws Exception {
		// Counting calls first lets the wait end on this payment's callback, not on an earlier
		// entry.
		int before = calls.size();
		sdk.pay(game, trade, (status, message) -> calls.add("pay " + status));
		Player.payWithAlipay(paid);
		await(() -> calls.size() > before);
	}
}

package com.letv.lepaysdk.cnside;

import static com.letv.lepaysdk.ChinaCashierTest.await;
import static com.letv.lepaysdk.ChinaCashierTest.view;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.letv.lepaysdk.ChinaCashierTest.Callback;
import com.letv.lepaysdk.LePayApi;
import com.letv.lepaysdk.LePayConfig;
import com.letv.lepaysdk.activity.CashierAcitivity;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.stubs.PayService;
import com.letv.stubs.StubServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the tests of the jobs reached from the China cashier share: paying from LePayApi as an app
 * does, the screens each step starts, the answers they hand back, and a browser for the WebViews.
 */
abstract class CashierJobs {

	/**
	 * A plain Activity stands in for the app that calls LePayApi; the cashier is started from it.
	 */
	final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
	final Callback callback = new Callback();

	@BeforeClass
	public static void server() {
		StubServer.start();
		PayService.register();
	}

	@After
	public void payNoMore() {
		// Resets PayTask's paid flag so a payment made in one test does not carry into the next.
		PayTask.setPaid(false);
	}


	/** Pays from the game and opens the cashier once it shows the order. */
	CashierAcitivity pay(String params, boolean showPaySuccess, final String orderView) throws Exception {
		LePayConfig config = new LePayConfig();
		config.hasShowPaySuccess = showPaySuccess;
		LePayApi.initConfig(game, config);
		LePayApi.doPay(game, params, callback);
		final CashierAcitivity cashier = open(CashierAcitivity.class, started(game));
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view(cashier, orderView) != null;
			}
		});
		return cashier;
	}

	/** The intent of the screen this one started last (for a result). */
	static Intent started(final Activity from) throws Exception {
		return await(new Callable<Intent>() {
			@Override
			public Intent call() {
				// Null until a screen has been started, so await keeps waiting; only then is the
				// intent taken off the queue.
				return shadowOf(from).peekNextStartedActivity() == null ? null : shadowOf(from).getNextStartedActivity();
			}
		});
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Hands what a finished screen answered back to the screen that started it. */
	static void answer(Activity to, Activity from) {
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/**
	 * Picks the China cashier's row with this title (unfolding "other pay types" for a row folded
	 * under it) and presses its pay button.
	 */
	static void choose(Activity cashier, String title) {
		ViewGroup list = (ViewGroup) view(cashier, "lepay_cashier_paytype_list");
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView rowTitle = (TextView) row.findViewById(ResourceUtil.getIdResource(cashier, "lepay_paychannel_item_title"));
			// Only rows tagged with an Integer are pay types; rows tagged with a Boolean are the
			// "other pay types" toggle.
			if (row.getTag() instanceof Integer && title.equals(rowTitle.getText().toString())) {
				// A folded row stays hidden until a Boolean-tagged toggle is clicked; the loop
				// stops once the row is visible.
				for (int j = 0; row.getVisibility() != View.VISIBLE; j++) {
					if (list.getChildAt(j).getTag() instanceof Boolean) {
						list.getChildAt(j).performClick();
					}
				}
				row.findViewById(ResourceUtil.getIdResource(cashier, "lepay_cashier_paytype_layout")).performClick();
			}
		}
		// Pressed whether or not a row matched the title.
		view(cashier, "lepay_pay_ok").performClick();
	}





	/**
	 * Does a WebView's part under Robolectric with the stand-in's pages: loads the page the
	 * screen told it to load, tells the screen's WebViewClient each load (the page, what it loads,
	 * each redirect) and returns the page.
	 */
	static String browse(WebView web) throws Exception {
		WebViewClient client = shadowOf(web).getWebViewClient();
		String url = shadowOf(web).getLastLoadedUrl();
		client.onPageStarted(web, url, null);
		client.onLoadResource(web, url);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed here, so each goes through navigate() and the screen's
		// shouldOverrideUrlLoading sees it, as a WebView would.
		connection.setInstanceFollowRedirects(false);
		// Any 3xx answer counts as a redirect, e.g. 302 / 100 == 3.
		if (connection.getResponseCode() / 100 == 3) {
			navigate(web, connection.getHeaderField("Location"));
			return browse(web);
		}
		String html = StubServer.read(connection.getInputStream());
		// Every src="..." in the page is reported as a resource load, in page order, before
		// onPageFinished.
		Matcher src = Pattern.compile("src=\"([^\"]+)\"").matcher(html);
		while (src.find()) {
			client.onLoadResource(web, src.group(1));
		}
		client.onPageFinished(web, url);
		return html;
	}

	/** The page goes to this address (the user follows a link or submits a form). */
	static void navigate(WebView web, String url) {
		if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) {
			web.loadUrl(url);
		}
	}

	/** The address the user reaches by submitting the page's (GET) form with its hidden fields. */
	static String submit(String html, String moreFields) {
		Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(html);
		action.find();
		StringBuilder url = new StringBuilder(action.group(1)).append('?');
		// Only hidden fields written as type, name, value in that order match. Values go in as
		// written in the HTML, not URL-encoded, and the trailing '&' joins moreFields.
		Matcher hidden = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(html);
		while (hidden.find()) {
			url.append(hidden.group(1)).append('=').append(hidden.group(2)).append('&');
		}
		return url.append(moreFields).toString();
	}

	/** The address of the page's link with this text. */
	static String link(String html, String text) {
		// The text becomes part of the regex, so '.' or '(' in it act as regex syntax. With no
		// such link, group(1) throws IllegalStateException.
		Matcher a = Pattern.compile("<a href=\"([^\"]+)\">" + text + "</a>").matcher(html);
		a.find();
		return a.group(1);
	}
}

package com.letv.lepaysdk.hw;

import static com.letv.lepaysdk.ChinaCashierTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.letv.lepaysdk.ChinaCashierTest.Callback;
import com.letv.lepaysdk.ELePayCountry;
import com.letv.lepaysdk.LePayApi;
import com.letv.lepaysdk.LePayConfig;
import com.letv.lepaysdk.activity.HKCashierAcitivity;
import com.letv.lepaysdk.utils.ResourceUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What the overseas cashier tests share: paying as an app does, reading and driving the screens, the web pages. */
final class Hw {

	/**
	 * Only static helpers live here.
	 */
	private Hw() {
	}

	/** Pays the order of this token from the game as an app does, and opens the cashier LePay starts. */
	static HKCashierAcitivity payHW(Activity game, ELePayCountry country, String token, Callback callback) throws Exception {
		// initConfig must come before doPayHW, because the payment reads the country set here.
		LePayApi.initConfig(game, config(country));
		LePayApi.doPayHW(game, token, callback);
		// The cashier is built from the intent the game started, so it sees exactly the extras
		// LePay put there.
		return showing(Robolectric.buildActivity(HKCashierAcitivity.class, started(game)).setup().get());
	}

	static LePayConfig config(ELePayCountry country) {
		// Only the country is set; every other field keeps its default.
		LePayConfig config = new LePayConfig();
		config.eLePayCountry = country;
		return config;
	}

	/** The cashier once its fragment shows the order. */
	static HKCashierAcitivity showing(final HKCashierAcitivity cashier) throws Exception {
		// The fragment fills the order id later, so the wait also covers the view not existing
		// yet.
		await(() -> view(cashier, "tv_order_id") != null && text(cashier, "tv_order_id").length() > 0);
		return cashier;
	}

	/** The next activity this one started (for a result), once it is there. */
	static Intent started(final Activity from) throws Exception {
		// Peek while waiting so nothing is consumed; the get afterwards removes the intent, so the
		// next call sees the next start.
		await(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
		return shadowOf(from).getNextStartedActivityForResult().intent;
	}

	static View view(Activity a, String id) {
		return a.findViewById(ResourceUtil.getIdResource(a, id));
	}

	static View view(View v, String id) {
		return v.findViewById(ResourceUtil.getIdResource(v.getContext(), id));
	}

	static String text(Activity a, String id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	static String text(View v, String id) {
		return ((TextView) view(v, id)).getText().toString();
	}

	static String text(Dialog d, String id) {
		return text(d.getWindow().getDecorView(), id);
	}

	/** The pay rows of the cashier (HK/US: ll_types, India: ll_in_types). */
	static ViewGroup rows(Activity cashier) {
		View hk = view(cashier, "ll_types");
		// The HK/US layout has ll_types; if it is absent this falls back to India's ll_in_types.
		return (ViewGroup) (hk != null ? hk : view(cashier, "ll_in_types"));
	}

	/** Taps the pay row with this name. */
	static View choose(Activity cashier, String name) {
		ViewGroup rows = rows(cashier);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			TextView quickPay = (TextView) view(row, "tv_quickpay");
			// && binds tighter than ||, so the quick-pay text is only read when that view exists.
			if (name.equals(text(row, "tv_cardname")) || quickPay != null && name.equals(quickPay.getText().toString())) {
				// India rows expand when their header container is tapped, while HK/US rows take
				// the tap on the row itself.
				View header = view(row, "ll_in_item_container");
				(header != null ? header : row).performClick();
				return row;
			}
		}
		// A row name that matches nothing fails the test here rather than later with a null.
		throw new AssertionError("no row " + name);
	}

	static void payButton(Activity cashier) {
		view(cashier, "btn_continue").performClick();
	}

	/** Waits for the dialog showing this view, e.g. the status dialog's lepay_tv_ok. */
	static Dialog dialog(final Activity a, final String id) throws Exception {
		return await(() -> {
			// Only the latest dialog is checked, so a dialog hidden behind it is never returned.
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(ResourceUtil.getIdResource(a, id)) != null ? d : null;
		});
	}

	/** Waits for the status dialog, returns its title (and message, if shown), and presses its button. */
	static String closeStatus(Activity cashier) throws Exception {
		Dialog d = dialog(cashier, "lepay_tv_ok");
		// Gives "title / message", for example "Payment successful / Amount paid: HKD 88.00", or
		// just the title when no message is shown.
		String message = view(d.getWindow().getDecorView(), "lepay_tv_stateDes").getVisibility() == View.VISIBLE ? text(d, "lepay_tv_stateDes") : "";
		String shown = text(d, "lepay_tv_state") + (message.isEmpty() ? "" : " / " + message);
		view(d.getWindow().getDecorView(), "lepay_tv_ok").performClick();
		return shown;
	}

	/**
	 * A web pay screen (AbroadPayActivity, LepayCyberPayWebActivity) reaching the page where the
	 * payment ends: under Robolectric a WebView loads nothing, so its client is told the page
	 * starts and loads. Then the cashier receives what the screen returned; returns the screen.
	 */
	static Activity webEnds(Activity cashier, Intent toWeb, Class<? extends Activity> web, String resultUrl) throws Exception {
		Activity page = Robolectric.buildActivity(web, toWeb).setup().get();
		WebView webView = (WebView) await(() -> view(page, "lepay_webview"));
		// onPageStarted comes before onLoadResource, and both get the same final URL, as a real
		// load would deliver them.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, resultUrl, null);
		shadowOf(webView).getWebViewClient().onLoadResource(webView, resultUrl);
		// The cashier receives whatever result the page set, even no result at all.
		shadowOf(cashier).receiveResult(toWeb, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		return page;
	}

	/**
	 * The URL the user's browsing ends on, starting from a page (GET, or POST of the form the
	 * SDK posts): each page's form is submitted with its hidden fields and the fields the user
	 * typed, until the server redirects.
	 */
	static String browse(String url, String postData, String typed) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so the Location of the first 3xx reply is where the browsing
		// ends.
		c.setInstanceFollowRedirects(false);
		if (postData != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The body must be written before getResponseCode, which sends the request.
			c.getOutputStream().write(postData.getBytes("UTF-8"));
		}
		// Any 3xx code ends the browsing, since 302 / 100 == 3.
		if (c.getResponseCode() / 100 == 3) {
			return c.getHeaderField("Location");
		}
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// read returns -1 at the end of the stream, which stops this loop.
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		String html = out.toString("UTF-8");
		// Only the first form on the page is submitted.
		Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(html);
		if (!action.find()) {
			throw new AssertionError("no form on " + url + ": " + html);
		}
		// The typed fields are used as given and not encoded again; only the hidden values are
		// encoded.
		StringBuilder form = new StringBuilder(typed == null ? "" : typed);
		Matcher hidden = Pattern.compile("type=\"hidden\" name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(html);
		while (hidden.find()) {
			form.append(form.length() > 0 ? "&" : "").append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2), "UTF-8"));
		}
		// Each page leads either to a redirect or to another form; a page with neither fails at
		// 450.
		return browse(action.group(1), form.toString(), null);
	}
}

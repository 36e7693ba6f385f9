/*
 * Shows a web page in an embedded WebView under a title bar, with close, back, forward and refresh
 * controls. The caller passes "title" and "url" as intent extras, and onCreate reads them before
 * setupActionDetailView wires the views and loads the URL. A loading dialog is shown as loading
 * starts and is dismissed when progress reaches 100 or the activity pauses. The back and forward
 * buttons are re-enabled from the WebView's history on each page start and each history update.
 */
package com.letv.letvsdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.accountoathsdk.widget.LeLoadingDialog;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.letvsdk.utils.StringUtil;

@SuppressLint("SetJavaScriptEnabled")
public class ActionDetailWebActivity extends Activity {

	private WebView mActionWebView;
	private String url;
	private String title;
	/**
	 * Created in setupActionDetailView. onPause checks it for null because pausing can come before
	 * it exists.
	 */
	private LeLoadingDialog mLoadingDialog;
	private View mClose, mBack, mForward, mRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutResource(this, "oath_letv_other_account"));
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		url = intent.getStringExtra("url");
		setupActionDetailView();
	}

	/**
	 * Dismisses the loading dialog so it does not stay attached while the activity is hidden.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void setupActionDetailView() {
		final LinearLayout mToolBar = (LinearLayout) findViewById(ResourceUtil.getIdResource(ActionDetailWebActivity.this, "btnBar"));
		mToolBar.setVisibility(View.VISIBLE);
		mLoadingDialog = new LeLoadingDialog(ActionDetailWebActivity.this, 0, Gravity.TOP);
		this.mActionWebView = (WebView) findViewById(ResourceUtil.getIdResource(ActionDetailWebActivity.this, "other_accoint_webview"));
		final TextView titletext = (TextView) findViewById(ResourceUtil.getIdResource(ActionDetailWebActivity.this, "titleText"));
		titletext.setText(title);

		this.mActionWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Progress 100 means the page has finished loading, and only then is the dialog
				// dismissed.
				if (newProgress == 100) {
					if (mLoadingDialog.isShowing()) {
						mLoadingDialog.dismiss();
					}
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The title bar starts with the "title" extra and is then replaced by each loaded
				// page's own title.
				titletext.setText(view.getTitle());
			}
		});

		this.mActionWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Keep navigation inside this WebView
				if (StringUtil.isNotNull(url)) {
					view.loadUrl(url);
					return true;
				}
				// Returning false for a rejected URL leaves the WebView to handle it in its
				// default way.
				return false;
			}

			// Runs on each history change, including back and forward moves, so the buttons track
			// whether there is anywhere to go.
			@Override
			public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
				mBack.setEnabled(mActionWebView.canGoBack());
				mForward.setEnabled(mActionWebView.canGoForward());
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mBack.setEnabled(mActionWebView.canGoBack());
				mForward.setEnabled(mActionWebView.canGoForward());
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			// On any SSL certificate error the load is cancelled rather than continued.
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				handler.cancel();
			}
		});
		this.mActionWebView.getSettings().setJavaScriptEnabled(true);
		// Every request from this WebView sends the user agent "letv.client" instead of the
		// default one.
		this.mActionWebView.getSettings().setUserAgentString("letv.client");
		this.mActionWebView.getSettings().setBuiltInZoomControls(true);
		this.mActionWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		this.mActionWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// The dialog is shown only while the activity is alive, because showing a dialog on a
		// finishing or destroyed activity's window fails.
		if (!isDestroyed() && !isFinishing()) {
			this.mLoadingDialog.show();
		}

		// When StringUtil.isNotNull rejects the URL nothing is loaded, progress never reaches 100,
		// and the dialog stays up until the activity pauses.
		if (StringUtil.isNotNull(url)) {
			this.mActionWebView.loadUrl(url);
		}

		// Find tool buttons
		this.mClose = findViewById(ResourceUtil.getIdResource(ActionDetailWebActivity.this, "backIcon"));
		this.mBack = findViewById(ResourceUtil.getIdResource(ActionDetailWebActivity.this, "back"));
		this.mForward = findViewById(ResourceUtil.getIdResource(ActionDetailWebActivity.this, "forward"));
		this.mRefresh = findViewById(ResourceUtil.getIdResource(ActionDetailWebActivity.this, "refresh"));

		// Navigation buttons start disabled until there is history.
		this.mBack.setEnabled(false);
		this.mForward.setEnabled(false);

		// mClose button monitor:
		this.mClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Close finishes the activity at once instead of walking back through the WebView
				// history.
				finish();
			}
		});

		// mBack button monitor:
		this.mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The canGoBack and canGoForward checks make taps with no history in that
				// direction do nothing.
				if (mActionWebView.canGoBack()) {
					mActionWebView.goBack();
				}
			}
		});

		// mForward button monitor:
		this.mForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mActionWebView.canGoForward()) {
					mActionWebView.goForward();
				}
			}
		});

		// mRefresh button monitor:
		this.mRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mActionWebView.reload();
			}
		});
	}
}

/*
 * Shows a payment page in a WebView: the page is opened with a POST of the intent's URL and form
 * data, and each navigation that starts is checked for a trade_result marker that ends the
 * activity with a card-pay success or fail code. onCreate inflates the layout, then initView wires
 * the action bar, configures the WebView through setListeners before any load, picks the title and
 * issues the POST.
 */
package com.letv.lepaysdk.activity;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.letv.lepaysdk.Constants;
import com.letv.lepaysdk.LePayConfig;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.view.LePayActionBar;

import org.apache.http.util.EncodingUtils;

public class LepayCyberPayWebActivity extends BaseActivity {

    private WebView mWebView;
    /**
     * Intent extra keys the launcher must set; unless both values are present nothing is loaded.
     */
    public static final String TAG_CYBER_PAY_URL = "TAG_CYBER_PAY_URL";
    public static final String TAG_CYBER_PAY_POSTDATA = "TAG_CYBER_PAY_POSTDATA";
    private String url = null;
    private LePayActionBar mActionBar;
    private LePayConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView();
        initView();
    }

    void initContentView() {
        setContentView(ResourceUtil.getLayoutResource(this, "leypay_cyber_pay_web_activity"));
    }

    private void initView() {

        // The left action-bar button acts like the system back key, closing the page without
        // setting a result here.
        mActionBar = (LePayActionBar) findViewById(ResourceUtil.getIdResource(this, "lepay_actionbar"));
        mActionBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        // Only the first entry of this string array is used, as the fallback title, so the array
        // must hold at least one item.
        final String[] wordZH = getResources().getStringArray(ResourceUtil.getArrayIdResouce(this, "boardCashier_dialog"));

        mActionBar.setRightButtonVisable(View.GONE);
        mWebView = (WebView) findViewById(ResourceUtil.getIdResource(this, "lepay_webview"));
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Settings and the client are installed before postUrl below, so the first navigation
        // already reaches onPageStarted.
        setListeners();
        url = getIntent().getStringExtra(TAG_CYBER_PAY_URL);
        config = (LePayConfig) getIntent().getSerializableExtra("lepay_config");
        // Title priority: a non-empty config title, else wordZH[0]; a non-empty "title" extra
        // applied later overrides either.
        if (config != null && !TextUtils.isEmpty(config.lepaymentCenterTitle)) {
            mActionBar.setTitle(config.lepaymentCenterTitle);
        } else {
            mActionBar.setTitle(wordZH[0]);
        }
        String postData = getIntent().getStringExtra(TAG_CYBER_PAY_POSTDATA);
        // Both extras are required; if either is missing only an error is logged, the WebView
        // stays empty and the activity remains open.
        if (url != null && postData != null) {
            LOG.logI("url = " + url);
            LOG.logI("postData = " + postData);
            mWebView.postUrl(url, EncodingUtils.getBytes(postData, "base64"));
        } else {
            LOG.logE("url 为空");
        }
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)){
        	mActionBar.setTitle(title);
        }
    }

    private void setListeners() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(false);
        webSettings.setSupportZoom(false);
        // Drops cached pages and disk files so the payment page is fetched fresh.
        mWebView.clearCache(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
        	// On API 21 and up, http resources inside an https page are blocked.
        	webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                LOG.logI("onLoadResource url  = " + url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // only the page the frame goes to carries the result, not what a page loads
                sendResult(url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels that load instead of proceeding, so the page is
                // not shown.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

        });
    }

    /**
     * Matches by substring, success first: a URL ending in ?trade_result=success gives
     * ResultCode_CardPay_success, one ending in ?trade_result=failed also contains
     * trade_result=fail and gives the fail code, and a URL with neither leaves the activity open.
     */
    private void sendResult(String url) {
        if (url.contains("trade_result=success")) {
            setResult(Constants.ApiResultCode.ResultCode_CardPay_success);
            finish();
        } else if (url.contains("trade_result=fail")) {
            setResult(Constants.ApiResultCode.ResultCode_CardPay_fail);
            finish();
        }

    }

}

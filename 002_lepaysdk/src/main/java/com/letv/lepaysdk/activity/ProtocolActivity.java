/*
 * Activity that shows the web page named by the Constants.KEY_PROTOCOL extra under an action bar.
 * The bar's right button is hidden and its left button closes the page.
 */
package com.letv.lepaysdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.letv.lepaysdk.Constants;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.view.LePayActionBar;

/**
 * 协议页面：显示"protocol"中的协议地址，标题为"title"（没有时为默认标题）
 */
public class ProtocolActivity extends Activity {

    private LePayActionBar mActionBar;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout, ids and strings are looked up by resource name through ResourceUtil.
        setContentView(ResourceUtil.getLayoutResource(this, "lepay_protocol_activity"));
        initView();
    }

    private void initView() {
        mActionBar = (LePayActionBar) findViewById(ResourceUtil.getIdResource(this, "lepay_actionbar"));
        String title = getIntent().getStringExtra("title");
        // Both a missing and an empty "title" extra fall back to the default protocol title.
        if (TextUtils.isEmpty(title)) {
            title = getString(ResourceUtil.getStringResource(this, "lepay_protocol_title"));
        }
        mActionBar.setTitle(title);
        mActionBar.setRightButtonVisable(View.GONE);
        mActionBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mWebView = (WebView) findViewById(ResourceUtil.getIdResource(this, "lepay_webview"));
        // 协议中的链接在本页面中打开
        mWebView.setWebViewClient(new WebViewClient());
        String protocol = getIntent().getStringExtra(Constants.KEY_PROTOCOL);
        // With no address the WebView loads nothing and the page stays blank.
        if (!TextUtils.isEmpty(protocol)) {
            mWebView.loadUrl(protocol);
        }
    }
}

/*
 * Runs an abroad payment page in a WebView and turns the page's move to a result URL into a
 * success or failure call on the host activity. getInstance stores the channel and post URL as
 * arguments, and onCreate restores them and creates the progress dialog. onCreateView finds the
 * WebView, and onViewCreated configures it and loads the post URL. Every page start passes its URL
 * to sendResult, which looks for a trade_result marker in the decoded URL and, on success,
 * extracts the price for the activity.
 */
package com.letv.lepaysdk.fragment;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.letv.lepaysdk.activity.AbroadPayActivity;
import com.letv.lepaysdk.model.Channel;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.view.MProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 
 * @Description: 海外支付网页界面 Fragment
 */
public class AbroadPayFragment extends Fragment {

    public static final String ChanelTAG = "ChanelTAG";
    public static final String POSTURLTAG = "POSTURLTAG";
    private Channel channel;
    private String postUrl;
    private WebView mWebView;
    private MProgressDialog progressDialog;
    private AbroadPayActivity context;

    /**
     * postUrl is stored as a Serializable under POSTURLTAG and is read back with a String cast in
     * onCreate.
     */
    public static Fragment getInstance(Channel channel, String postUrl) {

        AbroadPayFragment fragment = new AbroadPayFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(ChanelTAG, channel);
        bundle.putSerializable(POSTURLTAG, postUrl);
        fragment.setArguments(bundle);

        return fragment;
    }

    ;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (AbroadPayActivity) getActivity();
        progressDialog = new MProgressDialog(context);
        channel = (Channel) getArguments().getSerializable(ChanelTAG);
        postUrl = (String) getArguments().getSerializable(POSTURLTAG);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutResource(context, "lepay_abroad_pay_fragment"), container,
                false);
        mWebView = (WebView) view.findViewById(ResourceUtil.getIdResource(context, "lepay_webview"));
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {
        // The dialog is shown before loading starts and is closed either by onPageFinished or by a
        // success result in sendResult.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(false);
        webSettings.setSupportZoom(false);
        mWebView.clearCache(true);
        // Mixed content mode exists only from API 21, and at that level a secure page may not load
        // plain HTTP resources.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        mWebView.setWebViewClient(new WebViewClient() {

            // Loading the URL in this same WebView and returning true keeps each navigation inside
            // the fragment, so onPageStarted still sees the result URLs.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LOG.logE("shouldOverrideUrlLoading  url: " + url);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                LOG.logE("onLoadResource  url: " + url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // 只认主页面跳转到的结果页，页面内加载的资源不算
                sendResult(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            }

            // Because the load is cancelled, a page with a certificate error never finishes
            // loading, and the only result sendResult can see is the one onPageStarted already
            // passed for that URL.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书有误时不继续加载
                handler.cancel();
            }

        });
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.loadUrl(postUrl);

    }

    /**
     * Worked example: a URL ending in ?trade_result=success&price=9.99 splits on ? into two parts.
     * The query then splits on & and the first piece containing price= is price=9.99, which splits
     * on = into 9.99. A URL with more than one ?, with no price piece, or with a second = in that
     * piece leaves price null, and that null is still passed to callSDKSucc.
     */
    private void sendResult(String url) {

        // If decoding fails, the exception is only printed and matching continues on the raw URL.
        try {
            url = URLDecoder.decode(url, "utf-8");
            Log.i("url", "url:" + url);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        if (url.contains("trade_result=success")) {
            String price = null;
            String[] lists = url.split("\\?");
            if (lists.length == 2) {
                lists = lists[1].split("&");
                String priceStr = null;
                for (String str : lists) {
                    if (str.contains("price=")) {
                        priceStr = str;
                        break;
                    }
                }

                if (!TextUtils.isEmpty(priceStr)) {
                    lists = priceStr.split("=");
                    if (lists.length == 2) {
                        price = lists[1];
                    }
                }

            }

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Loading stops before the callback, so the result page goes no further once success
            // is reported.
            mWebView.stopLoading();
            context.callSDKSucc(price);

        } else if (url.contains("trade_result=fail")) {
            context.callFail();
        }
    }

}

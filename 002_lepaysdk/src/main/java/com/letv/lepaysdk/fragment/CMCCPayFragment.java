/*
 * Shows a phone-bill top-up payment page in a WebView inside PhoneBillPayActivity and reports
 * success once a notify page has been seen. newInstance puts the URL, payment number, notify URL,
 * trade info and context key into the arguments, and onCreate reads them back. onViewCreated
 * themes the action bar from the trade's skin map and loads the page. Any loaded resource whose
 * URL contains pagenotify sets isFind, and after that any navigation the client overrides calls
 * callCMCCSucc on the activity.
 */
package com.letv.lepaysdk.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.letv.lepaysdk.activity.PhoneBillPayActivity;
import com.letv.lepaysdk.model.TradeInfo;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.view.LePayActionBar;

import java.util.Map;

/***
 * 
 * @Description:中国移动充值
 * 
 * 
 */
public class CMCCPayFragment extends Fragment {

	private static final String EXTRA_URL = "EXTRA_URL";
	private static final String EXTRA_LEPAY_PAYMENT_NO = "EXTRA_LEPAY_PAYMENT_NO";
	private static final String EXTRA_PAGE_NOTIFY = "EXTRA_PAGE_NOTIFY";
	private static final String EXTRA_TRADE_INFO_CMCC = "EXTRA_TRADE_INFO_CMCC";

	private TradeInfo mTradeInfo;

	private PhoneBillPayActivity context;
	private String url;
	private WebView mWebView;

	/* 是否找到支付成功页面 */
	private boolean isFind;
	private String pagenotify;
	private String lepayPaymentNo;

	public static Fragment newInstance(TradeInfo tradeinfo, String url,
			String lepay_payment_no, String pagenotify, String contextKey) {

		CMCCPayFragment fragment = new CMCCPayFragment();
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_URL, url);
		bundle.putString(EXTRA_LEPAY_PAYMENT_NO, lepay_payment_no);
		bundle.putString(EXTRA_PAGE_NOTIFY, pagenotify);
		bundle.putSerializable(EXTRA_TRADE_INFO_CMCC, tradeinfo);
		bundle.putString("lepay_context", contextKey);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		url = getArguments().getString(EXTRA_URL);
		lepayPaymentNo = getArguments().getString(EXTRA_LEPAY_PAYMENT_NO);
		pagenotify = getArguments().getString(EXTRA_PAGE_NOTIFY);
		mTradeInfo = (TradeInfo) getArguments().getSerializable(
				EXTRA_TRADE_INFO_CMCC);
		// The cast requires the host to be PhoneBillPayActivity, whose showLoading and
		// callCMCCSucc the WebView client calls.
		context = (PhoneBillPayActivity) getActivity();

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(ResourceUtil.getLayoutResource(
				getActivity(), "lepay_phone_huafei"), container, false);
		mWebView = (WebView) view.findViewById(ResourceUtil.getIdResource(
				getActivity(), "lepay_webview"));
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
	}

	private void initView(View view) {

		LePayActionBar mActionBar = (LePayActionBar) view
				.findViewById(ResourceUtil.getIdResource(getActivity(),
						"lepay_actionbar"));
		mActionBar.setTitle(getString(ResourceUtil.getStringResource(
				getActivity(), "lepay_phonebill_pay")));
		mActionBar.setLeftButtonVisable(View.VISIBLE);
		mActionBar.setRightButtonVisable(View.GONE);
		mActionBar.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back only finishes the activity and sets no result here.
				getActivity().finish();
			}
		});
		TextView lepay_actionbar_main_title = (TextView) view
				.findViewById(ResourceUtil.getIdResource(getActivity(),
						"lepay_actionbar_main_title"));

		// Both paytypeColor and mainBackColor must be parseable by Color.parseColor, for example
		// #RRGGBB, and a malformed value throws IllegalArgumentException before the page is
		// loaded.
		Map<String, String> skinMaps = mTradeInfo.getSkinMaps();
		lepay_actionbar_main_title.setTextColor(Color.parseColor(skinMaps
				.get("paytypeColor")));
		((View) mActionBar.getParent()).setBackgroundColor(Color.parseColor(skinMaps
				.get("mainBackColor")));

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 允许JavaScript自动打开窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 告诉WebView启用密码保存。
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(false);
		webSettings.setSupportZoom(false);
		mWebView.clearCache(true);

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The loading indicator follows the page lifecycle, turning on at every page start
				// and off at every page finish.
				context.showLoading(true);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				context.showLoading(false);
			};

			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// The URL loads in this WebView first, and because isFind is never cleared,
				// callCMCCSucc fires on this and every later override once the notify URL has been
				// seen.
				view.loadUrl(url);
				if (isFind) {
					context.callCMCCSucc();
				}
				return true;
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);

				// Matching is a substring test against every subresource, so any request URL
				// containing the notify text marks the payment as found.
				if (url.contains(pagenotify)) {
					isFind = true;
				}
			}

			/**
			 * 证书有误时不继续加载页面
			 */
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// With the load cancelled, a notify page behind a certificate error never sets
				// isFind.
				handler.cancel();
			}

		});
		mWebView.loadUrl(url);
	}

}

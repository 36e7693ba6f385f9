/*
 * Shows an OAuth authorize page in a WebView for login or registration and keeps its own back and
 * forward URL stacks beside it. setupView sets the title, loads the authorize URL and wires the
 * toolbar. MyWebViewClient records same-site URLs into mLoadUrl as the page navigates, and the
 * toolbar buttons move entries between mLoadUrl and mBackUrl. When a page finishes at
 * redirect_uri, the value after the first "=" goes once to OathSdkUtil.getAccessToken; a 502 probe
 * result or the qqcallback page closes the screen with oathFailureBack. onPause records
 * connectivity so that onStart can reload when it has changed.
 */
package com.letv.accountoathsdk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.letv.accountoathsdk.LetvAccountOathSDK;
import com.letv.accountoathsdk.MResource;
import com.letv.accountoathsdk.OathSdkUtil;
import com.letv.accountoathsdk.R;
import com.letv.accountoathsdk.request.RequestUtil;
import com.letv.accountoathsdk.widget.LeLoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class OathLoginLetvAccountActivity extends OathBaseActivity {
    private final String TAG = "LetvAccountOathSDK";
    private WebView otherAccountView;
    private LeLoadingDialog mLoadingDialog;

    /**
     * Comes from the "enroll" extra: null selects the display=mobile URL and any other value
     * selects display=reg, but only the exact value "enroll" switches the title text.
     */
    private String mEnrollStr = null;
    private View mBack, mForward, mRefresh;
    private View mBtnBar;
    /**
     * Visited same-site URLs, with the last entry being the current page; mBackUrl holds pages
     * stepped back from, and its last entry is the next forward target.
     */
    private List<String> mLoadUrl = new ArrayList<String>();
    private List<String> mBackUrl = new ArrayList<String>();
    /**
     * Passed to every MResource.getResoure lookup together with the matching R constant, and never
     * changed in this class.
     */
    private boolean mIsUseLocal = false;
    /**
     * Counts redirect pages already handled, so the token exchange runs only for the first one.
     */
    private int mGetgetAccessToken = 0;
    /**
     * Decides how a close is reported: through LetvAccountOathSDK.mCallback when true, or through
     * setResult when false.
     */
    private boolean mIsFrist = false;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        mContext = this;
        setContentView(MResource.getResoure(this, "layout", "oath_letv_other_account", mIsUseLocal, R.layout.oath_letv_other_account));
        Intent intent = getIntent();
        Bundle bundleEnroll = intent.getExtras();
        // With no extras, mEnrollStr stays null and mIsFrist stays false, which gives the login
        // page and result-code reporting.
        if (bundleEnroll != null) {
            mEnrollStr = bundleEnroll.getString("enroll");
            mIsFrist = bundleEnroll.getBoolean("isFrist");
        }
        setupView();
    }

    private void setupView() {
        mLoadingDialog = new LeLoadingDialog(this, 0, Gravity.TOP);
        otherAccountView = (WebView) findViewById(MResource.getResoure(OathLoginLetvAccountActivity.this, "id", "other_accoint_webview", mIsUseLocal, R.id.other_accoint_webview));
        View backIcon = findViewById(MResource.getResoure(OathLoginLetvAccountActivity.this, "id", "backIcon", mIsUseLocal, R.id.backIcon));
        backIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(mIsFrist){
                    if(LetvAccountOathSDK.mCallback != null){
                        LetvAccountOathSDK.mCallback.onOathCloseClick();
                    }
                }else{
                    setResult(LetvAccountOathSDK.oathUserClickBack);
                }
                OathLoginLetvAccountActivity.this.finish();
            }
        });
        TextView btTitle = (TextView) findViewById(MResource.getResoure(OathLoginLetvAccountActivity.this, "id", "titleText", mIsUseLocal, R.id.titleText));
        if (mEnrollStr != null && mEnrollStr.equals("enroll")) {
            btTitle.setText(getString(MResource.getResoure(OathLoginLetvAccountActivity.this, "string", "enroll_letv_account", mIsUseLocal, R.string.enroll_letv_account)));
        } else {
            btTitle.setText(getString(MResource.getResoure(OathLoginLetvAccountActivity.this, "string", "login_letv_account", mIsUseLocal, R.string.login_letv_account)));
        }
        otherAccountView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The dialog is dismissed only once progress reaches 100; onPause also dismisses
                // it.
                if (newProgress == 100 && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
            }
        });
        otherAccountView.setWebViewClient(new MyWebViewClient());
        otherAccountView.getSettings().setJavaScriptEnabled(true);
        otherAccountView.getSettings().setUserAgentString("letv.client");
        otherAccountView.getSettings().setBuiltInZoomControls(true);
        // mPaused is true only between onPause and onResume, so the dialog is not shown while the
        // activity is paused.
        if(!mPaused){
            mLoadingDialog.show();
        }
        Log.d(TAG, "=======" + getLoadUrl());
        otherAccountView.loadUrl(getLoadUrl());
        mBtnBar = findViewById(MResource.getResoure(OathLoginLetvAccountActivity.this, "id", "btnBar", mIsUseLocal, R.id.btnBar));
        // Stays hidden until the first onPageFinished or a layout pass with a small height
        // difference makes it visible.
        mBtnBar.setVisibility(View.GONE);
        mForward = findViewById(MResource.getResoure(OathLoginLetvAccountActivity.this, "id", "forward", mIsUseLocal, R.id.forward));
        mBack = findViewById(MResource.getResoure(OathLoginLetvAccountActivity.this, "id", "back", mIsUseLocal, R.id.back));
        mRefresh = findViewById(MResource.getResoure(OathLoginLetvAccountActivity.this, "id", "refresh", mIsUseLocal, R.id.refresh));
        // Both start disabled because no history has been recorded yet.
        mForward.setEnabled(false);
        mBack.setEnabled(false);
        mForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the last forward entry, loads it and pushes it onto mLoadUrl; for example,
                // mLoadUrl [A,B] and mBackUrl [C] become [A,B,C] and [], which disables forward
                // and enables back.
                int size = mBackUrl.size();
                if (size > 0) {
                    String url = mBackUrl.get(size - 1);
                    otherAccountView.loadUrl(url);
                    mLoadUrl.add(url);
                    mBackUrl.remove(size - 1);
                    if (mBackUrl.size() == 0) {
                        mForward.setEnabled(false);
                    }
                    if (mLoadUrl.size() > 1) {
                        mBack.setEnabled(true);
                    }
                }
            }
        });
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressEvent();
            }
        });
        mRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshPressEvent();
            }
        });

        final View rootView = findViewById(MResource.getResoure(OathLoginLetvAccountActivity.this, "id", "rootLayout", mIsUseLocal, R.id.rootLayout));
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        // The window height minus the root layout height; a difference above 100
                        // pixels, as when something such as a soft keyboard shrinks the layout,
                        // hides the button bar, and anything else shows it.
                        int heightDiff = rootView
                                .getRootView().getHeight()
                                - rootView.getHeight();
                        if (heightDiff > 100) {
                            mBtnBar.setVisibility(View.GONE);
                        } else {
                            mBtnBar.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Loads the second-to-last entry and moves the last entry onto mBackUrl; for example, [A,B,C]
     * becomes [A,B] with mBackUrl [C]. get(size - 2) needs at least two entries; onBackPressed
     * checks this, and the back button is disabled once one entry remains.
     */
    private void backPressEvent() {
        int size = mLoadUrl.size();
        if (size > 0) {
            String url = mLoadUrl.get(size - 2);
            otherAccountView.loadUrl(url);
            mBackUrl.add(mLoadUrl.get(size - 1));
            mLoadUrl.remove(size - 1);
            if (!mForward.isEnabled()) {
                mForward.setEnabled(true);
            }
            if (mLoadUrl.size() <= 1) {
                mBack.setEnabled(false);
            }
        }
    }

    /**
     * Reloads the current top of mLoadUrl, or the initial authorize URL when no history has been
     * recorded.
     */
    private void refreshPressEvent() {
        int size = mLoadUrl.size();
        if (size > 0) {
            String url = mLoadUrl.get(size - 1);
            otherAccountView.loadUrl(url);
        } else {
            otherAccountView.loadUrl(getLoadUrl());
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "the back click");
        // With more than one history entry, hardware back steps back through the recorded history.
        // Otherwise it closes the screen the same way as the title-bar icon, but calls
        // onOathBackClick instead of onOathCloseClick.
        if (mLoadUrl.size() > 1) {
            backPressEvent();
        } else {
            if (mIsFrist) {
                if (LetvAccountOathSDK.mCallback != null){
                    LetvAccountOathSDK.mCallback.onOathBackClick();
                }
            } else {
                setResult(LetvAccountOathSDK.oathUserClickBack);
            }
            finish();
        }
    }

    /**
     * Takes appid and redirect_uri from static fields of LetvAccountOathSDK; the two URLs differ
     * only in display=mobile versus display=reg and in the separators before redirect_uri.
     */
    private String getLoadUrl() {
        if (mEnrollStr == null) {
            return "https://sso.account.example/oauthopen/authorize?scope=user_basic_show&display=mobile&client_id=" + LetvAccountOathSDK.appid
                    + "&force_login=1&state=&response_type=code&" + "&redirect_uri="+ LetvAccountOathSDK.redirect_uri;
        } else {
            return "https://sso.account.example/oauthopen/authorize?scope=user_basic_show&display=reg&client_id=" + LetvAccountOathSDK.appid
                    + "&force_login=1&state=&response_type=code" + "&redirect_uri="+ LetvAccountOathSDK.redirect_uri;
        }
    }

    final class MyWebViewClient extends WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG,"shouldOverrideUrlLoading url:"+url);
            // Each navigation starts a background GET of the same URL only to read its status
            // code. A 502 sets oathFailureBack and finishes the activity, and any exception inside
            // the thread is ignored. If building the HttpGet throws, for example on a URL that
            // cannot be parsed as a URI, the activity finishes and true stops the WebView from
            // loading it.
            try {
                final HttpGet httpGet = new HttpGet(url);
                Thread theard = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HttpClient httpClient = new DefaultHttpClient();
                            HttpResponse response = httpClient.execute(httpGet);
                            int status = response.getStatusLine().getStatusCode();
                            Log.i(TAG, "response status:"+status);
                            httpClient.getConnectionManager().shutdown();
                            if (status ==502) {
                                setResult(LetvAccountOathSDK.oathFailureBack);
                                finish();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
                theard.start();
            }catch(Exception e){
                Log.d(TAG,"e:"+e);
                finish();
                return true;
            }
            // Starts another background GET of the same URL with the same 502 handling.
            final HttpGet httpGet = new HttpGet(url);
            Thread theard = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpResponse response = httpClient.execute(httpGet);
                        int status = response.getStatusLine().getStatusCode();
                        Log.i(TAG, "response status:"+status);
                        httpClient.getConnectionManager().shutdown();
                        if (status ==502) {
                            setResult(LetvAccountOathSDK.oathFailureBack);
                            finish();
                        }
                    } catch (Exception e) {
                    }
                }
            });
            theard.start();
            // sms: and tel: links go to system apps through intents, and the text after the first
            // ':' becomes the recipient or number. Returning true keeps the WebView from loading
            // them.
            if (url.startsWith("sms:")) {
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"
                        + url.substring(url.indexOf(":") + 1)));
                sendIntent.putExtra("sms_body", "");
                startActivity(sendIntent);
                return true;
            } else if (url.startsWith("tel:")) {
                Intent callIntent = new Intent();
                callIntent.setAction(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + url.substring(url.indexOf(":") + 1)));
                startActivity(callIntent);
                return true;
            } else if (url.startsWith("https://sso.account.example/")) {
                if (mLoadUrl.size() == 1 && mBackUrl.size() > 0) {
                    mBackUrl.clear();
                    mForward.setEnabled(false);
                }
                mLoadUrl.add(url);
            }
            if (mLoadUrl.size() > 1) {
                mBack.setEnabled(true);
            }
            // false lets the WebView load the URL itself; URLs that are not same-site are loaded
            // but not recorded.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "onPageStarted url:"+url);
            super.onPageStarted(view, url, favicon);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished:"+url);
            // The code is everything after the first '='. For example, "cb?code=abc" gives "abc",
            // while "cb?code=abc&x=1" gives "abc&x=1". Because the counter becomes 1, a later
            // reload of the redirect page does not request a second token.
            if (url.startsWith(LetvAccountOathSDK.redirect_uri+"?") && mGetgetAccessToken==0) {
                mGetgetAccessToken++;
                String code = url.substring(url.indexOf("=")+1);
                OathSdkUtil.getAccessToken(code, mLoadingDialog, OathLoginLetvAccountActivity.this, false);
            }else if(url.startsWith("https://sso.account.example/oauth/qqcallback?")){
                setResult(LetvAccountOathSDK.oathFailureBack);
                finish();
            }
            // Shows the button bar after every finished page, even if the keyboard check hid it
            // earlier.
            if(mBtnBar.getVisibility()==View.GONE){
                mBtnBar.setVisibility(View.VISIBLE);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Cancelling leaves a page with a certificate error unloaded, with no prompt.
            handler.cancel();
        }
    }

    /**
     * 启动onStart判断网络在外流期间有切网操作，如果有则刷新页面
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
        // Compares connectivity now with the value saved in onPause. Since mPauseCon starts true,
        // the first onStart reloads only when offline, and with an empty history that reload loads
        // the authorize URL again.
        boolean isCon = RequestUtil.isNetworkConnected(mContext);
        if(isCon!=mPauseCon){
            refreshPressEvent();
        }
    }

    /**
     * 点击Home按钮关闭页面
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Home only finishes the activity, with no setResult or callback, and the event is still
        // passed on to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * Starts as true, which counts as connected for the first onStart comparison.
     */
    private boolean mPauseCon =true;

    /**
     * 暂停时关闭加载框并记录当前网络状态
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        // Saved so that onStart can tell whether the network came up or went down while the
        // activity was paused.
        mPauseCon = RequestUtil.isNetworkConnected(mContext);
    }
}

/*
 * Hosts an overseas payment screen. onCreate reads the launching Intent's extras into fields, sets
 * the action bar title, and adds an AbroadPayFragment built from the channel and post URL, but
 * only when a network connection is active. callSDKSucc and callFail end the screen: each hides
 * the progress dialog, sets the activity result and finishes. refresh reruns the view setup.
 * showDialog shows or hides a shared progress dialog, and does nothing once the activity is
 * finishing.
 */
package com.letv.lepaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.letv.lepaysdk.Constants;
import com.letv.lepaysdk.LePayConfig;
import com.letv.lepaysdk.fragment.AbroadPayFragment;
import com.letv.lepaysdk.model.Channel;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.view.LePayActionBar;
import com.letv.lepaysdk.view.MProgressDialog;

public class AbroadPayActivity extends FragmentActivity {
    private LePayActionBar mActionBar;
    public static final String TAG_LANG = "TAG_LANG";
    public static final String TAG_CHANNEL = "TAG_CHANNEL";
    public static final String TAG_POSTURL = "TAG_POSTURL";
    public static final String PARAME_SECCODE = "PARAME_SECCODE";
    public static final String PARAME_EMAIL = "PARAME_EMAIL";

    public static final String TAG_DATA = "TAG_DATA";
    public static final String TAG_CONFIG = "TAG_CONFIG";

    private Channel channel;
    private String secCode;
    private String paypalEmail;

    private String postUrl;

    private String title;
    private String data;

    private LePayConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResource(this, "lepay_abroad_pay_activity"));

        // checkData must run before initView, because initView reads config, title, channel and
        // postUrl. Any extra that is absent leaves its field null.
        checkData();
        initView();
        setListeners();
    }

    private void checkData() {
        Intent intent = getIntent();
        // "titleTAG" is a literal key, not one of the constants declared above.
        if (intent.hasExtra("titleTAG")) {
            title = intent.getStringExtra("titleTAG");
        }
        if (intent.hasExtra(PARAME_SECCODE)) {
            secCode = intent.getStringExtra(PARAME_SECCODE);
        }
        if (intent.hasExtra(PARAME_EMAIL)) {
            paypalEmail = intent.getStringExtra(PARAME_EMAIL);
        }

        if (intent.hasExtra(TAG_DATA)) {
            data = intent.getStringExtra(TAG_DATA);
        }
        if (intent.hasExtra(TAG_CONFIG)) {
            config = (LePayConfig) intent.getSerializableExtra(TAG_CONFIG);
        }
        if (intent.hasExtra(TAG_CHANNEL)) {
            channel = (Channel) intent.getSerializableExtra(TAG_CHANNEL);
        }
        if (intent.hasExtra(TAG_POSTURL)) {
            // The post URL is read as a Serializable extra and then cast to String.
            postUrl = (String) intent.getSerializableExtra(TAG_POSTURL);
        }
    }

    private void initView() {
        mActionBar = (LePayActionBar) findViewById(ResourceUtil.getIdResource(this, "lepay_actionbar"));
        mActionBar.setRightButtonVisable(View.GONE);
        // config's lepaymentCenterTitle is used when config exists and that title is non-empty.
        // Otherwise the "titleTAG" extra is used, which may be null.
        if (null != config && !TextUtils.isEmpty(config.lepaymentCenterTitle)) {
            mActionBar.setTitle(config.lepaymentCenterTitle);
        } else {
            mActionBar.setTitle(title);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // With no network the transaction commits with no operations, so no fragment is put into
        // the container.
        if (isNetworkOk()) {
            ft.replace(ResourceUtil.getIdResource(this, "frame_container"), AbroadPayFragment.getInstance(channel, postUrl));            
        }
        ft.commit();
    }

    private void setListeners() {
        mActionBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Returns true only when an active network exists and reports itself both available and
     * connected. Any exception from the lookup is printed and yields false.
     */
    public boolean isNetworkOk() {
        boolean netStatus = false;
        try {
            ConnectivityManager connectManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectManager.getActiveNetworkInfo();
            if (info != null && info.isAvailable() && info.isConnected()) {
                netStatus = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return netStatus;
    }

    /**
     * Reruns initView, which checks the network again. When the device is online, it replaces the
     * container's content with a new fragment instance built from the same channel and postUrl.
     */
    public void refresh() {
        initView();
    }

    /**
     * On success the price goes back under the "price" key with the CardPay success code, and the
     * screen closes.
     */
    public void callSDKSucc(String price) {
        showDialog(false);
        Intent intent = new Intent();
        intent.putExtra("price", price);
        setResult(Constants.ApiResultCode.ResultCode_CardPay_success, intent);
        this.finish();
    }

    public void showDialog(boolean show) {
        // Once the activity is finishing, the dialog is neither shown nor dismissed.
        if (!AbroadPayActivity.this.isFinishing()) {
            if (show) {
                MProgressDialog.showProgressDialog(AbroadPayActivity.this);
            } else {
                MProgressDialog.dismissProgressDialog();
            }
        }
    }

    /**
     * On failure only the CardPay fail code is returned, with no data Intent.
     */
    public void callFail() {
        showDialog(false);
        setResult(Constants.ApiResultCode.ResultCode_CardPay_fail);
        this.finish();
    }

}

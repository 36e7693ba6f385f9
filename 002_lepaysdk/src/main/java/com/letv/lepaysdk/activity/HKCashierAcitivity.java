/*
 * Runs the cashier for Hong Kong, US and India orders. onCreate reads the config, context key,
 * payment info and a JSON order string, and takes the price from that JSON's orderInfo. In
 * single-order mode the JSON goes straight to a country-specific fragment. In multi-order mode
 * hwPay first fetches it from a country path, and onResult stores it in data and price before
 * mounting the fragment. Success from a child activity is reported with the stored price through
 * hasShowPaySuccess. Every failure, cancel or reported outcome ends in the private setResult,
 * which always finishes the activity.
 */
package com.letv.lepaysdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.letv.lepaysdk.Constants;
import com.letv.lepaysdk.ELePayCountry;
import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.LePay;
import com.letv.lepaysdk.LePayConfig;
import com.letv.lepaysdk.fragment.HKCashierFragment;
import com.letv.lepaysdk.fragment.INCashierFragment;
import com.letv.lepaysdk.model.OrderInfo;
import com.letv.lepaysdk.model.Result;
import com.letv.lepaysdk.network.CardPayHelper;
import com.letv.lepaysdk.network.LePayHelper;
import com.letv.lepaysdk.task.TaskListener;
import com.letv.lepaysdk.task.TaskResult;
import com.letv.lepaysdk.utils.JsonUtils;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.PackageUtils;
import com.letv.lepaysdk.utils.ToastUtils;
import com.letv.lepaysdk.view.MProgressDialog;

/**
 * 香港、美国、印度收银台
 */
public class HKCashierAcitivity extends BaseActivity {

    private static final String TAG_CONFIG = "TAG_CONFIG";
    /**
     * Intent key for the order JSON that startActivity writes and onCreate reads.
     */
    private static final String TAG_DATA = "TAG_DATA";

    private String lepayinfo;


    /**
     * Starts as a fresh config so payTask and initFragment have an object to read when the extra
     * is missing.
     */
    private LePayConfig config = new LePayConfig();

    /**
     * Order price from orderInfo; success paths report it as the content in place of any passed
     * text.
     */
    private String price;

    /**
     * Order JSON handed unchanged to the fragments; in multi-order mode it is replaced by the
     * fetched response.
     */
    private String data;

    private CardPayHelper cardPayHelper;

    protected LePayHelper lePayHelper;

    private OrderInfo orderInfo;

    /**
     * 启动收银台
     *
     * @param context
     * @param config
     * @param data       订单数据
     * @param contextKey
     */
    public static void startActivity(Context context, LePayConfig config, String data,
                                     String contextKey) {
        // The context is cast to Activity, so callers must pass one; the result comes back under
        // ReqeustCode_Cashier.
        Intent intent = new Intent(context, HKCashierAcitivity.class);
        intent.putExtra("lepay_config", config);
        intent.putExtra(TAG_DATA, data);
        intent.putExtra("lepay_context", contextKey);
        ((Activity) context).startActivityForResult(intent, Constants.ApiReqeustCode.ReqeustCode_Cashier);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("lepayinfo")) {
            lepayinfo = getIntent().getStringExtra("lepayinfo");
        }

        if (getIntent().hasExtra("lepay_config")) {
            config = (LePayConfig) getIntent().getSerializableExtra("lepay_config");
        }

        if (getIntent().hasExtra("lepay_context")) {
            contextKey = getIntent().getStringExtra("lepay_context");
        }
        // getStringExtra gives null when the extra is absent, and the empty check below then skips
        // parsing.
        data = getIntent().getStringExtra(TAG_DATA);

        //orderinfo数据
        if (!TextUtils.isEmpty(data)) {
            // The price is taken from the orderInfo field nested in the JSON.
            orderInfo = OrderInfo.fromJson(JsonUtils.getData(data, String.class, "orderInfo"));
            price = orderInfo.getPrice();
        }

        // Both helpers are built with lepayinfo, not contextKey as in CashierAcitivity.
        lePayHelper = new LePayHelper(this, lepayinfo);
        cardPayHelper = new CardPayHelper(this, lepayinfo);
        payTask();
    }

    private void payTask() {
        if (config.hasMultiTask) {// 多订单支付
            payMultiTask();
        } else {// 单订单支付
            paySingleton();
        }
    }

    void payMultiTask() {
        // The host is chosen before the request. A country other than HK, US or IN sends nothing
        // and leaves the screen empty.
        Constants.NetWorkURl.chooseHost(config.eLePayCountry);// 选择host

        if (ELePayCountry.HK.equals(config.eLePayCountry)) {
            hwPay(lepayinfo, "/hk/app/showcashier/");
        } else if (ELePayCountry.US.equals(config.eLePayCountry)) {
            hwPay(lepayinfo, "/us/app/showcashier/");
        } else if (ELePayCountry.IN.equals(config.eLePayCountry)) {
            hwPay(lepayinfo, "/india/app/showcashier/");
        }

    }

    /**
     * Single-order mode uses the data extra as is, with no request.
     */
    void paySingleton() {
        initFragment();
    }

    /**
     * 初始化界面
     */
    public void initFragment() {

        //香港、美国收银台
        if (ELePayCountry.HK.equals(config.eLePayCountry) || ELePayCountry.US.equals(config.eLePayCountry)) {
            // HK and US share one fragment, IN has its own, and any other country mounts nothing.
            HKCashierFragment fragment =
                    HKCashierFragment.newInstance(data, config, contextKey);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
            //印度收银台
        } else if (ELePayCountry.IN.equals(config.eLePayCountry)) {
            INCashierFragment fragment = INCashierFragment.newInstance(data, config, contextKey);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports a cancel and finishes through the private setResult.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LePay.getInstance(this).finishPay(contextKey, ELePayState.CANCEL, "\u7528\u6237\u53d6\u6d88");
            setResult(RESULT_CANCELED, ELePayState.CANCEL, "\u7528\u6237\u53d6\u6d88");
        }
        return super.onKeyDown(keyCode, event);
    }

    private void handleResult(String contextKey, ELePayState ePayStatus,
                              String content) {
        if (config.hasShowPaySuccess) {// 使用支付框架的成功页面显示
            cardPayHelper.showPayStatus(contextKey, ePayStatus, content);
        } else {
            LePay.getInstance(this).finishPay(contextKey, ePayStatus, content);
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LOG.logE("HK onActivityResult");
        // A pay_result of "success" in any case, or plain RESULT_OK, counts as success; any other
        // pay_result value does nothing.
        if (data != null && data.hasExtra("pay_result")) {
            String str = data.getExtras().getString("pay_result");

            if ("success".equalsIgnoreCase(str)) {
                hasShowPaySuccess(contextKey, ELePayState.OK,
                        price, true);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            hasShowPaySuccess(contextKey, ELePayState.OK,
                    price, true);
        }

    }

    /**
     * On success the content argument is ignored and the stored price is reported; on failure
     * content is passed through. Either way, without the status page, the activity finishes with
     * RESULT_OK.
     */
    public void hasShowPaySuccess(String contextKey, ELePayState ePayStatus,
                                  String content, boolean isSuccess) {
        if (isSuccess) {
            if (config.hasShowPaySuccess) {// 使用支付框架的成功页面显示
                Log.i("test", "hasShowPaySuccess");
                cardPayHelper.showPayStatus(contextKey, ePayStatus,
                        price);
            } else {
                LePay.getInstance(this).finishPay(contextKey, ePayStatus,
                        price);
                setResult(RESULT_OK, ePayStatus, price);
            }
        } else {
            LePay.getInstance(this).finishPay(contextKey, ePayStatus,
                    content);
            setResult(RESULT_OK, ePayStatus, content);
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideSoft(View view) {
        // Flag 0 hides the keyboard with no extra conditions; the view only supplies the window
        // token.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void hwPay(String lepayinfo, String showCashierUrl) {

        // The request runs only when isPkgInstalled returns false.
        if (!PackageUtils.isPkgInstalled(this, "com.letv.lepaysdk")) {

            // showCashierUrl selects the country path, for example "/india/app/showcashier/" for
            // IN.
            lePayHelper.hkPay(lepayinfo, showCashierUrl, new TaskListener<Message>() {

                @Override
                public void onPreExcuete() {

                    MProgressDialog.showProgressDialog(HKCashierAcitivity.this);
                }

                @Override
                public void onFinish(TaskResult<Message> result) {

                    onResult(result.getResult());
                }

            });
        }

    }

    /**
     * arg1 0 means the fetch worked: obj holds the cashier JSON, which replaces data and refreshes
     * orderInfo and price before the fragment is mounted.
     */
    private void onResult(Message msg) {
        MProgressDialog.dismissProgressDialog();
        if (msg != null && msg.arg1 != -1) {
            if (msg.arg1 == 0) {// 发起支付成功
                data = (String) msg.obj;
                orderInfo = OrderInfo.fromJson(JsonUtils.getData(data, String.class, "orderInfo"));
                price = orderInfo.getPrice();
                if (data == null) {
                    setResult(RESULT_CANCELED, ELePayState.FAILT,
                            msg.getData()
                                    .getString(Result.ResultConstant.errormsg));
                    return;
                }
                initFragment();
            } else {// 发起支付失败
                setResult(RESULT_CANCELED, ELePayState.FAILT,
                        msg.getData().getString(Result.ResultConstant.errormsg));
            }

        } else {
            // Null msg or arg1 -1 is a network error, reported as NONETWORK.
            ToastUtils.makeText(this, "\u7f51\u7edc\u5f02\u5e38");
            setResult(RESULT_CANCELED, ELePayState.NONETWORK,
                    msg != null ? msg.getData().getString(Result.ResultConstant.errormsg) : null);
        }
    }

    /**
     * @see android.app.Activity#setResult(int,Intent)
     */
    private void setResult(int resultCode, ELePayState ePayStatus, String msg) {
        // Null-checked because toString is called for the log.
        if (null != ePayStatus) {
            LOG.logE("HK onActivityResult setResult: " + ePayStatus.toString());
        }

        // Uses the same extra keys as CashierAcitivity, so LePayEntryActivity reads both cashiers'
        // results the same way.
        Intent data = new Intent();
        data.putExtra("ePayStatus", ePayStatus);
        data.putExtra("content", msg);
        setResult(resultCode, data);
        finish();
    }
}
